/*
 * Declares no fields of its own; its empty constructor adds nothing beyond the base class.
 */
package net.fennoren.app.metavera.Responses;

public class DriverLocation extends Response{

    public DriverLocation(){

    }
}
