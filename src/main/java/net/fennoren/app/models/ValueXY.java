/*
 * Wraps a list of XYCoords points in a single value field.
 */
package net.fennoren.app.models;

import java.util.ArrayList;

public class ValueXY {
    public ArrayList<XYCoords> value;
}
