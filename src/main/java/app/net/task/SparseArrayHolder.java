/*
 * Empty Marker interface; loading the class creates and discards a SparseArray<Marker>.
 */
package app.net.task;

import android.util.SparseArray;

public class SparseArrayHolder {
	public static interface Marker {
	}

	static {
		new SparseArray<Marker>();
	}
}
