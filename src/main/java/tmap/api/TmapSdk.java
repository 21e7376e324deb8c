package tmap.api;

import java.io.Closeable;
import java.io.IOException;

/**
 * Process-wide state of the map SDK: whether TmapConfig has loaded its configuration, which
 * authentication mode it chose (open platform app key, Pickat business id, or none), whether
 * the key was accepted, and the key itself.
 */
public class TmapSdk {

	public static boolean isInitialized = false;

	public static boolean isOpenPlatform = false;

	public static boolean isPickat = false;

	public static boolean isAuthorized = false;

	public static String apiKey;

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
