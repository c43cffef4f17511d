/*
 * Holds coordinates with an address, a name and a boxed distance that may be null.
 */
package net.fennoren.app.metavera.Responses;

public class Position extends Response{

    public double latitude;
    public double longitude;
    public String positionAddress;
    public String positionName;
    public Float distance;
}
