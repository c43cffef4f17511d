/*
 * Groups one current reservation with a list of future ones.
 */
package net.fennoren.app.metavera.Responses;

import java.util.ArrayList;

public class CurrentAndFutureReservations extends Response{
    public EntityReservation currentReservation;
    public ArrayList<EntityReservation> futureReservations;
}
