/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message is flattened from its intent
 * extras into a string map, then handled under a partial wake lock, and its payload entry is
 * handed to the PushTokenManager held in WebHelper.cache. A new token asks that same manager to
 * refresh registration. All callers share one static wake lock, and it is released in a finally
 * block so the device may sleep again even when handling returns early or throws.
 */
package com.skt.prod.lib.push.gcm;

import android.content.Context;
import android.os.Bundle;

import androidx.collection.ArrayMap;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.base.AppContext;
import app.push.token.PushTokenManager;
import app.push.client.PushClient;
import app.web.cookie.WebHelper;

import app.util2.TagLogger;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {

    public static TagLogger logger = TagLogger.get(FCMService.class.getSimpleName());

    /**
     * Stays null until the first acquireWakeLock call creates it, and is reused by every later
     * call.
     */
    public static PowerManager.WakeLock wakeLock;
    /**
     * WAKE_LOCK 기능 설정
     */
    public static synchronized void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager =  (PowerManager) AppContext.context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, FCMService.class.getSimpleName());
        }
        // Acquired with no timeout, so each acquire must be paired with releaseWakeLock. The
        // isHeld check there skips the release when nothing is held.
        wakeLock.acquire();
    }
    /**
     * WAKE_LOCK 기능 해제
     */
    public static synchronized void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Bundle extras = message.toIntent().getExtras();
        String from = extras.getString("from");
        // 메시지의 data 맵을 처음 한 번만 만든다 (예약된 키 제외)
        Map<String, String> data;
        {
            // Only String-valued extras are copied. For example, payload=abc is kept, while from
            // or any gcm.-prefixed key is dropped.
            ArrayMap<String, String> dataMap = new ArrayMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    String stringValue = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        dataMap.put(key, stringValue);
                    }
                }
            }
            data = dataMap;
        }
        try {
            acquireWakeLock();
            // In safe mode the message is discarded, but the finally block still releases the wake
            // lock.
            if (getPackageManager().isSafeMode())
                return;

            handleMessageData(from, data);
        } finally {
            releaseWakeLock();
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        ((PushTokenManager) WebHelper.cache).refreshRegistration();
    }

    public void handleMessageData(String from, Map<String, String> data) {
        // Logs and drops the message without touching the token manager.
        if (data == null) {
            if (logger.isErrorEnabled()) {
                logger.error("bundle is null");
            }
            return;
        }

        String payload = "";
        String collapseKey = "";
        try {
            payload = data.get("payload");
            collapseKey = data.get("collapse_key");
        } catch (Exception ignore) {
        }

        if (logger.isDebugEnabled()) {
            logger.debug("payload[" + payload + "] from[" + from + "] collapseKey[" + collapseKey + "]");
        }

        ((PushTokenManager) WebHelper.cache).handlePushMessage(payload);
    }
}
