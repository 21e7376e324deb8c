/*
 * Captures a snapshot of the running device: build manufacturer and model, SDK level, screen
 * density and width, and heap limit, and logs them at INFO level. The constructor then picks a
 * numeric device class by matching substrings of "manufacturer model", using the per-vendor model
 * tables that the static block fills before any instance exists. One shared instance is built
 * lazily through the nested holder class on the first getInstance call. The language is read once
 * from the app's resource configuration and cached, while the SIM operator is read through
 * SystemServices on every call.
 */
package e.a.a.b.a.device;

import android.os.Build;
import android.util.Log;

import app.base.AppContext;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import java.util.Locale;

public class DeviceProfile {
    public static final String manufacturer;
    public static final String model;
    public static final int sdkVersion;
    public static final String[] noModels;
    public static final String[] samsungModels;
    public static final String[] lgModels;
    public static final String[] pantechModels;
    public static final String[] motorolaModels;
    public static final String[] skTelecomModels;
    public static final String[] foxconnModels;
    public static final String[] tclModels;
    public String carrier;
    public int deviceClass;
    public int densityDpi;
    public String language;
    public long maxMemory;
    public String sdkLabel;
    public int widthPixels;

    public DeviceProfile() {
        this.deviceClass = 0;
        this.language = null;
        this.carrier = null;
        this.deviceClass = 0;
        // Example: SDK_INT 23 with RELEASE "6.0" gives "API23__6.0".
        this.sdkLabel = "API" + Build.VERSION.SDK_INT + "__" + Build.VERSION.RELEASE;
        this.densityDpi = AppContext.instance.getResources().getDisplayMetrics().densityDpi;
        this.maxMemory = Runtime.getRuntime().maxMemory();
        // Free heap is read only for the memory log line below; it is not stored.
        long freeMemory = Runtime.getRuntime().freeMemory();
        this.widthPixels = AppContext.instance.getResources().getDisplayMetrics().widthPixels;
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("e.a.a.b.a.c.c", "######## MANUFACTURER : " + manufacturer);
            Logger.info("e.a.a.b.a.c.c", "######## DEVICE MODEL : " + model);
            Logger.info("e.a.a.b.a.c.c", "######## DEVICE VERSION : " + Build.VERSION.INCREMENTAL);
            Logger.info("e.a.a.b.a.c.c", "######## SDK VERSION : " + this.sdkLabel);
            Logger.info("e.a.a.b.a.c.c", "######## DENSITY DPI : " + this.densityDpi);
            Logger.info("e.a.a.b.a.c.c", "######## MEMORY LIMIT : " + freeMemory + " / " + this.maxMemory);
            Logger.info("e.a.a.b.a.c.c", "######## WIDTH PIXEL : " + this.widthPixels);
        }
        // Device class code is chosen from the manufacturer; only TCL depends on a model match
        String upper = String.format("%s %s", manufacturer, model).toUpperCase(Locale.US);
        // The branches are tested in order and the first substring match wins. For example,
        // "samsung SM-G930S" becomes "SAMSUNG SM-G930S", which misses GOOGLE and NEXUS but
        // contains SAMSUNG, so the class is 8192. The codes run in steps of 4096, from 4096 up to
        // 32768, and an unmatched maker keeps 0.
        if (upper.contains("GOOGLE") || upper.contains("NEXUS")) {
            this.deviceClass = 4096;
            for (int i = 0; i < noModels.length && !ValidatorUtil.equalsIgnoreCaseNullSafe(noModels[i], model); i++) {
            }
        } else if (upper.contains("SAMSUNG")) {
            this.deviceClass = 8192;
            for (int i = 0; i < samsungModels.length && !ValidatorUtil.equalsIgnoreCaseNullSafe(samsungModels[i], model); i++) {
            }
        } else if (upper.contains("LGE")) {
            this.deviceClass = 12288;
            for (int i = 0; i < lgModels.length && !ValidatorUtil.equalsIgnoreCaseNullSafe(lgModels[i], model); i++) {
            }
        } else if (upper.contains("PANTECH")) {
            this.deviceClass = 16384;
            for (int i = 0; i < pantechModels.length && !ValidatorUtil.equalsIgnoreCaseNullSafe(pantechModels[i], model); i++) {
            }
        } else if (upper.contains("MOTOROLA")) {
            this.deviceClass = 20480;
            for (int i = 0; i < motorolaModels.length && !ValidatorUtil.equalsIgnoreCaseNullSafe(motorolaModels[i], model); i++) {
            }
        } else if (upper.contains("SK TELESYS")) {
            this.deviceClass = 24576;
            for (int i = 0; i < skTelecomModels.length && !ValidatorUtil.equalsIgnoreCaseNullSafe(skTelecomModels[i], model); i++) {
            }
        } else if (upper.contains("FOXCONN")) {
            this.deviceClass = 28672;
            for (int i = 0; i < foxconnModels.length && !ValidatorUtil.equalsIgnoreCaseNullSafe(foxconnModels[i], model); i++) {
            }
        } else if (upper.contains("TCL")) {
            // TCL is the only branch whose class depends on the model. If no entry in tclModels
            // equals the model (ignoring case), deviceClass stays 0.
            for (int i = 0; i < tclModels.length; i++) {
                if (ValidatorUtil.equalsIgnoreCaseNullSafe(tclModels[i], model)) {
                    this.deviceClass = 32768;
                    return;
                }
            }
        }
    }

    /**
     * Any exception while reading the locale is turned into an empty string.
     */
    public final String loadLanguage() {
        try {
            return AppContext.instance.getResources().getConfiguration().locale.getLanguage();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Because an empty result is non-null, it is cached too, so a failed first read is not retried
     * later.
     */
    public String getLanguage() {
        if (this.language == null) {
            this.language = loadLanguage();
        }
        return this.language == null ? "" : this.language;
    }

    /**
     * Nothing is cached here, so each call queries the telephony service again. An empty operator
     * and a thrown exception both give "".
     */
    public final String readSimOperator() {
        try {
            String simOperator = SystemServices.INSTANCE.getTelephonyManager().getSimOperator();
            return !ValidatorUtil.isEmpty(simOperator) ? simOperator : "";
        } catch (Exception e) {
            return "";
        }
    }

    public void launchSystemGc() {
        // GC is requested only on SDK level 9 or higher, but the finish message is logged on every
        // call.
        if (sdkVersion >= 9) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("e.a.a.b.a.c.c", "System GC is called");
            }
            System.gc();
        }
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("e.a.a.b.a.c.c", "launchSystemGC is Finished");
        }
    }

    /**
     * The holder class is initialised by the JVM only on first access, so the constructor runs
     * once, on the first call.
     */
    public static DeviceProfile getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static class InstanceHolder {
        public static final DeviceProfile INSTANCE = new DeviceProfile();
    }

    static {
        // Class initialisation runs this block before any constructor, so the manufacturer, model
        // and model tables are already set when the constructor reads them.
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        sdkVersion = Build.VERSION.SDK_INT;
        noModels = new String[0];
        samsungModels = new String[]{"SHV-E250S", "SHV-E330S", "SM-N900S", "SM-N750S", "SM-G900S", "SHV-E110S", "SHV-E160S", "SHV-E160L", "SHV-E160K", "SHW-M240S", "SHW-M240L", "SHW-M240K", "SM-N915S", "SM-G920S", "SM-G925S", "SM-G850S", "SM-A500S", "SM-A700S", "SM-A800S", "SM-N920S", "SM-G928S", "SM-G930S", "SM-G935S", "SM-N930S", "SM-G600S", "SM-J510S", "SM-A510S", "SM-A710S", "SM-A810S", "SM-A520S"};
        lgModels = new String[]{"LG-F320S", "LG-F370S", "LG-F410S", "LG-F180K", "LG-F180L", "LG-F180S", "LG-F200K", "LG-F200L", "LG-F200S", "LG-F400S", "LG-F460S", "LG-F500S", "LG-F510S", "LG-F520S", "LG-F540S", "LG-F350S", "LG-F470S", "LG-F600S", "LG-F620S", "LG-F670S", "LG-F650S", "LG-F690S", "LG-F700S", "LG-F720S", "LG-F770S", "LG-F800S", "LGM-K120S", "LGM-K121S", "LGM-G600S"};
        pantechModels = new String[]{"IM-A800S", "IM-A760S", "IM-100S"};
        motorolaModels = new String[0];
        skTelecomModels = new String[0];
        String[][] propertyKeys = new String[1][];
        propertyKeys[0] = new String[]{"ril.skt.network_regist", "ril.gsm.reject_cause", "persist.radio.rejected_usim", "gsm.sim.isblank", "ril.network.registered"};
        foxconnModels = new String[]{"TG-L800S"};
        tclModels = new String[]{"T-1000"};
    }
}
