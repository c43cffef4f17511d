/*
 * Declares callbacks for a changed remaining-time string and for the timer ending.
 */
package net.fennoren.app.models;

public abstract class ReturnAction {


    public abstract void onTimeChanged(String remainingTime);

    public abstract void onTimerEnd();

}
