/*
 * Describes a member type by name, description and residential flag.
 */
package net.fennoren.app.metavera.Responses;

public class EntityMemberType extends Response{

    public Boolean isResidential;
    public String typeName;
    public String typeDescription;

}
