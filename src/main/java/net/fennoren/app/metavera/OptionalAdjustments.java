/*
 * Declares a class with no fields, methods or constructors.
 */
package net.fennoren.app.metavera;

public class OptionalAdjustments {
}
