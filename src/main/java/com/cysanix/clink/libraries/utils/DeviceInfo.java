/*
 * Collects device, telephony, Wi-Fi and package facts, mostly by wrapping TelephonyManager,
 * WifiManager, Build and PackageManager calls with defaults for missing values. The constructor
 * fetches the TelephonyManager once for most of the telephony getters. showInfo gathers the
 * getters' results into a block of log lines.
 */
package com.cysanix.clink.libraries.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class DeviceInfo {

    public Context context;
    public TelephonyManager telephonyManager;

    public DeviceInfo(Context context) {
        this.context = context;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns "" when the line number is missing or reading it throws. If "+82" appears anywhere,
     * the first three characters are dropped, so "+82" followed by nine digits becomes just those
     * nine digits, with no leading zero added.
     */
    public String getMDN() {
        String mdn = "";
        try {
            mdn = telephonyManager.getLine1Number();
            if (mdn == null || "".equals(mdn)) {
                return "";
            }
            if (mdn.indexOf("+82") != -1) {
                String slice = mdn.substring(3);
                mdn = "" + slice;
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
        return mdn;
    }

    /**
     * Unlike getMDN, this returns the raw line number, which may be null.
     */
    public String getMSISDN() {
        return telephonyManager.getLine1Number();
    }

    /**
     * Any failure while reading the Wi-Fi connection info leaves the empty string.
     */
    public String getMacAddress() {
        String addr = "";
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String mac = wifiInfo.getMacAddress();
            addr = StringUtil.replaceNull(mac);
        } catch (Exception e) {
            MLog.e(e);
        }
        return addr;
    }

    public boolean isSimExist() {
        // Only an absent SIM counts as missing; unknown, locked or not-ready states all return
        // true.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps the operator code with substring tests that can match anywhere in the string, checked
     * in order so the first match wins. A code containing "05" returns "skt" before the later
     * tests run, and a code matching none of the listed pairs returns "".
     */
    public String getNetworkOperator() {
        String networkOperator = telephonyManager.getNetworkOperator();
        if (networkOperator == null || "".equals(networkOperator)) {
            return "";
        }
        // SKT
        if (networkOperator.indexOf("05") != -1) {
            return "skt";
        }
        // KT
        if (networkOperator.indexOf("02") != -1 || networkOperator.indexOf("04") != -1 || networkOperator.indexOf("08") != -1) {
            return "kt";
        }
        // KT
        if (networkOperator.indexOf("11") != -1) {
            return "kt";
        }
        // LGT
        if (networkOperator.indexOf("06") != -1) {
            return "lgt";
        }

        return "";
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getSDKVersion() {
        return Build.VERSION.SDK;
    }

    public int getSDKVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Fetches a fresh TelephonyManager and returns null if none is available, rather than using
     * the field.
     */
    public String getDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) return null;
        return telephonyManager.getDeviceId();
    }

    public String getSerial() {
        return Build.SERIAL;
    }

    /**
     * All the logging runs inside one try block, so an exception from any getter or from the
     * storage lookup skips the remaining lines and is only logged.
     */
    public void showInfo() {
        try {
            MLog.iLine();
            MLog.i("    Clink invoke Device Info.    ");
            MLog.iLine();
            StringUtil.checkNotNull(Build.MANUFACTURER);
            MLog.i("");
            MLog.i("    - Manufacturer : " + getManufacturer() + " / " + Build.MANUFACTURER.toLowerCase());
            MLog.i("    - Toral RAM: " + getTotalRam() + " KB");
            MLog.i("    - Carrier : " + getNetworkOperator());
            MLog.i("    - Model : " + getModel());

            MLog.i("    - MDN : " + getMDN());
            MLog.i("    - SDK version : " + getSDKVersion());
            MLog.i("    - Release version : " + getAndroidVersion());
            MLog.i("    - MAC Address : " + getMacAddress());

            MLog.i("    - ExternalStorageDirectory : " + Environment.getExternalStorageDirectory().getAbsolutePath());
            List<StorageInfo> list = StorageUtil.getStorageInfo();
            for (StorageInfo info : list) {
                MLog.i("    - Storage isInternal : " + info.isInternal + ", directory:" + info.directory);
            }
            MLog.i("");
            MLog.iLine();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Reads /proc/meminfo and takes the MemTotal line, stripping the 9-character "MemTotal:"
     * prefix and the 3-character " kB" suffix, so "MemTotal:  3825848 kB" gives 3825848. Returns
     * -1 if the line is absent or reading fails. The reader is passed to FileUtil.closeQuietly in
     * the finally block.
     */
    public static int getTotalRam() {
        BufferedReader bi = null;
        int result = -1;
        try {
            bi = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = bi.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    result = Integer.parseInt(
                            line.substring(9, line.length() - 3).trim());
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            FileUtil.closeQuietly(bi);
        }
        return result;
    }

    /**
     * A package that is not installed gives version code 0; getVersionName likewise gives the
     * empty string.
     */
    public int getVersionCode(String packageName) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getVersionName(String packageName) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean isInstalledApplication(String packageName) {
        PackageInfo pInfo;
        boolean result;
        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            result = (pInfo != null);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * Unlike the methods above, a missing package is not caught here, so NameNotFoundException
     * reaches the caller.
     */
    public boolean isSystemApplication(String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Compares the lowercased Build.MANUFACTURER with a fixed set of names; any name not listed
     * maps to ETC.
     */
    public Manufacturer getManufacturer() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (manufacturer.equals("samsung")) {
            return Manufacturer.SAMSUNG;
        } else if (manufacturer.equals("lge")) {
            return Manufacturer.LG;
        } else if (manufacturer.equals("pantech")) {
            return Manufacturer.PANTECH;
        } else if (manufacturer.equals("google")) {
            return Manufacturer.GOOGLE;
        } else if (manufacturer.equals("sony")) {
            return Manufacturer.SONY;
        } else if (manufacturer.equals("htc")) {
            return Manufacturer.HTC;
        } else if (manufacturer.equals("motorola")) {
            return Manufacturer.MOTOROLA;
        } else if (manufacturer.equals("sk telesys")) {
            return Manufacturer.SK_TELESYS;
        } else {
            return Manufacturer.ETC;
        }
    }

    /**
     * The model string goes through StringUtil.replaceNull before lowercasing, then must pass
     * StringUtil.isNotNull and contain the substring "nexus".
     */
    public boolean isNexusDevice() {
        String model = StringUtil.replaceNull(getModel()).toLowerCase();

        return StringUtil.isNotNull(model) && model.contains("nexus");
    }
}
