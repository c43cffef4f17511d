/*
 * Holds a message with a link, title, description and a numeric dismissable flag.
 */
package net.fennoren.app.models;

public class VersionMessage {

    public int Id;
    public String link;
    public String title;
    public String description;
    public Integer dismissable;

}
