/*
 * Carries a boolean status together with a code and a message.
 */
package net.fennoren.app.metavera.Responses;

public class StatusWithCode extends Response {
    public Boolean status;
    public String code;
    public String message;
}
