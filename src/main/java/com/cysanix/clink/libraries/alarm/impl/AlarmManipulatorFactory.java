/*
 * Chooses an AlarmManipulator by probing three clock content providers in a fixed order. It
 * returns the subclass for the first provider whose query yields a cursor, or null if none does.
 * Nothing is cached, so each call queries again.
 */
package com.cysanix.clink.libraries.alarm.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.utils.MLog;

@SuppressWarnings("SpellCheckingInspection")
public final class AlarmManipulatorFactory {

    private static final String TAG = "AlarmManipulatorFactory";

    public static Uri resolveContentUri(Context context, String authUrl) {
        try {
            // Exceptions such as an unknown authority or a denied permission are logged and, like
            // a null cursor, mean the provider is treated as absent.
            Uri uri = Uri.parse(authUrl);
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.close();
                return uri;
            }
        } catch (Exception e) {
            MLog.e(TAG, e);
        }
        return null;
    }

    public static AlarmManipulator createInstance(Context context, ComponentOptions options) {
        // Order matters: a device exposing several providers gets the earliest match.
        Uri uri = resolveContentUri(context, "content://com.samsung.sec.android.clockpackage/alarm");
        if (uri != null) {
            return new SamsungAlarmManipulator(context, uri, options);
        }

        uri = resolveContentUri(context, "content://com.lge.clock.alarmclock.ALProvider/alarms");
        if (uri != null) {
            return new LgeAlarmManipulator(context, uri, options);
        }

        uri = resolveContentUri(context, "content://com.android.deskclock/alarm");
        if (uri != null) {
            return new DeskclockManipulator(context, uri, options);
        }

        return null;
    }
}
