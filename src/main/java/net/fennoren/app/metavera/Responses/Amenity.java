/*
 * Holds a named feature with a description; EntityVehicle keeps a list of these.
 */
package net.fennoren.app.metavera.Responses;

public class Amenity extends Response{

    public String name;
    public String desc;
}
