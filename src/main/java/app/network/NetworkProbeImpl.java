/*
 * Answers two device network questions through system services and forwards an emulator check. The
 * cellular check reads the telephony network type and accepts LTE or type 20. The Wi-Fi check
 * reads the active network info and requires both the Wi-Fi type and a connected state. A missing
 * service gives false rather than an exception.
 */
package app.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import e.a.a.b.a.device.SystemServices;
import app.util2.CommonUtils;
import app.util2.Logger;

public class NetworkProbeImpl implements NetworkProbe {

    public boolean isCellularLteOrHigher() {
        // Starts as unknown, so a null TelephonyManager leaves the result false.
        int mobileNetworkType = android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;

        TelephonyManager tm = SystemServices.INSTANCE.getTelephonyManager();
        if ( tm != null ) {
            mobileNetworkType = tm.getNetworkType();
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("Constraints", "Mobile Network Type is Unknown (TelephonyManager is null)");
            }
        }

        // 20 is NETWORK_TYPE_NR.
        return mobileNetworkType == android.telephony.TelephonyManager.NETWORK_TYPE_LTE || mobileNetworkType == 20;
    }

    public boolean isWifiConnected() {
        boolean isWifi = false;

        NetworkInfo info = null;
        try {
            ConnectivityManager cm = SystemServices.INSTANCE.getConnectivityManager();
            // Any exception here, including one from a null ConnectivityManager, leaves info null,
            // so the method returns false.
            info = cm.getActiveNetworkInfo();
        } catch(Exception e) {
            // Ignored; treated as not connected.
        }

        if ( info != null && info.getType() == ConnectivityManager.TYPE_WIFI ) {
            if ( info.isConnected() ) {
                isWifi = true;
            }
        }

        return isWifi;
    }

    public boolean isAllowed(boolean checkDefault) {
        // Returns whatever CommonUtils.isEmulator reports for the given flag.
        return CommonUtils.isEmulator(checkDefault);
    }
}
