/*
 * Declares an empty nested Callback interface inside the Listener interface.
 */
package app.callback2;

public interface Listener {

	public interface Callback {

	}
}
