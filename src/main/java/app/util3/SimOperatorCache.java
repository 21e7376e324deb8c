/*
 * Caches the SIM operator code from TelephonyUtil in a static field on the first call, storing
 * "None" when it is empty, so later calls skip the lookup and never return an empty string.
 */
package app.util3;

import android.text.TextUtils;

import app.util2.TelephonyUtil;

public abstract class SimOperatorCache {
    public static String name;

    public static String getSimOperatorCode() {
        if(name == null){
            name = TelephonyUtil.getSimOperatorCode();
            if(TextUtils.isEmpty(name)){
                name = "None";
            }
        }
        return name;
    }
}
