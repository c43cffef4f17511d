/*
 * Declares no fields; it only extends the common Response base.
 */
package net.fennoren.app.metavera.Responses;

public class EntityProblemType extends Response {
}
