/*
 * Wraps a single code string behind a no-argument constructor.
 */
package net.fennoren.app.models;

public class AuthCode {

    public AuthCode() {
    }

    public String code;

}
