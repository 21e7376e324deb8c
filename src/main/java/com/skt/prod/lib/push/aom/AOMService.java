/*
 * Handles AOM push broadcasts on a background job. AOMReceiver passes each intent to
 * enqueueService. The job thread then calls onHandleWork, which skips safe mode, and
 * handleBroadcastIntent picks a branch by action string. Each branch reads its extras and calls
 * PushTokenManager from WebHelper.cache or its aomManager. Unknown actions are dropped without a
 * log.
 */
package com.skt.prod.lib.push.aom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.service.ServiceType;
import app.push.token.PushConstants;
import app.push.token.PushTokenManager;
import app.util2.ValidatorUtil;
import app.web.cookie.WebHelper;

import app.util2.TagLogger;

import java.nio.charset.Charset;

import androidx.core.app.JobIntentService;

/**
 * Job service handling aom push intents
 */
public class AOMService extends JobIntentService {
    /**
     * Shared by all instances; debug and error output is built only when the level is enabled.
     */
    public static TagLogger log = TagLogger.get("AOMService");
    /**
     * Charset used to decode the byte[] message payload.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Enqueue push service
     *
     * @param context
     * @param intent
     *            Intent to send
     */
    public static void enqueueService(Context context, Intent intent) {
        // Points the intent at this class so the queued work is delivered here.
        intent.setClass(context, AOMService.class);

        // The job id comes from ServiceType.AOM_SERVICE and keeps this work separate from other
        // JobIntentService queues.
        JobIntentService.enqueueWork(context, AOMService.class, ServiceType.AOM_SERVICE.code, intent);
    }

