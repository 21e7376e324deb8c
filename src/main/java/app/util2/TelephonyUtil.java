/*
 * Reads network and SIM details through the TelephonyManager and ConnectivityManager held by
 * SystemServices.INSTANCE. A missing manager or a thrown exception yields a default instead:
 * "UNAVAILABLE", an empty string or false. getPhoneNumber feeds PhoneNumbers.getMyNumber, which
 * checks permissions before calling it.
 */
package app.util2;

import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import e.a.a.b.a.device.SystemServices;

public final class TelephonyUtil {

	/**
	 * get active network type name
	 * 
	 * @return NetworkType Name
	 */
	public static String getNetworkTypeName() {
		String networkType = "UNAVAILABLE";
		try {
			NetworkInfo info = SystemServices.INSTANCE.getConnectivityManager().getActiveNetworkInfo();
			// No active network keeps the "UNAVAILABLE" default.
			networkType = info != null ? info.getTypeName() : networkType;
		} catch (Exception e) {
		} // suppress exceptions
		return networkType;
	}

	public static String getPhoneNumber() {
		TelephonyManager telMgr = SystemServices.INSTANCE.getTelephonyManager();
		// getLine1Number may itself return null, which getMyNumber treats as empty.
		return telMgr != null ? telMgr.getLine1Number() : "";
	}

	public static String getNetworkOperatorCode() {
		TelephonyManager telMgr = SystemServices.INSTANCE.getTelephonyManager();
		if (telMgr == null) {
			return "";
		}

		String rv = telMgr.getNetworkOperator();
		if (rv == null) {
			rv = "";
		}
		return rv;
	}

	public static String getSimOperatorCode() {
		TelephonyManager telMgr = SystemServices.INSTANCE.getTelephonyManager();
		if (telMgr == null) {
			return "";
		}

		String rv = telMgr.getSimOperator();
		if (rv == null) {
			rv = "";
		}
		return rv;
	}

	public static String getSimOperatorName() {
		TelephonyManager telMgr = SystemServices.INSTANCE.getTelephonyManager();
		return telMgr != null ? telMgr.getSimOperatorName() : "";
	}

	public static boolean isNetworkConnected() {
		boolean rv = false;
		try {
			NetworkInfo info = SystemServices.INSTANCE.getConnectivityManager().getActiveNetworkInfo();
			// Reports whether the active network is available, not whether it is connected.
			rv = info != null && info.isAvailable();
		} catch (Exception e) {
		}
		return rv;
	}

	public static boolean isKoreanSim() {
		// An empty code from a missing manager never equals the fixed code, so the result is then
		// false.
		if (getSimOperatorCode().equals("45005")) {
			return true;
		} else {
			return false;
		}
	}
}
