/*
 * Holds the name of one issue type.
 */
package net.fennoren.app.models;

public class IssueType {
    public String name;
}
