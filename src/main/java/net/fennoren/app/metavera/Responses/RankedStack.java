/*
 * Pairs a stack with its rank, its best start and end dates and its time slots.
 */
package net.fennoren.app.metavera.Responses;

import java.util.ArrayList;
import java.util.Date;

public class RankedStack extends Response{
    public Integer stackId;
    public String rank;
    public EntityStack entityStack;
    public Date bestStartDate;
    public Date bestEndDate;
    public ArrayList<TimeSlot> timeSlots;
    public String flexMessage;
    /**
     * Starts as an empty string rather than null.
     */
    public String estimate = "";
    public Double distance;

}
