/*
 * Describes a vehicle type with its descriptions and with URL objects for its image and thumbnail.
 */
package net.fennoren.app.metavera.Responses;

import java.net.URL;

public class EntityVehicleType extends Response {
    public Integer typeId;
    public String usage;
    public String desc;
    public String longDesc;
    public URL image;
    public URL thumbnail;
}
