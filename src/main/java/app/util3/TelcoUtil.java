package app.util3;

import android.text.TextUtils;

import app.util2.TelephonyUtil;

/**
 * Names the carrier of the SIM for the X-TELCO_NAME header: SKT, KT or LGU for the Korean
 * operator codes, otherwise the SIM's operator name ("None" when there is none).
 */
public final class TelcoUtil {

    private TelcoUtil() {
    }

    public static String getTelcoName() {
        String code = TelephonyUtil.getSimOperatorCode();
        if (code != null) {
            switch (code) {
                case "45005":
                case "45011":
                    return "SKT";
                case "45002":
                case "45004":
                case "45008":
                    return "KT";
                case "45006":
                    return "LGU";
                default:
                    break;
            }
        }
        String name = TelephonyUtil.getSimOperatorName();
        return TextUtils.isEmpty(name) ? "None" : name;
    }
}
