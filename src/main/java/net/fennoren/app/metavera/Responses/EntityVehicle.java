/*
 * Describes a vehicle by its identifiers, make, model and year, with a list of Amenity features
 * and boxed Boolean equipment flags that stay null until set.
 */
package net.fennoren.app.metavera.Responses;

import java.util.ArrayList;

public class EntityVehicle extends Response{

    public String vin;

    public String colour;
    public String plate;
    public String usage;
    public String make;
    public String model;
    public String remark;

    public Integer year;

    public ArrayList<Amenity> features;

    public Boolean dogFree;
    public Boolean babyAnchor;
    public Boolean foldRearSeat;
    public Boolean cdPlayer;
    public Boolean airConditioning;

}
