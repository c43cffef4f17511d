/*
 * Describes a member with its type, status and start date.
 */
package net.fennoren.app.metavera.Responses;

import java.util.Date;

public class EntityMember extends Response{
    public String mainName;
    public EntityMemberType memberType;
    public String status;
    public Date startDate;
}