    /**
     * Called on the job thread with one intent and returns nothing; all effects are calls on the
     * PushTokenManager held in WebHelper.cache.
     */
    public void handleBroadcastIntent(Intent broadcastIntent) {
        if (broadcastIntent == null) {
            if (log.isErrorEnabled())
                log.error("broadcastIntent is null");
            return;
        }

        String action = broadcastIntent.getAction();
        // Only null is rejected here; an empty action matches no branch and is ignored.
        if (action == null) {
            if (log.isErrorEnabled())
                log.error("broadcastIntent's action is null");
            return;
        }

        final String ACTION_REGISTRATION = "com.skt.aom.intent.receive.REGISTRATION";
        final String ACTION_RE_REGISTER = "com.skt.aom.intent.receive.RE_REGISTER";
        final String ACTION_MESSAGE = "com.skt.aom.intent.receive.MESSAGE";
        final String ACTION_SERVICE_AVAILABILITY = "com.skt.aom.intent.receive.SERVICE_AVAILABILITY";
        final String ACTION_SERVICE_AVAILABLE = "com.skt.aom.intent.receive.SERVICE_AVAILABLE";
        final String ACTION_SERVICE_UNAVAILABLE = "com.skt.aom.intent.receive.SERVICE_UNAVAILABLE";
        final String ACTION_STATUS_OF_SERVICE = "com.skt.aom.intent.receive.STATUS_OF_SERVICE";
        final String ACTION_STATUS_OF_MY_PUSH = "com.skt.aom.intent.receive.STATUS_OF_MY_PUSH";

        // Extras are read only when a bundle exists; without one the registration broadcast does
        // nothing.
        if (ACTION_REGISTRATION.equals(action)) {
            if (broadcastIntent.getExtras() != null) {
                byte[] token = null;
                String unregister = null;
                String error = null;
                String tokenValue = null;

                token = broadcastIntent.getByteArrayExtra("token");
                unregister = broadcastIntent.getStringExtra("unregister");
                error = broadcastIntent.getStringExtra("error");

                // Without a token byte array, tokenValue stays null and only the unregister or
                // error paths can act.
                if (token != null) {
                    try {
                        // hex-encode the token bytes
                        final char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
                        // Each byte becomes two upper-case hex digits, so a 32-byte token gives a
                        // 64-character string.
                        final char[] buf = new char[token.length * 2];
                        for (int i = 0; i < token.length; ++i) {
                            // Masking with 0xFF turns a negative byte into 0 to 255. For example
                            // 0xA7 gives X = 167: 167 >>> 4 = 10 gives 'A', and 167 & 0x0F = 7
                            // gives '7'. Without the mask, -1 >>> 4 would index far outside
                            // digits.
                            int X = token[i] & 0xFF;
                            buf[i * 2] = digits[X >>> 4];
                            buf[i * 2 + 1] = digits[X & 0x0F];
                        }
                        tokenValue = new String(buf);
                    } catch (Exception e) {
                        if (log.isErrorEnabled())
                            log.error("encode to base64 failed", e);
                    }
                }

                if (log.isDebugEnabled())
                    log.debug("handleRegistration() : " + "error[" + error + "]" + " ," + "unregister[" + unregister + "]" + " ," + "token[" + tokenValue + "]");

                // unregister wins over error, and error wins over a token, so a broadcast carrying
                // both a token and an error still marks the service unavailable.
                if (unregister != null) {
                    ((PushTokenManager)WebHelper.cache).aomManager.onServiceUnavailable();
                } else if (error != null) {
                    ((PushTokenManager)WebHelper.cache).aomManager.onServiceUnavailable();
                } else if (!ValidatorUtil.isEmpty(tokenValue)) {
                    if (log.isDebugEnabled())
                        log.debug("handleRegistration() : " + "token:" + tokenValue + "/size: " + tokenValue.length());
                    PushTokenManager tm = (PushTokenManager)WebHelper.cache;
                    // Sends the hex token as the first argument, an empty second token and false
                    // as the last argument.
                    tm.updateDeviceInfo(tokenValue, PushConstants.EMPTY, false);
                }
            }
        } else if (ACTION_RE_REGISTER.equals(action)) {
            ((PushTokenManager)WebHelper.cache).aomManager.reRegister();

        } else if (ACTION_MESSAGE.equals(action)) {
            // Without a bundle there is nothing to handle or acknowledge.
            if (broadcastIntent.getExtras() == null) {
                if (log.isErrorEnabled())
                    log.error("intent's bundle is null");
                return;
            }

            // Bundle getters return defaults for missing keys: '\0' for type, false for needAck
            // and 0 for transactionId.
            char type = broadcastIntent.getExtras().getChar("type");
            String message = null;
            boolean needAck = broadcastIntent.getExtras().getBoolean("needAck");
            int transactionId = broadcastIntent.getExtras().getInt("transactionId");

            byte[] byteMessage = broadcastIntent.getExtras().getByteArray("message");
            // message stays null when no payload is present and is passed on as null.
            if (byteMessage != null) {
                message = new String(byteMessage, UTF8);
            }

            if (log.isDebugEnabled()) {
                log.debug("type[" + type + "] message[" + message
                        + "] needAck[" + needAck + "] transactionId[" + transactionId + "]");
            }

            PushTokenManager tm = (PushTokenManager)WebHelper.cache;
            // The message is handled before any ack, so an exception here means no ack is sent.
            tm.handlePushMessage(message);

            // The ack echoes transactionId, which is 0 when the sender gave none.
            if (needAck)
                ((PushTokenManager)WebHelper.cache).aomManager.sendAck(transactionId);
        } else if (ACTION_SERVICE_AVAILABLE.equals(action)) {
            if (broadcastIntent.getExtras() != null) {
                // reason is only logged; handleServiceAvailable is called whatever it says.
                String reason = broadcastIntent.getStringExtra("reason");

                if (log.isDebugEnabled())
                    log.debug("handleServiceAvailable() : " + reason);

                ((PushTokenManager)WebHelper.cache).aomManager.handleServiceAvailable();
            }
        } else if (ACTION_SERVICE_UNAVAILABLE.equals(action)) {
            if (broadcastIntent.getExtras() != null) {
                // reason is only logged; the service is marked unavailable whatever it says.
                String reason = broadcastIntent.getStringExtra("reason");

                if (log.isDebugEnabled())
                    log.debug("handleServiceUnAvailable() : " + reason);

                ((PushTokenManager)WebHelper.cache).aomManager.onServiceUnavailable();
            }
        } else if (ACTION_SERVICE_AVAILABILITY.equals(action)) {
            if (broadcastIntent.getExtras() != null) {
                // A missing status reads as -1.
                int status = broadcastIntent.getIntExtra("status", -1);

                if (log.isDebugEnabled())
                    log.debug("handleServiceAvailability() : " + status);

                // Only status 1 confirms availability; -1 and any other value mark the service
                // unavailable.
                if (status == 1) {
                    ((PushTokenManager)WebHelper.cache).aomManager.onAvailabilityConfirmed();
                } else {
                    ((PushTokenManager)WebHelper.cache).aomManager.onServiceUnavailable();
                }
            }
        } else if (ACTION_STATUS_OF_SERVICE.equals(action)) {
            if (broadcastIntent.getExtras() != null) {
                int status = broadcastIntent.getIntExtra("status", -1);

                if (log.isDebugEnabled())
                    log.debug("handleStatusOfService() : " + status);

                // Status 1 starts re-registration; anything else, including a missing status,
                // marks the service unavailable.
                if (status == 1) {
                    ((PushTokenManager)WebHelper.cache).aomManager.reRegister();
                } else {
                    ((PushTokenManager)WebHelper.cache).aomManager.onServiceUnavailable();
                }
            }
        } else if (ACTION_STATUS_OF_MY_PUSH.equals(action)) {
            if (broadcastIntent.getExtras() != null) {
                int status = broadcastIntent.getIntExtra("status", -1);
                if (log.isDebugEnabled())
                    log.debug("handleStatusOfMyPush() : " + status);
                // Unlike the two status checks above, a missing status (-1) counts the same as 1
                // here.
                if (status == 1 || status == -1) {
                    ((PushTokenManager)WebHelper.cache).aomManager.onMyPushActive();
                } else {
                    ((PushTokenManager)WebHelper.cache).aomManager.onServiceUnavailable();
                }
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            ((PushTokenManager)WebHelper.cache).aomManager.handleServiceAvailable();
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // This broadcast is not limited to any one package, so the service is marked
            // unavailable only when isAomInstalled returns false.
            if (!((PushTokenManager)WebHelper.cache).aomManager.isAomInstalled()) {
                ((PushTokenManager)WebHelper.cache).aomManager.onServiceUnavailable();
            }
        }
    }

	/**
	 * Runs on the JobIntentService worker thread for each queued intent.
	 */
	@Override
    public void onHandleWork(Intent intent) {
        // ignore service disabled cause of 'safe mode'
        PackageManager pm = getPackageManager();
        // Safe mode is checked again at run time because it is read when the job runs, which can
        // be later than when it was queued.
        if(pm.isSafeMode()) {
            return;
        }
        handleBroadcastIntent(intent);
    }
}
