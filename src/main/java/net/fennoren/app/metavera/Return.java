/*
 * Callback pair: onReturn gets the result, onError gets a MetaveraError.
 */
package net.fennoren.app.metavera;

public abstract class Return<T> {

	public abstract void onReturn(T returnObject);
	public abstract void onError(MetaveraError error);

}
