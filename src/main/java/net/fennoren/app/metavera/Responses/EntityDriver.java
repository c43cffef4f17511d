/*
 * Describes a driver, linking to its member record and carrying a main-driver flag.
 */
package net.fennoren.app.metavera.Responses;

public class EntityDriver extends Response{
    public Integer driverId;
    public String fullName;

    public EntityMember member;
    public Boolean isMainDriver;
    public String memberID;

    public String status;
}
