/*
 * Describes one reservation, tying a driver and a stack to a start and end time, with an estimate,
 * a memo, a status and a list of optional adjustments.
 */
package net.fennoren.app.metavera.Responses;

import java.util.ArrayList;
import java.util.Date;

import net.fennoren.app.metavera.OptionalAdjustments;

public class EntityReservation extends Response{
    public String estimate;
    public Integer reservationId;
    public String memo;
    public String status;
    public ArrayList<OptionalAdjustments> optionalAdjustmentses;
    public EntityDriver driver;
    public EntityStack entityStack;
    public Date startTime;
    public Date endTime;
    public String actions;
}
