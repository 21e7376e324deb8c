/*
 * Handles SMS delivery intents passed on by a wakeful broadcast receiver and writes each message
 * into the system SMS store, but only while this app is the default SMS app and holds the SMS
 * permissions. handleSmsReceived turns the intent into PDUs and passes them to insertReceivedSms.
 * That method sends class 0 messages to an activity, updates an inbox row for replace-type
 * messages and inserts the rest through insertNewSms. buildSmsValues supplies the shared columns
 * and normalizeBody cleans the text.
 */
package com.skt.prod.cloud.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.skt.prod.cloud.R;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import com.cysanix.clink.api.defaultsms.kitkat.message.packages.message.mms.Contact;

import app.util2.Logger;
import app.permission2.PermissionManager;
import app.util.CloudUtils;
import app.util.PermissionUtil;
import app.util.Utilities;
import app.web.cookie.WebHelper;

import java.util.GregorianCalendar;

/**
 * Stores incoming SMS messages into the inbox on the service's worker thread.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SmsReceiverService extends IntentService {

    /**
     * Column order matters: index 0 is _ID, which the replace path reads with getLong(0).
     */
    public static final String[] SMS_PROJECTION = new String[]{Telephony.Sms._ID,
            Telephony.Sms.ADDRESS, Telephony.Sms.PROTOCOL};

    public SmsReceiverService() {
        super("SmsReceiverService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent returns before the try, so completeWakefulIntent is not called for it.
        if (intent == null) {
            return;
        }

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("SmsReceiverService", "[onHandleIntent] intent: " + intent);
        }

        intent.getIntExtra("result", 0);

        try {
            // Without default-app status or permissions nothing is stored, but the finally block
            // still releases the receiver's wake lock, even when handling throws.
            if (Utilities.isDefaultSmsApp() && PermissionUtil.hasPermissions(PermissionManager.Permission.SMS.manifestPermissions)) {
                // Handle the SMS Service
                handleSmsReceived(intent);
            }
        } finally {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Handle receiving a SMS message from the radio. Inserts the message into the content
     * provider and reports a failure to insert it.
     *
     * @param intent the received SMS intent
     */
    public final void handleSmsReceived(Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        String format = intent.getStringExtra("format");
        // Defaults to 0 when the extra is missing, and is stored as ERROR_CODE on the row.
        int error = intent.getIntExtra("errorCode", 0);

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("SmsReceiverService", "[handleSmsReceived] format: " + format + ", error: " + error);
        }

        // Any exception from storing is logged and reported instead of propagating, including the
        // one an empty PDU array raises at sms[0].
        try {
            // Save received SMS to inbox
            insertReceivedSms(this, messages, error, format);
            SmsMessage sms = messages[0];
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("SmsReceiverService", "[handleSmsReceived]", e);
            }
            ((TDebugLogManager) WebHelper.listener).requestReportDebugLog("SMS", "failed to insert message.", e);
        }
    }

    public final Uri insertReceivedSms(Context context, SmsMessage[] sms, int error, String format) {
        // Only the first part decides class 0 and replace handling, so callers need at least one
        // PDU.
        SmsMessage sms0 = sms[0];

        // Class 0 messages go to an activity with their PDU and format, are never stored, and null
        // is returned.
        if (sms0.getMessageClass() == SmsMessage.MessageClass.CLASS_0) {
            Intent intent = new Intent(".com.android.mms.ui.ClassZeroActivity")
                    .putExtra("pdu", sms0.getPdu())
                    .putExtra("format", format)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);
            return null;
        }

        // Store the received SMS into the inbox
        // Replace Existing message
        if (sms0.isReplace()) {
            // Columns come from the first part. After the loop lastMessage is the final part,
            // whose address and protocol select the row.
            SmsMessage lastMessage = sms[0];
            ContentValues values = buildSmsValues(lastMessage);
            values.put(Telephony.Sms.ERROR_CODE, error);
            int pduCount = sms.length;
            if (pduCount == 1) {
                // There is only one part, so grab the body directly.
                values.put(Telephony.Sms.BODY, normalizeBody(lastMessage.getDisplayMessageBody()));
            } else {
                // Build up the body from the parts.
                StringBuilder sb = new StringBuilder();
                // Parts are joined in order and a part that throws is skipped. For example, parts
                // "Hel", a failing one and "lo" give "Hello".
                for (int i = 0; i < pduCount; i++) {
                    lastMessage = sms[i];
                    try {
                        sb.append(lastMessage.getDisplayMessageBody());
                    } catch (Exception e) {
                        // Ignore
                    }
                }
                values.put(Telephony.Sms.BODY, normalizeBody(sb.toString()));
            }

            ContentResolver mContentResolver = context.getContentResolver();
            String mAddress = lastMessage.getOriginatingAddress();
            final String where = Telephony.Sms.ADDRESS + " = ? AND " + Telephony.Sms.PROTOCOL + " = ?";
            String[] selectionArgs;
            // Matches on the sender address and on the protocol identifier as a decimal string.
            selectionArgs = new String[]{mAddress, Integer.toString(lastMessage.getProtocolIdentifier())};

            Cursor cursor = CloudUtils.safeQuery(context, mContentResolver, Telephony.Sms.Inbox.CONTENT_URI, SMS_PROJECTION, where, selectionArgs, null);

            // Update the first matching message in place.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        long messageId = cursor.getLong(0);
                        Uri messageUri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, messageId);
                        // Updates the first row found and returns its id under the general SMS
                        // content URI, not the inbox one.
                        CloudUtils.safeUpdate(context, mContentResolver, messageUri, values, null, null);
                        return messageUri;
                    }
                } finally {
                    // Closed on both the update path and the no-match path.
                    cursor.close();
                }
            }
            // With no cursor or no matching row, the message is inserted as new.
            return insertNewSms(context, sms, error);
        }

        return insertNewSms(context, sms, error);
    }

    /**
     * null becomes an empty string, and each form feed becomes a newline, so "a\fb" becomes
     * "a\nb".
     */
    public static String normalizeBody(String body) {
        if (body == null) {
            return "";
        }

        //Replace all formfeed characters with newline
        return body.replace('\f', '\n');
    }

    public final Uri insertNewSms(Context context, SmsMessage[] sms, int error) {
        SmsMessage sms0 = sms[0];
        SmsMessage lastMessage = null;
        ContentValues values = buildSmsValues(sms0);
        values.put(Telephony.Sms.ERROR_CODE, error);

        int pduCount = sms.length;
        if (pduCount == 1) {
            // There is only one part, so grab the body directly.
            values.put(Telephony.Sms.BODY, normalizeBody(sms0.getDisplayMessageBody()));
        } else {
            // Build up the body from the parts.
            StringBuilder sb = new StringBuilder();
            // Unlike the replace path, parts whose raw body is null are skipped before the display
            // body is read.
            for (int i = 0; i < pduCount; i++) {
                lastMessage = sms[i];

                if (lastMessage.getMessageBody() != null) {
                    try {
                        sb.append(lastMessage.getDisplayMessageBody());
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            }
            values.put(Telephony.Sms.BODY, normalizeBody(sb.toString()));
        }

        // Make sure we've got a thread id.
        Long threadId = values.getAsLong(Telephony.Sms.THREAD_ID);
        String address = values.getAsString(Telephony.Sms.ADDRESS);

        // The cached contact's number replaces address only for the thread lookup; the stored
        // ADDRESS keeps the sender number.
        if (!TextUtils.isEmpty(address)) {
            // Use the cached contact's number when one exists.
            Contact cacheContact = Contact.cache.get(address, false, true);
            if (cacheContact != null) {
                address = cacheContact.number;
            }
        } else {
            // An empty sender gets the localized unknown-sender text, which is stored as ADDRESS
            // and used for the thread lookup.
            address = getString(R.string.common_unknown_sender_and);
            values.put(Telephony.Sms.ADDRESS, address);
        }
        // buildSmsValues never sets THREAD_ID, so this runs unless address is null.
        if (((threadId == null) || (threadId == 0)) && (address != null)) {
            // Finds or creates the conversation for this address and stores its id on the row.
            threadId = Telephony.Threads.getOrCreateThreadId(context, address);
            values.put(Telephony.Sms.THREAD_ID, threadId);
        }

        // The returned URI becomes the result of insertReceivedSms for non-replace messages.
        Uri insertedUri = CloudUtils.safeInsert(context, context.getContentResolver(), Telephony.Sms.Inbox.CONTENT_URI, values);
        // Empty hook; the broadcast below announces the change.
        onDatasetChanged();
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("SmsReceiverService", "notifyDatasetChanged");
        }
        // Sent after every insert, whatever the insert returned.
        context.sendBroadcast(new Intent("com.android.mms.intent.action.ACTION_NOTIFY_DATASET_CHANGED"));
        return insertedUri;
    }

    public final void onDatasetChanged() {
    }

    public final ContentValues buildSmsValues(SmsMessage sms) {
        ContentValues values = new ContentValues();
        // Uses the display address, while the replace lookup matches getOriginatingAddress.
        values.put(Telephony.Sms.ADDRESS, sms.getDisplayOriginatingAddress());

        // Use the message timestamp when the device clock is earlier than this date.
        final String SMS_RECEIVED_SINCE_DATE = "2011-09-18";
        // The month comes from characters 5 and 6 and is reduced by one, because GregorianCalendar
        // months start at zero.
        final GregorianCalendar minDate = new GregorianCalendar(
                Integer.parseInt(SMS_RECEIVED_SINCE_DATE.substring(0, 4)),
                Integer.parseInt(SMS_RECEIVED_SINCE_DATE.substring(5, 7)) - 1,
                Integer.parseInt(SMS_RECEIVED_SINCE_DATE.substring(8, 10))
        );
        final GregorianCalendar currentDate = new GregorianCalendar();
        long currentTimeMillis = System.currentTimeMillis();
        currentDate.setTimeInMillis(currentTimeMillis);
        // DATE is normally the device time, but when the device clock is before the fixed date the
        // message's own timestamp is used. DATE_SENT is always the message timestamp.
        values.put(Telephony.Sms.DATE, currentDate.before(minDate) ? sms.getTimestampMillis() : currentTimeMillis);
        values.put(Telephony.Sms.DATE_SENT, sms.getTimestampMillis());
        values.put(Telephony.Sms.PROTOCOL, sms.getProtocolIdentifier());
        // New rows start unread and unseen.
        values.put(Telephony.Sms.READ, 0);
        values.put(Telephony.Sms.SEEN, 0);
        // SUBJECT is written only when the pseudo-subject is non-empty.
        if (sms.getPseudoSubject().length() > 0) {
            values.put(Telephony.Sms.SUBJECT, sms.getPseudoSubject());
        }
        // Stored as 1 or 0.
        values.put(Telephony.Sms.REPLY_PATH_PRESENT, sms.isReplyPathPresent() ? 1 : 0);
        values.put(Telephony.Sms.SERVICE_CENTER, sms.getServiceCenterAddress());

        return values;
    }
}
