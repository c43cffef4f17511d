/*
 * Holds settings values with Locale and TimeZone objects; the primitive timeinterval reads 0 when
 * unset, while the boxed fields stay null.
 */
package net.fennoren.app.metavera.Responses;

import java.util.Locale;
import java.util.TimeZone;

public class Configuration extends Response{
    public String otherAccountType;
    public Integer maxReservationMemoLength;
    public float timeinterval;
    public Locale language;
    public TimeZone timezone;
    public Boolean extraFieldIsJobCode;
    public String driverName;

}
