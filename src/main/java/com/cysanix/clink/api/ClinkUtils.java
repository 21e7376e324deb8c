/*
 * Permission helpers for the C-Link SDK. They check grants, build the permission lists each backup
 * component needs, and ask for missing ones. Asking starts PermissionCheckActivity, hands it the
 * names and a ResultReceiver, and reads the boolean it sends back. requestPermissions blocks the
 * calling thread until that reply arrives, then re-checks the real grant state.
 * requestPermissionsAsync runs the same flow on a worker thread and reports to a listener on the
 * main thread. runtimePermissionFlag is static state shared by all callers.
 */
package com.cysanix.clink.api;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cysanix.clink.api.permissioncheck.PermissionCheckActivity;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.utils.MLog;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Clk Util 클래스
 *
 * @hide
 */
public class ClinkUtils {

    /**
     * Static and shared by every caller; checkRuntimePermissionCondition reads it together with
     * the device API level.
     */
    public static AtomicBoolean runtimePermissionFlag = new AtomicBoolean(false);

    /**
     * Keys shared with PermissionCheckActivity: the permission array goes under PERMISSIONS and
     * the receiver under RECEIVER, and the reply bundle carries the outcome as a boolean under
     * RESULT.
     */
    public static final String PERMISSIONS = "permissions", RESULT = "result", RECEIVER = "receiver";


    /**
     * Returns as soon as the activity is started, and the outcome arrives later through receiver.
     * FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity, and starting an
     * activity from a non-Activity context requires a new task.
     */
    public static void requestPermissionCheck(@NonNull final Context context, @NonNull final String[] permissions, @NonNull ResultReceiver receiver) {
        MLog.d("++ requestPermissionCheck");
        Intent intent = new Intent(context, PermissionCheckActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(PERMISSIONS, permissions);
        // Round-trip through a Parcel so a plain ResultReceiver, not the anonymous subclass, goes into the intent
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel,0);
        // Rewinds to the start so createFromParcel reads back what writeToParcel just wrote.
        parcel.setDataPosition(0);
        receiver = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        intent.putExtra(RECEIVER,receiver);

        context.startActivity(intent);
    }

