/*
 * Static helpers for an Android app that read device, memory and storage details, hash and name
 * files, trim and hash strings, manage which app is the default SMS app, and adjust windows and
 * views. Nearly every method reaches the application through CloudApplication.getInstance() or
 * AppContext.instance, so the application must exist before they are called. Two pieces of state
 * are shared: secondaryStorageDirs caches the storage scan that isOnExternalStorage and
 * isFileUnavailable rely on, and getDeviceUuid keeps its key in CommonUtils.cachedDeviceKey and in
 * preferences. For SMS, saveDefaultSmsPackage records the current default before
 * requestDefaultSmsApp asks for the role, and restoreDefaultSmsApp later compares the saved
 * package with the current one. File hashing runs getFileHash, then getTwoPartFileHash2, then
 * updateDigestFully for each sampled block.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.UserManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.message.ComposeSmsActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.cloud.receiver.MmsReceiver;
import com.skt.prod.cloud.receiver.SmsReceiver;
import com.skt.prod.cloud.service.HeadlessSmsSendService;

import e.a.a.a.config.AppConfig;
import app.image.source.ThumbnailSource;
import app.startup.BaseCloudApplication;
import app.ui.dialog.CloudDialog;
import ui.shadow.ShadowCircleShape;
import app.filter2.FilterFactory;
import app.base.AppContext;
import e.a.a.b.a.support.ExecutableTask;
import app.util2.CharSequenceUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.TelephonyUtil;
import app.util2.ValidatorUtil;
import app.cache.listener.marker.DeviceInfo2;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import shared.util.text.builder.FloatMath;
import app.common.CollectionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Every member is static, and getDeviceUuid reads and writes the cachedDeviceKey field inherited
 * from CommonUtils.
 */
@SuppressWarnings({"CatchMayIgnoreException", "CatchAndPrintStackTrace"})
public final class Utilities extends CommonUtils {
    // Null until the first getSecondaryStorageList call fills it. Later calls return this same
    // list without scanning again, so storage mounted afterwards is not seen while the field stays
    // non-null.
    public static ArrayList<String> secondaryStorageDirs;

    static {
        new ThreadLocal() {
            @Override
            public Object initialValue() {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+9"));
                return simpleDateFormat;
            }
        };
    }

