package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.base.AppContext;

/** The mobile carrier the device uses, as reported to the servers. */
public class CarrierInfo {

    /** Name of the SIM's carrier, or of the network in use when the SIM gives none; "" without either. */
    public static String getTelcoName() {
        TelephonyManager manager = (TelephonyManager) AppContext.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        String name = manager.getSimOperatorName();
        if (name == null || name.isEmpty()) {
            name = manager.getNetworkOperatorName();
        }
        return name != null ? name : "";
    }
}
