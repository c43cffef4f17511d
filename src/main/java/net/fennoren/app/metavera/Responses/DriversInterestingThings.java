/*
 * Bundles the configuration, the messages, and the current and future reservations into one
 * response object.
 */
package net.fennoren.app.metavera.Responses;

import java.util.ArrayList;

public class DriversInterestingThings extends Response{

    public Configuration configuration;

    public ArrayList<EntityMessage> driverMessages;

    public CurrentAndFutureReservations currentAndFutureReservations;
}
