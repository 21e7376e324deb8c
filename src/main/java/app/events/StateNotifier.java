/*
 * Process-wide Observable singleton; notifyChanged marks it changed and notifies all its observers
 * while holding its own lock.
 */
package app.events;

import java.util.Observable;

public class StateNotifier extends Observable {

	public static StateNotifier instance = new StateNotifier();

	public static StateNotifier getInstance() {
		return instance;
	}

	public void notifyChanged() {
		synchronized (this) {
			setChanged();
			notifyObservers();
		}
	}

}
