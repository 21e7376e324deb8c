/*
 * Null-safe emptiness test for any CharSequence, with null counted as empty.
 */
package app.util2;

public final class CharSequenceUtil {
	static {
		System.getProperty("line.separator");
	}

	public static boolean isEmpty(CharSequence src) {
		return src == null || src.length() == 0;
	}
}