    // Builds a DeviceInfo2 snapshot from build fields, package info, heap and runtime memory, free
    // internal storage and display density. timeString, fromAlbumId and subType are stored as the
    // timestamp, user id and device id. If the package, memory or storage probes fail, those
    // values fall back to 0 or "unknown", and a complete object is still returned.
    public static DeviceInfo2 collectDeviceInfo(String timeString, long fromAlbumId, long subType) {
        long nativeAllocated;
        long runtimeTotal;
        long runtimeFree;
        long internalStorageSize;
        Context context = CloudApplication.getInstance();
        String phoneId = getPhoneId();
        String deviceModel = Build.BRAND + "__" + Build.MODEL;
        String osVersion = Build.VERSION.RELEASE + "__" + Build.DISPLAY;
        String versionName = "unknown";
        int packageSignatureHash = 0;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            versionName = packageInfo.versionName;
            // Only the first signer's hashCode is kept; with no signatures the value stays 0.
            if (packageInfo.signatures.length > 0) {
                packageSignatureHash = packageInfo.signatures[0].hashCode();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String revision = FloatMath.concat(FloatMath.concat(versionName, "."), "fennedex-misc.157.ca34527()");
        String carrier = app.util3.SimOperatorCache.getSimOperatorCode();
        // nativeMax starts at 0, so if either native call throws, both native values come out as
        // 0.
        long nativeMax = 0L;
        try {
            nativeAllocated = Debug.getNativeHeapAllocatedSize();
            nativeMax = Debug.getNativeHeapSize();
        } catch (Exception ex) {
            nativeAllocated = 0L;
        }
        // If any of the three runtime calls throws, all three values are reported as 0.
        long heapMax = 0L;
        try {
            runtimeTotal = Runtime.getRuntime().totalMemory();
            runtimeFree = Runtime.getRuntime().freeMemory();
            heapMax = Runtime.getRuntime().maxMemory();
        } catch (Exception ignored) {
            runtimeTotal = 0L;
            runtimeFree = 0L;
        }
        try {
            File dataDirectory = Environment.getDataDirectory();
            StatFs statFs = new StatFs(dataDirectory.getPath());
            // The long block getters exist only from JELLY_BEAN_MR2, and older releases use the
            // int ones. Free bytes are available blocks times block size, e.g. 1,000,000 blocks of
            // 4096 bytes give 4,096,000,000.
            long internalStorageAvailableBlocks =  Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR2 ?  statFs.getAvailableBlocksLong() :  statFs.getAvailableBlocks();
            long internalStorageSize_ = Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR2 ?  statFs.getBlockSizeLong() :  statFs.getBlockSize();
            internalStorageSize = internalStorageAvailableBlocks * internalStorageSize_;
        } catch (Exception ignored) {
            internalStorageSize = 0L;
        }
        DisplayMetrics displayMetrics = ((BaseCloudApplication) AppContext.instance).getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;

        String carrierName = TelephonyUtil.getNetworkTypeName();
        DeviceInfo2 deviceInfo = new DeviceInfo2();
        deviceInfo.setTimestamp(timeString);
        deviceInfo.setUserId(fromAlbumId);
        deviceInfo.setDeviceId(subType);
        deviceInfo.setPhoneNumber(phoneId);
        deviceInfo.setDeviceModelName(deviceModel);
        deviceInfo.setSdkVersion(osVersion);
        deviceInfo.setAppVersion(revision);
        deviceInfo.setCarrier(carrier);
        deviceInfo.setNetworkType(carrierName);
        deviceInfo.setDalvikLimit(heapMax);
        deviceInfo.setDalvikTotal(runtimeTotal);
        deviceInfo.setDalvikFree(runtimeFree);
        deviceInfo.setNativeHeap(nativeAllocated);
        deviceInfo.setNativeHeapTotal(nativeMax);
        deviceInfo.setSignature(packageSignatureHash);
        deviceInfo.setDensityDpi(density);
        deviceInfo.setMarketType("unknown");
        deviceInfo.setBuildMode(AppConfig.getReleaseChannel());
        deviceInfo.setInternalStorageFree(internalStorageSize);
        return deviceInfo;
    }

    // Zero and negative sizes both give "0Byte".
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0Byte";
        }
        String[] units = new String[]{"Byte", "KB", "MB", "GB", "TB"};
        double lSize_1 = size;
        // idx is the floor of the size's base-1024 logarithm. For 1536 that logarithm is about
        // 1.06, so idx is 1 and 1536/1024 = 1.5, printed as "1.5KB". For 1023, idx is 0 and the
        // result is the byte count itself.
        int idx = (int) (Math.log10(lSize_1) / Math.log10(1024.0d));
        double lSize_2 = lSize_1 / Math.pow(1024.0d, idx);
        // One fractional digit, rounded half up, so 1.25 becomes "1.3". Grouping and decimal
        // symbols come from the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(lSize_2) + units[idx];
    }

    // Returns the Base64 MD5 of the regions that getTwoPartFileHash2 samples. Any failure gives
    // null instead of an exception: a missing file, a read error, or a file shorter than its
    // reported length.
    public static String getFileHash(File file) {
        String hash = null;
        try {
            FileInputStream input = new FileInputStream(file);
            try {
                hash = getTwoPartFileHash2(file.length(), input);
            } finally {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return hash;
    }

    public static String getFileExtension(String filePath) {
        if (ValidatorUtil.isEmpty(filePath)) {
            return null;
        }
        int pos = filePath.lastIndexOf('.');
        // A dot at or before the last path separator belongs to a directory, or there is no dot at
        // all. For "dir.v2/file" the dot is at 3 and the slash at 6, so the result is null. "a/b."
        // yields "" and ".bashrc" yields "bashrc".
        if (pos <= Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'))) {
            return null;
        }
        return filePath.substring(pos + 1);
    }

    public static int getScreenHeight() {
        DisplayMetrics displayMetrics = CloudApplication.getInstance().getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = CloudApplication.getInstance().getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    // Returns 0 when the device has a permanent menu key or the platform does not define the
    // navigation_bar_height dimension.
    public static int getNavigationBarHeight() {
        boolean hasMenuKey = ViewConfiguration.get(CloudApplication.getInstance()).hasPermanentMenuKey();
        if (!hasMenuKey) {
            int resourceId = ((BaseCloudApplication) AppContext.instance).getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return ((BaseCloudApplication) AppContext.instance).getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    public static String getPhoneId() {
        boolean result = true;
        // No check is made before runtime permissions exist. On newer releases a missing
        // READ_PHONE_STATE grant yields "" instead of a number.
        if (PermissionUtil.supportsRuntimePermissions()) {
            result = PermissionUtil.hasPermission(AppContext.instance, Manifest.permission.READ_PHONE_STATE);
        }
        return result ? TelephonyUtil.getPhoneNumber() : "";
    }

    // Collects secondary storage roots from two sources: the app's external files directories from
    // KitKat on, and environment variables or a reflective fallback. Both feed a HashSet, so
    // duplicates disappear.
    public static ArrayList<String> getSecondaryStorageList() {
        ArrayList<String> cached = secondaryStorageDirs;
        if (cached != null) {
            return cached;
        }
        HashSet<String> storageSet = new HashSet<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] externalCacheDirs = CloudApplication.getInstance().getApplicationContext().getExternalFilesDirs(null);
            String lowerInternalSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath().toLowerCase();
            List<String> listPath = new ArrayList<>();
            boolean isMounted = false;
            for (File c : externalCacheDirs) {
                if (c != null) {
                    // Keeps the storage root before "/Android", e.g.
                    // "/storage/sdcard1/Android/data/x/files" becomes "/storage/sdcard1". Roots
                    // under the primary external storage path are skipped.
                    String externalPath = c.getPath().split("/Android")[0];
                    if (!externalPath.toLowerCase().startsWith(lowerInternalSdCardPath)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            boolean isRemovable = false;
                            // A path the platform does not recognise throws
                            // IllegalArgumentException, and that directory then counts as not
                            // removable.
                            try {
                                isRemovable = Environment.isExternalStorageRemovable(c);
                            } catch (IllegalArgumentException ignored) {
                            }
                            isMounted = isRemovable;
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(c));
                        } else {
                            try {
                                if (c.getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath())) {
                                    isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
                                }
                            } catch (IOException e) {
                                Log.w("EnvironmentCompat", "Failed to resolve canonical path: " + e);
                            }
                        }
                        if (isMounted) {
                            listPath.add(externalPath);
                            // Reset so that one directory's result cannot carry over to the next.
                            isMounted = false;
                        }
                    }
                }
            }
            storageSet.addAll(listPath);
        }
        List<String> envPaths = new ArrayList<>();
        // SECONDARY_STORAGE takes priority, and EXTERNAL_SDCARD_STORAGE is read only when it is
        // empty.
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        if (CharSequenceUtil.isEmpty(secondaryStorage)) {
            secondaryStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
        }
        if (!CharSequenceUtil.isEmpty(secondaryStorage)) {
            // A colon-separated value such as "/mnt/a:/mnt/b" adds both paths.
            if (secondaryStorage.contains(":")) {
                String[] parts = secondaryStorage.split(":");
                if (parts.length > 0) {
                    envPaths.addAll(Arrays.asList(parts));
                }
            } else {
                envPaths.add(secondaryStorage);
            }
        } else {
            try {
                // With neither variable set, reflection reads Environment's sCurrentUser object
                // and calls its getExternalDirs method. Only the second returned directory is
                // added, and any reflection failure leaves this source empty.
                Field declaredField = Environment.class.getDeclaredField("sCurrentUser");
                if (declaredField != null) {
                    declaredField.setAccessible(true);
                    Method[] declaredMethods = declaredField.getType().getDeclaredMethods();
                    Method method = null;
                    int length = declaredMethods.length;
                    for (int i = 0; i < length; i++) {
                        Method m = declaredMethods[i];
                        if (m.getName().equals("getExternalDirs")) {
                            method = m;
                            break;
                        }
                    }
                    if (method != null) {
                        File[] files = (File[]) method.invoke(Class.forName(declaredField.getType().getName()).cast(declaredField.get(null)));
                        if (files.length > 1) {
                            envPaths.add(files[1].getAbsolutePath());
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        storageSet.addAll(envPaths);

        // Because the paths come from a HashSet, the list has no defined order.
        secondaryStorageDirs = new ArrayList<>(storageSet);
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("Utilities", FloatMath.builder("getSecondaryStorageList:").append(secondaryStorageDirs).toString());
        }
        return secondaryStorageDirs;
    }

    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = CloudApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ((BaseCloudApplication) AppContext.instance).getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // Resolves in order: the id saved in preferences, then CommonUtils.cachedDeviceKey, then a
    // newly built key. The result is written back to preferences, so later calls return at the
    // first step.
    public static String getDeviceUuid() {
        CloudPreferenceManager mCloudPreferenceManager = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        String deviceUnique = mCloudPreferenceManager.getUniqueDeviceId();
        if (deviceUnique != null) {
            return deviceUnique;
        }
        Context appContext = (BaseCloudApplication) AppContext.instance;
        if (CommonUtils.cachedDeviceKey == null) {
            // Derived from ANDROID_ID and the user serial number; random when that is unusable
            String androidId = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
            // A blank id and one fixed id value are both skipped, which leads to the random
            // fallback.
            if (!ValidatorUtil.isBlank(androidId) && !"9774d56d682e549c".equals(androidId)) {
                try {
                    StringBuilder builder = new StringBuilder().append(androidId);
                    long serialNumber = 0L;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        try {
                            serialNumber = ((UserManager) appContext.getSystemService(Context.USER_SERVICE))
                                    .getSerialNumberForUser(android.os.Process.myUserHandle());
                        } catch (Exception e) {
                            serialNumber = 0L;
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.error("e.a.a.b.a.g.b", "UnsupportedEncodingException", e);
                            }
                        }
                    }
                    // nameUUIDFromBytes derives the same UUID from the same text. For example, id
                    // "abc" with serial 0 always hashes "abc0", unlike the random fallback below.
                    CommonUtils.cachedDeviceKey = UUID.nameUUIDFromBytes(builder.append(serialNumber).toString()
                            .getBytes("utf8")).toString();
                } catch (UnsupportedEncodingException e) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("e.a.a.b.a.g.b", "UnsupportedEncodingException", e);
                    }
                }
            }
            if (CommonUtils.cachedDeviceKey == null) {
                CommonUtils.cachedDeviceKey = UUID.randomUUID().toString();
            }
            // The prefix is added only here, right after the key is created, so a key taken from
            // CommonUtils.cachedDeviceKey is not prefixed twice.
            CommonUtils.cachedDeviceKey = String.format("AN-%s", CommonUtils.cachedDeviceKey);
        }
        deviceUnique = CommonUtils.cachedDeviceKey;
        mCloudPreferenceManager.setUniqueDeviceId(deviceUnique);
        return deviceUnique;
    }

    @SuppressWarnings("ConstantConditions")
    public static long getExternalCacheFreeSpace() {
        // Returns -1 when there is no external cache directory. A directory that cannot be created
        // is logged, and its usable space is still returned, which File.getUsableSpace reports as
        // 0 for a missing path.
        File dir = CloudApplication.getInstance().getExternalCacheDir();
        if (dir == null) {
            return -1L;
        }
        if (!dir.exists() && !dir.mkdirs() && Logger.isLoggable(Log.ERROR)) {
            FloatMath.logError("Failed to make dir. - ", dir, "Utilities");
        }
        return dir.getUsableSpace();
    }

    @SuppressWarnings("ConstantConditions")
    public static long getExternalFilesFreeSpace() {
        // Returns -1 when there is no directory. Unlike the cache variants, no attempt is made to
        // create it. isStorageLow treats -1 as low.
        File dir = CloudApplication.getInstance().getExternalFilesDir(null);
        if (dir == null) {
            return -1L;
        }
        File pathPlus = new File(dir.toString());
        return pathPlus.getUsableSpace();
    }

    @SuppressWarnings("ConstantConditions")
    public static long getCacheFreeSpace() {
        // Same contract as getExternalCacheFreeSpace, but for internal cache storage.
        File cacheDir = CloudApplication.getInstance().getCacheDir();
        if (cacheDir == null) {
            return -1L;
        }
        if (!cacheDir.exists() && !cacheDir.mkdirs() && Logger.isLoggable(Log.ERROR)) {
            FloatMath.logError("Failed to make dir. - ", cacheDir, "Utilities");
        }
        return cacheDir.getUsableSpace();
    }

    public static boolean hasTelephony() {
        // True unless the device reports PHONE_TYPE_NONE, for example a tablet without a radio.
        return ((TelephonyManager) CloudApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @SuppressLint("NewApi")
    public static boolean canModifySystemSettings() {
        // Below M the write-settings permission needs no grant, so the answer is always true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(CloudApplication.getInstance());
    }

    public static boolean hasEnoughBattery() {
        try {
            IntentFilter batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            // registerReceiver with a null receiver only returns the last sticky battery broadcast
            // and registers nothing. With no broadcast, or on any exception, the check passes.
            Intent batteryIntent = CloudApplication.getInstance().registerReceiver(null, batteryFilter);
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra("level", 0);
                int scale = batteryIntent.getIntExtra("scale", 100);
                int status = batteryIntent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                // The percentage uses integer math: level 30 at scale 200 gives 15, which is not
                // above 15, so the result is false unless the battery is charging. A zero scale
                // counts as 0%. A full battery reports a status other than CHARGING, so it passes
                // only by its percentage.
                int batteryPercent = scale == 0 ? 0 : (level * 100) / scale;
                return batteryPercent > 15 || status == BatteryManager.BATTERY_STATUS_CHARGING;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    @SuppressWarnings("ConstantConditions")
    public static boolean isDefaultSmsApp() {
        boolean result;

        // From Q the SMS role holder is asked directly. Earlier releases compare this package name
        // with the stored default, and a null default gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = CloudApplication.getInstance().getApplicationContext().getSystemService(RoleManager.class)
                    .isRoleHeld(RoleManager.ROLE_SMS);
        } else {
            String smsPackage = getDefaultSmsPackage(CloudApplication.getInstance().getApplicationContext());
            result = ((BaseCloudApplication) AppContext.instance).getPackageName().equals(smsPackage);
        }

        return result;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean isPlayStoreInstalled() {
        try {
            // True when the package manager resolves the package; an unknown package throws and
            // yields false.
            return AppContext.instance.getPackageManager().getApplicationInfo("com.android.vending", PackageManager.GET_META_DATA) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isStorageLow() {
        try {
            long availableSpace = getExternalFilesFreeSpace();
            // The threshold is 2^30 bytes (1 GiB). Because -1 is below it, a missing external
            // files directory also counts as low.
            if (availableSpace < 1073741824) {
                return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void saveDefaultSmsPackage() {
        CloudPreferenceManager mCloudPreferenceManager = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        // Stores the current default SMS package so that restoreDefaultSmsApp can later compare
        // against it. Call it before switching the default.
        mCloudPreferenceManager.setDefaultMessageApp(Utilities.getDefaultSmsPackage(((BaseCloudApplication) AppContext.instance).getApplicationContext()));
    }

    @SuppressWarnings("ConstantConditions")
    public static void launchApp() {
        try {
            // If the package has no launch intent, the null intent throws inside the try and is
            // only logged. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
            // the application context.
            Intent StartIntent = CloudApplication.getInstance().getPackageManager().getLaunchIntentForPackage("com.skt.prod.cloud");
            StartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            ((BaseCloudApplication) AppContext.instance).startActivity(StartIntent);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("Utilities", "failed to launch app.", e);
            }
        }
    }

    public static boolean isOnExternalStorage(File file) {
        // Matching is by substring, not prefix: any path containing a listed root matches. The
        // first call triggers the storage scan.
        ArrayList<String> externalPaths = getSecondaryStorageList();
        if (externalPaths != null) {
            for (String path : externalPaths) {
                if (file.getPath().contains(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getFileName(String filePath) {
        if (ValidatorUtil.isEmpty(filePath)) {
            return null;
        }
        // Only '/' counts as a separator. A path without one gives null, not the whole string, and
        // a trailing slash gives "".
        int pos = filePath.lastIndexOf('/');
        if (pos < 0) {
            return null;
        }
        return filePath.substring(pos + 1);
    }

    // Hashes each string's default-charset bytes in list order with no separator, so ["ab","c"]
    // and ["a","bc"] give the same hex digest.
    public static String getMd5Hash(ArrayList<String> params) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        Iterator<String> iter = params.iterator();

        while (iter.hasNext()) {
            messageDigest.update(iter.next().getBytes());
        }

        byte[] digest = messageDigest.digest();
        // Signum 1 reads the digest as a positive number. toString(16) drops leading zero digits,
        // which the loop below restores.
        BigInteger bigInt = new BigInteger(1, digest);
        String hashtext = bigInt.toString(16);
        // Now we need to zero pad it if you actually want the full 32 chars.
        while (hashtext.length() < 32) {
            hashtext = "0" + hashtext;
        }
        return hashtext;
    }

    public static long getDataFreeSpace() {
        File dataDir = Environment.getDataDirectory();
        String dataPath = dataDir.getPath();
        long rx0 = 0L;
        try {
            StatFs statFs = new StatFs(dataPath);
            // If the product overflows, Long.MAX_VALUE is returned.
            long lTemp0 = CollectionUtil.getAvailableBlocks(statFs);
            long lTemp1 = CollectionUtil.getBlockSize(statFs);
            // Dividing instead of multiplying avoids overflow during the check: with a block size
            // of 4096, any count above Long.MAX_VALUE/4096 would overflow. A zero block size skips
            // the check and the product is 0, as is any failure.
            if( lTemp1 != 0 && Long.MAX_VALUE / lTemp1 < lTemp0 ) {
                return Long.MAX_VALUE;
            }

            rx0 = lTemp0 * lTemp1;
        } catch (Exception ignored) {
        }
        return rx0;
    }

    // Returns 64 lowercase hex characters of the SHA-256 of the default-charset bytes, or "" when
    // the algorithm is unavailable.
    public static String hashSha256(String message) {
        String hashString = "";
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(message.getBytes());
            byte[] digest = sha256.digest();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Adding 256 forces three hex digits, and substring(1) keeps the last two. Byte
                // 0x0a becomes 266, "10a", then "0a".
                builder.append(Integer.toString((digest[i] & 0xff) + 256, 16).substring(1));
            }
            hashString = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("Utilities", "sha256", e);
            }
        }
        return hashString;
    }

    @SuppressWarnings("ConstantConditions")
    public static String findInstalledSmsPackage(String defApp) {
        String[] packageNames = {defApp, "com.android.mms", "com.pantech.app.mms", "com.google.android.talk"};
        for (String packageName : packageNames) {
            boolean installed = false;
            try {
                PackageManager pm = CloudApplication.getInstance().getPackageManager();
                pm.getApplicationInfo(packageName, 128);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (installed) {
                return packageName;
            }
        }
        return null;
    }

    // The suffix test ignores case but the original casing is kept: "IMG.JPG.CBE" becomes
    // "IMG.JPG". Null passes through.
    public static String stripCbeExtension(String filePah) {
        if (filePah == null) {
            return null;
        }
        String fileName = filePah.toLowerCase();
        if (fileName.endsWith(".cbe")) {
            return filePah.substring(0, filePah.length() - 4);
        }
        return filePah;
    }

    /**
     * True when the source is an animated GIF, which the image loaders hand to the GIF decoder
     * instead of decoding one bitmap.
     */
    public static boolean isActiveSession(app.image.source.ThumbnailSource source) {
        if (source == null) {
            return false;
        }
        // The name comes from the local path, else the File's name, else FileData.fileName. The
        // first non-null one is used, and only its extension is checked.
        String path = source.getLocalPath();
        if (path == null && source.getFile() != null) {
            path = source.getFile().getName();
        }
        if (path == null && source instanceof com.skt.prod.cloud.model.FileData) {
            path = ((com.skt.prod.cloud.model.FileData) source).fileName;
        }
        String extension = path == null ? null : getFileExtension(path);
        return extension != null && extension.equalsIgnoreCase("gif");
    }

    // Compares the extension case-insensitively under getFileExtension's rules: "a.HEIC" is true,
    // and "dir.heic/x" is false because that dot belongs to a directory.
    public static boolean isHeicFile(String filePah) {
        String extension;
        return (filePah == null || (extension = getFileExtension(filePah)) == null || !extension.equalsIgnoreCase("heic")) ? false : true;
    }

    @SuppressWarnings("ConstantConditions")
    public static ArrayList<File> filterImageFiles(ArrayList<File> files) {
        if (CollectionUtil.isEmpty((Collection<?>) files)) {
            return null;
        }
        ArrayList<File> filteredFiles = new ArrayList<>();
        for (File file : files) {
            if (FileType.isNotMusic(file.getName())) {
                filteredFiles.add(file);
            }
        }
        return filteredFiles;
    }

    @SuppressWarnings("ConstantConditions")
    public static Uri getFileUri(File file) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return androidx.core.content.FileProvider.getUriForFile(CloudApplication.getInstance().getApplicationContext(),
                        "com.skt.prod.cloud.fileprovider", file);
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("Utilities", e.getMessage(), e);
            }
            return null;
        }
    }

    // Enables the SMS and MMS receivers, the compose activity and the headless send service.
    // DONT_KILL_APP keeps the process running while the states change.
    public static void enableSmsComponents() {
        Context context = CloudApplication.getInstance();
        PackageManager pm = context.getPackageManager();

        ComponentName sms = new ComponentName(context.getPackageName(), SmsReceiver.class.getName());
        pm.setComponentEnabledSetting(sms, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        ComponentName mms = new ComponentName(context.getPackageName(), MmsReceiver.class.getName());
        pm.setComponentEnabledSetting(mms, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        ComponentName sendCompose = new ComponentName(context.getPackageName(), ComposeSmsActivity.class.getName());
        pm.setComponentEnabledSetting(sendCompose, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        ComponentName headsedServiceIntent = new ComponentName(context.getPackageName(), HeadlessSmsSendService.class.getName());
        pm.setComponentEnabledSetting(headsedServiceIntent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    // True only when subType is 1 and FileType.isNotMusic rejects the file name.
    public static boolean isPendingFile(FileData fileData) {
        ArrayList<FileData> list = new ArrayList<>();
        list.add(fileData);
        if (CollectionUtil.isEmpty((Collection<?>) list)) {
            return false;
        }
        for (FileData file : list) {
            if (file.subType == 1 && !FileType.isNotMusic(file.fileName)) {
                return true;
            }
        }

        return false;
    }

    // The partial lock has no timeout and keeps the CPU on until releaseWakeLock, so every acquire
    // must be paired with a release.
    public static PowerManager.WakeLock acquireWakeLock(String tag) {
        PowerManager powerManager = (PowerManager) CloudApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        wakeLock.acquire();
        return wakeLock;
    }

    public static String truncateUtf8Prefix(String text, int maxBytes) {
        // getBytes uses the default charset, which the lead-byte checks below read as UTF-8.
        byte[] textBytes = text.getBytes();
        int maxValidLen = maxBytes < textBytes.length ? maxBytes : textBytes.length;
        int textIdx = 0;
        int textBytesIdx = 0;
        while (textBytesIdx < maxValidLen) {
            int charBytes = 0;
            // The lead byte gives the sequence length: 0xxxxxxx means 1 byte, 110xxxxx means 2,
            // 1110xxxx means 3, and anything else is taken as 4.
            if ((textBytes[textBytesIdx] & 0x80) == 0) {
                charBytes = 1;
            } else if ((textBytes[textBytesIdx] & 0xE0) == 0xC0) {
                charBytes = 2;
            } else if ((textBytes[textBytesIdx] & 0xF0) == 0xE0) {
                charBytes = 3;
            } else {
                charBytes = 4;
            }
            textBytesIdx += charBytes;
            // A character counts only if all of its bytes fit, and a 4-byte sequence adds two
            // chars because it is a surrogate pair. For "a€b" with maxBytes 3, "a" ends at byte 1
            // and counts, while "€" ends at 4, past 3, so the result is "a".
            if (textBytesIdx <= maxValidLen) {
                textIdx += charBytes == 4 ? 2 : 1;
            }
        }
        //한글의 경우 utf-16 안에서는 char 1개 로 받기 때문에 byte 로넣을때 확인해야 한다
        return text.substring(0, textIdx);
    }

    // Returns true for null. An existing file whose parent directory is not writable gives false.
    // Otherwise the result is true unless the path contains a secondary storage root.
    public static boolean isFileUnavailable(File file) {
        if (file == null) {
            return true;
        }
        if (!isWritableLocation(file)) {
            return false;
        }
        return !isOnExternalStorage(file);
    }

    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static String truncateString(String source, int limit) {
        // Cuts by UTF-16 chars, not bytes; null passes through.
        return source == null ? null : source.substring(0, Math.min(source.length(), limit));
    }

    public static Intent createAppSettingsIntent(Context context) {
        // Opens the system details screen for this app through a "package:" URI built from its
        // package name.
        return new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                .setData(Uri.fromParts("package", context.getPackageName(), null));
    }

    // Accepts only characters from 0x20 to 0x7E, and also rejects the backtick; empty or null
    // input gives false.
    public static boolean isPrintableAscii(String inputString) {
        if (CharSequenceUtil.isEmpty(inputString)) {
            return false;
        }

        for (int i = 0; i < inputString.length(); i++) {
            char c = inputString.charAt(i);
            if (c < 0x20 || c > 0x7E) {
                return false;
            }

            if (c == '`') {
                return false;
            }
        }
        return true;
    }

    // Any exception from dismiss is swallowed.
    public static void dismissQuietly(DialogInterface dialog) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        catch (Exception ignored) {
        }
    }

    public static boolean setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window paints the status bar background only with this flag set. Below Lollipop
            // nothing changes and the method returns false.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            return true;
        }
        return false;
    }

    public static boolean enableTransparentStatusBar(Activity activity) {
        if (activity.getWindow() != null) {
            return Utilities.enableTransparentStatusBar(activity.getWindow());
        }
        return false;
    }

    public static boolean enableTransparentStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout flags let content extend under the status bar while keeping insets
            // stable, and the bar is then coloured transparent. Returns false below Lollipop.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            setStatusBarColor(window, androidx.core.content.ContextCompat.getColor(window.getContext(), R.color.transparent));
            return true;
        }
        return false;
    }

    // max comes before min: clamp(15, 10, 0) gives min(max(15, 0), 10) = 10.
    public static int clamp(int value, int max, int min) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float max, float min) {
        return Math.min(Math.max(value, min), max);
    }

    public static String hashWithSeed(String text, long seed) {
        // The text is trimmed and the seed appended in decimal before hashing, so "abc " with seed
        // 7 hashes "abc7".
        return Utilities.hashSha256(text.trim() + seed);
    }

    // Returns the MD5 of everything after offset, read in 8 KB blocks, as 32-character zero-padded
    // hex. The stream is closed in finally, and errors on close are ignored.
    public static String getFileHashFromOffset(File file, int offset) throws NoSuchAlgorithmException, IOException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");

        InputStream is = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        int read = 0;
        try {
            is.skip(offset);
            while ((read = is.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, read);
            }
            byte[] md5sum = messageDigest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            String hashtext = bigInt.toString(16);
            // Now we need to zero pad it if you actually want the full 32 chars.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    // Hashes sample blocks instead of the whole file. Up to 64 KB every byte is hashed; larger
    // files hash the first 32 KB and the 32 KB starting at half the length. The result is the
    // Base64 MD5 without line breaks.
    public static String getTwoPartFileHash2(long length, InputStream in) throws NoSuchAlgorithmException, IOException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] data;
        // Length 0 reads nothing and still returns the digest of empty input.
        if (length <= 64*1024) {
            data = new byte[(int) length];
            if (!updateDigestFully(data, in, messageDigest)) {
                throw new IOException("getTwoPartFileHash()::updateDigest exception offset : 0-" + length);
            }
        } else {
            long halfOffset = length/2;
            data = new byte[32 * 1024];
            //begin ( offset : 0 - 32K)
            if (!updateDigestFully(data, in, messageDigest)) {
                throw new IOException("getTwoPartFileHash()::updateDigest exception : begin");
            }
            //mid ( offset : filesize/2 - (filesize/2 + 32K))
            if (in.skip(halfOffset - 32 * 1024) != halfOffset - 32 * 1024) {
                throw new IOException("getTwoPartFileHash()::skip failed : mid");
            }
            if (!updateDigestFully(data, in, messageDigest)) {
                throw new IOException("getTwoPartFileHash()::updateDigest exception : mid");
            }
        }
        return Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);
    }

    // Reads until the whole buffer is full, across short reads. Returns false if the stream ends
    // first.
    public static boolean updateDigestFully(byte[] data, InputStream in, MessageDigest md) throws IOException {
        int bytesRead = 0;
        int toRead = data.length;
        int len;
        while (true) {
            len = in.read(data, bytesRead, toRead - bytesRead);
            if (len == -1) {
                return false;
            }
            bytesRead += len;
            // The digest is updated only when the buffer is full, so a failed call leaves it
            // untouched.
            if (bytesRead == toRead) {
                md.update(data);
                return true;
            } else if (bytesRead > toRead) {
                return false;
            }
        }
    }

    public static long getRemainingTime(long time) {
        CloudPreferenceManager mCloudPreferenceManager = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        // Subtracts time from the server clock in preferences, so a past time is positive: server
        // 10,000 and time 4,000 give 6,000.
        return mCloudPreferenceManager.getServerTimeMillis() - time;
    }

    @SuppressWarnings("ConstantConditions")
    public static String getDefaultSmsPackage(Context context) {
        String defaultPackage = null;
        // From Q the Telephony API is used; earlier releases read the secure setting. Either
        // result may be null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            defaultPackage = Telephony.Sms.getDefaultSmsPackage(context);
        } else {
            defaultPackage = Settings.Secure.getString(CloudApplication.getInstance().getContentResolver(), "sms_default_application");
        }
        return defaultPackage;
    }

    public static void enableComponentIfDisabled(PackageManager pm, ComponentName componentName) {
        // Acts only on the explicit DISABLED state; the default and user-disabled states are left
        // as they are.
        int setting = pm.getComponentEnabledSetting(componentName);
        if (setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static String getDisplayName(FileData fileData) {
        String fileName;
        // The ".cbe" suffix is stripped only when encryptedYn is set, and the match is
        // case-sensitive: "a.jpg.cbe" gives "a.jpg", but "a.jpg.CBE" is returned unchanged.
        if (fileData.encryptedYn) {
            fileName = fileData.fileName;
            if (fileName.endsWith(".cbe")) {
                return fileName.substring(0, fileName.length() - 4);
            }
            return fileData.fileName;
        }
        return fileData.fileName;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void requestDefaultSmsApp(Fragment fragment, String defaultApp, int requestCode) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Context ctx = fragment.getContext();
            // Nothing is requested when fragment.getContext() returns null.
            if (ctx == null) {
                return;
            }
            RoleManager roleManager = ctx.getSystemService(RoleManager.class);
            intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
        } else {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultApp);
        }

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("Utilities", "[startChangeDefaultActivityForResult] defaultApp : " + defaultApp);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    // Checks whether the default SMS app saved by saveDefaultSmsPackage is current again. If it
    // is, callback.onProgress(1) runs at once. Otherwise a failure dialog is shown, with the
    // callback passed to the dialog.
    public static void restoreDefaultSmsApp(final Activity context, ProgressCallback callback) {
        CloudPreferenceManager mCloudPreferenceManager = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        String targetApp = mCloudPreferenceManager.getDefaultMessageApp();

        String defaultApp = Utilities.getDefaultSmsPackage(((BaseCloudApplication) AppContext.instance).getApplicationContext());

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("Utilities", "restore message app -> target: " + targetApp + "/ default: " + defaultApp);
        }
        if (ValidatorUtil.equalsNullSafe(targetApp, defaultApp)) {
            callback.onProgress(1);
            return;
        }
        String appName = "";
        try {
            PackageManager pkgManager = ((BaseCloudApplication) AppContext.instance).getApplicationContext().getPackageManager();
            // The label looked up belongs to the current default, not the saved package. Any
            // failure leaves it empty, and the plain failure message is used.
            ApplicationInfo appinfo = pkgManager.getApplicationInfo(defaultApp, 128);
            appName = pkgManager.getApplicationLabel(appinfo).toString();
        }
        catch (Exception e) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("Utilities", "getApplicationLabel exception occurred!", e);
            }
            appName = "";
        }
        CharSequence defaultAppName = context.getString(R.string.message_app_restore_failed_message);
        if (!ValidatorUtil.isBlank(appName)) {
            // With a label, the named-app string wraps the plain message and is parsed as HTML by
            // fromHtml.
            String msgApp = context.getString(R.string.message_app_restore_failed_message_appname, appName, defaultAppName);
            defaultAppName = CollectionUtil.fromHtml(msgApp);
        }

        CloudDialog mCloudDialog = CloudDialog.showTextMessage(context,
                context.getString(R.string.message_app_restore_failed_title), defaultAppName, callback);

        // Activities that are TaskRegistry.TaskKey get the dialog added to their group before
        // showDialog; other activities call show directly.
        if ((context instanceof TaskRegistry.TaskKey)) {
            TaskRegistry.getOrCreateGroup((TaskRegistry.TaskKey) context).addTask(mCloudDialog);
            mCloudDialog.showDialog();
            return;
        }
        mCloudDialog.show();
    }

    public static String truncateUtf8(String text, int maxBytes) {
        // result starts as "", so any exception, such as null text, returns an empty string.
        String result = "";
        try {
            int length = 0;
            try {
                for (int i = 0; i < text.length(); ++i) {
                    length += String.valueOf(text.charAt(i)).getBytes("UTF-8").length;
                }
            } catch (UnsupportedEncodingException ignored) {
            }
            // The text is cut only when its total UTF-8 size exceeds maxBytes. For "abc€" with
            // limit 4, the sizes run 1, 2, 3, 6; 6 passes 4 at index 3, giving "abc". For "ab€d"
            // with limit 5, the size equals 5 at index 2, giving "ab€".
            if (length > maxBytes) {
                length = 0;
                int loopCnt = 0;
                int textLength = text.length();
                for (loopCnt = 0; loopCnt < text.length(); ++loopCnt) {
                    int codePoint = text.codePointAt(loopCnt);
                    length += String.valueOf(text.charAt(loopCnt)).getBytes("UTF-8").length;
                    if (length == maxBytes) {
                        // On an exact hit the current char is kept, unless it starts a surrogate
                        // pair; then charCount 2 moves the cut back by one so half a pair is never
                        // kept.
                        text = text.substring(0, loopCnt + 1 - (Character.charCount(codePoint) - 1));
                        break;
                    } else if (length > maxBytes) {
                        text = text.substring(0, loopCnt);
                        break;
                    }
                }
                if (loopCnt >= textLength) {
                    text = "";
                }
            }
            result = text;
        } catch (Exception ignored) {
        }
        return result;
    }

    public static Spanned highlightMatches(String result, String key, int color, int highlightColor, boolean matchCase) {
        // Masking with 16777215 (0xFFFFFF) drops the alpha byte, so the colour can be written as a
        // "#" hex font colour. color and highlightColor are resource ids resolved here.
        String highlightedcolor = FloatMath.builder("#").append(Integer.toHexString(androidx.core.content.ContextCompat.getColor(CloudApplication.getInstance(), highlightColor) & 16777215)).toString();
        String normalcolor = FloatMath.builder("#").append(Integer.toHexString(androidx.core.content.ContextCompat.getColor((BaseCloudApplication) AppContext.instance, color) & 16777215)).toString();
        String highlightedString = "";
        // An empty key paints the whole text in the highlight colour.
        if (CharSequenceUtil.isEmpty(key)) {
            return CollectionUtil.fromHtml(FloatMath.builder(highlightedString, "<font color=", highlightedcolor, ">", result).append("</font>").toString());
        }
        // Each pass emits the text before the next match in the normal colour and the match in the
        // highlight colour, then repeats on the rest. The non-empty key guarantees progress. For
        // "abcab" with key "b": "a" normal, "b" highlighted, "ca" normal, "b" highlighted, then ""
        // normal.
        while (true) {
            // Without matchCase, both sides are lower-cased only for the search, and the output
            // keeps the original casing.
            int matchIndex = matchCase ? result.indexOf(key) : result.toLowerCase().indexOf(key.toLowerCase());
            if (matchIndex == -1) {
                return CollectionUtil.fromHtml(FloatMath.builder(highlightedString, "<font color=", normalcolor, ">", result).append("</font>").toString());
            }
            highlightedString = highlightedString + "<font color=" + normalcolor + ">" + result.substring(0, matchIndex) + "</font>";
            highlightedString = highlightedString + "<font color=" + highlightedcolor + ">" + result.substring(matchIndex, key.length() + matchIndex) + "</font>";
            result = result.substring(key.length() + matchIndex);
        }
    }

    public static void cancelTask(ExecutableTask<?, ?, ?> task) {
        // Null, finished or already cancelled tasks are left alone, and cancel(true) may interrupt
        // a running one.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    // Same rules as filterImageFiles: null for null or empty input, otherwise the items whose file
    // name FileType.isNotMusic accepts.
    public static ArrayList<MediaData> filterImageMedia(List<MediaData> mediaItems) {
        if (CollectionUtil.isEmpty((Collection<?>) mediaItems)) {
            return null;
        }
        ArrayList<MediaData> filteredItems = new ArrayList<>();
        for (MediaData m : mediaItems) {
            if (FileType.isNotMusic(m.getFileName())) {
                filteredItems.add(m);
            }
        }
        return filteredItems;
    }

    // Same rules as filterImageFiles, applied to FileData.fileName.
    public static ArrayList<FileData> filterImageFileData(ArrayList<FileData> mediaItems) {
        if (CollectionUtil.isEmpty((Collection<?>) mediaItems)) {
            return null;
        }
        ArrayList<FileData> filteredItems = new ArrayList<>();
        for (FileData m : mediaItems) {
            if (FileType.isNotMusic(m.fileName)) {
                filteredItems.add(m);
            }
        }
        return filteredItems;
    }

    public static <T> T getReferent(WeakReference<T> weakReference) {
        return weakReference != null ? weakReference.get() : null;
    }

    // A path that does not exist yet counts as writable without any check. An existing one depends
    // only on whether its parent directory is writable.
    public static boolean isWritableLocation(File file) {
        if (!file.exists()) {
            return true;
        }
        if (!file.getParentFile().canWrite()) {
            return false;
        }
        return true;
    }

    public static void setCollapsingEnabled(AppBarLayout appBar, CollapsingToolbarLayout collapsingToolbar, boolean enabled) {
        if (appBar == null || collapsingToolbar == null) {
            return;
        }

        ViewGroup.LayoutParams params = collapsingToolbar.getLayoutParams();
        if (params instanceof AppBarLayout.LayoutParams) {
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) params;
            if (enabled) {
                // Non-zero scroll flags let the collapsing toolbar scroll away with the content.
                layoutParams.setScrollFlags(3);
                collapsingToolbar.setLayoutParams(layoutParams);
            } else {
                // Clearing the flags pins the toolbar, and the bar is first expanded without
                // animation so it is not left collapsed.
                layoutParams.setScrollFlags(0);
                appBar.setExpanded(true, false);
                collapsingToolbar.setLayoutParams(layoutParams);
            }
        }
    }

    public static boolean startsWithIgnoreCase(String text, String key) {
        // Both sides are lower-cased. An empty text or key gives false, unlike String.startsWith
        // with an empty prefix.
        if (text != null && key != null) {
            text = text.toLowerCase();
            key = key.toLowerCase();
            return !ValidatorUtil.isEmpty(text) && !ValidatorUtil.isEmpty(key) && text.startsWith(key);
        }
        return false;
    }

    public static void setOvalOutline(final ImageView target, final int width, final int height, int shadowRadius) {
        // From Lollipop the view gets an oval outline of the given width and height and an
        // elevation of shadowRadius pixels. Older releases draw the shadow through
        // ShadowCircleShape. The sizes are fixed at call time, not read from the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            target.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, width, height);
                }
            });
            target.setElevation(shadowRadius);
        }
        else {
            ShadowCircleShape.applyShadow(target, width, height, shadowRadius);
        }
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        // Null or already released locks are ignored, so repeated calls do nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public static boolean isThumbnailEnabled(ThumbnailSource source) {
        // A null source counts as disabled.
        return source != null && source.isDefaultEnabled();
    }

    public static Bitmap applyFilter(Bitmap bitmap, FilterFactory filterFactory) {
        // Returns null when the factory supplies no filter or when GPUImage throws while
        // rendering; otherwise a new filtered bitmap.
        jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter = filterFactory.createFilter();
        if (filter == null) {
            return null;
        }

        jp.co.cyberagent.android.gpuimage.GPUImage image = new jp.co.cyberagent.android.gpuimage.GPUImage(CloudApplication.getInstance());
        image.setImage(bitmap);

        image.setFilter(filter);

        try {
            return image.getBitmapWithFilterApplied();
        }
        catch (Exception ignored) {
            return null;
        }
    }

    /** Dismisses the dialog if there is one and it is showing. */
    public static void dismissDialog(android.app.Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Whether the photo editor must not be offered for this image: an animated GIF would lose its
     * frames when edited and saved as a still picture.
     */
    public static boolean isRestricted(MediaData mediaData) {
        return mediaData != null && mediaData.isGif();
    }
}
