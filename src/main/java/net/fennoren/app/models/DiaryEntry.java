/*
 * Holds one diary entry, with its damages kept as x-y points in a ValueXY.
 */
package net.fennoren.app.models;

public class DiaryEntry {
    public int id;
    public String created;
    public String title;
    public String description;
    public String icon;
    public ValueXY damages;
}
