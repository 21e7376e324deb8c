package app.util3;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.skt.prod.cloud.application.CloudApplication;

/**
 * Name of the SIM's network operator, sent to web pages as a cookie. Empty when there is no SIM
 * or no telephony service.
 */
public final class TelcoUtils {

    private TelcoUtils() {
    }

    public static String getTelcoName() {
        TelephonyManager tm = (TelephonyManager) CloudApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String name = tm.getSimOperatorName();
        return name == null ? "" : name;
    }
}
