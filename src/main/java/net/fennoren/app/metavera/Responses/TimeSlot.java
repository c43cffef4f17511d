/*
 * Holds one time with its availability; unlike its neighbours, it does not extend Response.
 */
package net.fennoren.app.metavera.Responses;

import java.util.Date;

public class TimeSlot {

    public Date time;
    public Boolean available;
}
