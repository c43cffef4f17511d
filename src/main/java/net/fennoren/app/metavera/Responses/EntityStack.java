/*
 * Describes a stack with its vehicle, vehicle type and coordinates; stackID is a primitive int
 * that defaults to 0, while the boxed coordinates and flags stay null.
 */
package net.fennoren.app.metavera.Responses;

public class EntityStack extends Response{

    public String desc;
    public String locationDescription;
    public String lotDescription;
    public String status;
    public String resourceDescription;
    public int stackID;
    public EntityVehicle vehicle;
    public EntityVehicleType vehicleType;
    public Double latitude;
    public Double longitude;
    public Boolean isFuzzyLocation;
    public Boolean podFee;


}
