/*
 * Holds an error code, zero by default, and a message.
 */
package net.fennoren.app.metavera;

public class MetaveraError {
    public Integer code = 0;
    public String message;

    public MetaveraError() {}
}