    /**
     * Blocks until the activity replies. The reply is handled on the main looper, so calling this
     * on the main thread would wait forever. The class lock allows only one request at a time.
     */
    public static synchronized boolean requestPermissionAndWaitResponse(@NonNull final Context context, @NonNull final ArrayList<String> permissions) throws InterruptedException {
        MLog.d("++ requestPermissionAndWaitResponse");
        final AtomicBoolean success = new AtomicBoolean(false);
        final CountDownLatch latch = new CountDownLatch(1);
        // The Handler on the main looper means onReceiveResult runs on the main thread, which is
        // why the waiting thread must not be the main thread.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                // Bundle.getBoolean yields false when RESULT is absent, so a reply without the key
                // counts as denied.
                MLog.d("++ onReceiveResult : " + resultData.getBoolean(RESULT));
                success.set(resultData.getBoolean(RESULT));
                // The latch starts at one, so only the first reply releases the waiting thread.
                if (latch != null && latch.getCount() > 0) {
                    latch.countDown();
                }
            }
        };
        requestPermissionCheck(context, permissions.toArray(new String[permissions.size()]), receiver);
        // Waits with no timeout; an interrupt ends the wait with InterruptedException thrown to
        // the caller.
        latch.await();
        return success.get();
    }

    /**
     * Runtime permission prompts exist only from Android 6.0 (API 23, M), so both the flag and the
     * API level are required. For example, on API 22 this returns false even when the flag is set.
     */
    public static boolean checkRuntimePermissionCondition() {
        if (runtimePermissionFlag.get() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }


    public static boolean checkPermissionGranted(@NonNull final Context context, @NonNull String permission) {
        MLog.d("++ checkPermissionsGranted");
        if (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Checks every entry and does not stop at the first denial; an empty list returns true.
     */
    public static boolean checkPermissionsGranted(@NonNull final Context context, @NonNull final ArrayList<String> permissions) {
        MLog.d("++ checkPermissionsGranted");
        boolean success = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                success = false;
            }
        }
        return success;
    }


    /**
     * If everything is already granted, it returns true without showing any UI. Otherwise it
     * blocks on the activity's reply, so it must not run on the main thread. Exceptions, including
     * an interrupt, are only logged.
     */
    public static boolean requestPermissions(@NonNull final Context context, @NonNull final ArrayList<String> permissions) {
        MLog.d("++ requestPermissions");
        final AtomicBoolean success = new AtomicBoolean(true);
        try {
            if (!ClinkUtils.checkPermissionsGranted(context, permissions)) {
                success.set(ClinkUtils.requestPermissionAndWaitResponse(context, permissions));
                if (!success.get()) {
                    // A false reply is not trusted alone; the real grant state is checked again,
                    // so permissions granted anyway still give true.
                    if (!ClinkUtils.checkPermissionsGranted(context, permissions)) {
                        success.set(false);
                        MLog.d("[Permission Denied]");
                    } else {
                        success.set(true);
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return success.get();
    }

    /**
     * Moves the blocking request off the caller's thread. Overriding run replaces the
     * HandlerThread loop, so the thread ends once the request completes. Exactly one listener
     * method is then posted to the main thread.
     */
    public static void requestPermissionsAsync(@NonNull final Context context, @NonNull final ArrayList<String> permissions, @NonNull final IClinkPermissionCheckListener listener) {
        MLog.d("++ requestPermissionsAsync");
        HandlerThread thread = new HandlerThread("REQUEST_PERMISSION_THREAD") {
            @Override
            public void run() {
                final boolean requestPermissions = ClinkUtils.requestPermissions(context, permissions);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestPermissions) {
                            listener.permissionGranted();
                        } else {
                            listener.permissionDenied();
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * SMS and MMS share the four messaging permissions; CALENDAR, CONTACTS and CALLLOG each map to
     * a read and write pair, and any other id gives an empty list. For example, CONTACTS gives
     * READ_CONTACTS and WRITE_CONTACTS.
     */
    public static ArrayList<String> getNeedPermission(int serviceId) {
        ArrayList<String> requestPermissions = new ArrayList<>();
        if (serviceId == UDM.COMPONENT_ID.SMS.getId().intValue() || serviceId == UDM.COMPONENT_ID.MMS.getId().intValue()) {
            requestPermissions.add(Manifest.permission.READ_SMS);
            requestPermissions.add(Manifest.permission.RECEIVE_SMS);
            requestPermissions.add(Manifest.permission.RECEIVE_WAP_PUSH);
            requestPermissions.add(Manifest.permission.RECEIVE_MMS);
        } else {
            if (serviceId == UDM.COMPONENT_ID.CALENDAR.getId().intValue()) {
                requestPermissions.add(Manifest.permission.READ_CALENDAR);
                requestPermissions.add(Manifest.permission.WRITE_CALENDAR);
            } else if (serviceId == UDM.COMPONENT_ID.CONTACTS.getId().intValue()) {
                requestPermissions.add(Manifest.permission.READ_CONTACTS);
                requestPermissions.add(Manifest.permission.WRITE_CONTACTS);
            } else if (serviceId == UDM.COMPONENT_ID.CALLLOG.getId().intValue()) {
                requestPermissions.add(Manifest.permission.READ_CALL_LOG);
                requestPermissions.add(Manifest.permission.WRITE_CALL_LOG);
            }
        }
        return requestPermissions;
    }

    public static ArrayList<String> getNeedPermission(@NonNull UDM.COMPONENT_ID componentId) {
        return getNeedPermission(componentId.getId().intValue());
    }

    /**
     * Returns both storage permissions without checking whether they are already granted.
     */
    public static ArrayList<String> getNeedExternalStoragePermission() {
        ArrayList<String> storagePermissions = new ArrayList<>();
        storagePermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        storagePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return storagePermissions;
    }


    /**
     * 권한 요청 전체 리스트
     */
    public static  ArrayList<String> getNeedPermissions(@NonNull final Context context) {
        // Checks twelve permissions in a fixed order: calendar, contacts, call log, the four
        // messaging ones, then storage. Only those not yet granted are added, so an empty result
        // means all are granted.
        MLog.d("++ ClinkUtils.checkPermissions");
        ArrayList<String> requestPermissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.READ_CALENDAR);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.WRITE_CALENDAR);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.READ_CONTACTS);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.READ_CALL_LOG);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.WRITE_CALL_LOG);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.READ_SMS);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.RECEIVE_SMS);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_WAP_PUSH)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.RECEIVE_WAP_PUSH);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_MMS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.RECEIVE_MMS);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return requestPermissions;
    }
}
