/*
 * Records a trip's start and end dates and odometer readings, along with its time zone.
 */
package net.fennoren.app.metavera.Responses;

import java.util.Date;
import java.util.TimeZone;

public class EntityTrip  extends Response{

    public Integer tripId;
    public Integer startOdo;
    public Date startDate;
    public Date endDate;
    public Integer endOdo;
    public TimeZone timezone;

}
