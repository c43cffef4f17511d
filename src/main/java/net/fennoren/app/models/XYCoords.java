/*
 * Holds one point as two double coordinates, x and y.
 */
package net.fennoren.app.models;

public class XYCoords {
    public double x;
    public double y;
}
