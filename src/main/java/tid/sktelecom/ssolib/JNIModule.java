/*
 * Gives the native SSO library's checks a Context: AuthCheck(Context, String) stores it in the
 * static mContext before the native check, and getFingerprint reads it for
 * DeviceInfo2.getSignatureSha256.
 */
package tid.sktelecom.ssolib;

import android.content.Context;

import app.sso.auth.DeviceInfo2;

public class JNIModule {
	public static Context mContext;

	public static  int AuthCheck(Context activityContext, String appName) {
		mContext = activityContext;
		return AuthCheck(appName);
	}

	public native static byte[] getEncKey(String param);

	public native static int AuthCheck(String param);

	public native static String getBuildType();
	
	public native static String getPackageList();
	
	public native static String getPackageName(int index);
	
	public native static String getPackageListVersion();

	/**
	 * Uses the Context stored by the last AuthCheck call; before any call, mContext is null.
	 */
	public static byte[] getFingerprint(String aid) {

		return DeviceInfo2.getSignatureSha256(mContext, aid);
	}

	static {
		System.loadLibrary("SSO");
		mContext = null;
	}
}
