/*
 * Holds two public static fields, a long and a String, with no methods.
 */
package app.sso.auth;

public class SyncClock {
	public static long cachedTimestamp;
	public static String cachedValue;
}
