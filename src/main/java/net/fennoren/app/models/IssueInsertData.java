/*
 * Collects the plate, issue type, description and address for an issue report; the constructor
 * stores all four exactly as given, without checking them.
 */
package net.fennoren.app.models;

public class IssueInsertData {

    public String plate;
    public String issue_type;
    public String description;
    public String address;

    public IssueInsertData(String plate, String issue_type, String description, String address){

        this.plate = plate;
        this.issue_type = issue_type;
        this.description = description;
        this.address = address;

    }
}
