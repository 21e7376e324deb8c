package shared.util.text.builder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.base.AppContext;
import app.cache.di.CloudNotificationManager;
import app.util2.Logger;
import com.skt.prod.cloud.activities.main.ExternalActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import e.a.a.b.a.support.BroadcastManager;

/**
 * Small shared helpers: message and key building, the app's dimension resources in pixels,
 * a linear interpolation, local broadcasts and event notification intents.
 */
public final class FloatMath {

    private FloatMath() {
    }

    // region text building

    /** A builder that starts with the given parts, in order. */
    public static StringBuilder builder(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }

    /** A builder that starts with this text. */
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }

    /** A builder that starts with this text. */
    public static StringBuilder startMessage(String start) {
        return newBuilder(start);
    }

    /** A builder that starts with this text. */
    public static StringBuilder prefix(String start) {
        return newBuilder(start);
    }

    /** A builder that starts with the first text followed by the second. */
    public static StringBuilder begin(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    /** The parts written one after another. */
    public static String concat(Object... parts) {
        return builder(parts).toString();
    }

    /** The text that is already built followed by the other parts. */
    public static String join(CharSequence first, Object... parts) {
        StringBuilder builder = new StringBuilder().append(first);
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /** A key made of the prefix and the index, e.g. "f3". */
    public static String makeKey(String prefix, int index) {
        return prefix + index;
    }

    /** Writes an error: the message followed by the subject it concerns. */
    public static void logError(String message, Object subject, String filter) {
        Logger.error(filter, message + subject);
    }

    // endregion

    // region dimensions

    /** The dimension resource, in pixels. */
    public static float dimension(int dimenId) {
        return AppContext.getInstance().getResources().getDimension(dimenId);
    }

    /** The dimension resource as a whole pixel size. */
    public static int getDimensionPixelSize(int dimenId) {
        return AppContext.getInstance().getResources().getDimensionPixelSize(dimenId);
    }

    /** The dimension resource as a whole pixel size. */
    public static int dimenToPx(int dimenId) {
        return getDimensionPixelSize(dimenId);
    }

    /** The dimension resource as a whole pixel size. */
    public static int toPixels(int dimenId) {
        return getDimensionPixelSize(dimenId);
    }

    /** The dimension resource as a whole pixel size. */
    public static int getDimenPx(int dimenId) {
        return getDimensionPixelSize(dimenId);
    }

    // endregion

    /** The value between start (at fraction 0) and end (at fraction one). */
    public static float interpolate(float one, float fraction, float end, float start) {
        return (one - fraction) * start + fraction * end;
    }

    /** Sends a local broadcast with this action. */
    public static void sendBroadcast(String action, BroadcastManager manager) {
        manager.sendBroadcast(new Intent(action));
    }

    /**
     * The pending intent of an event notification that opens this screen of the home activity,
     * through ExternalActivity under the notification id, with the event's callback extras.
     */
    public static PendingIntent createNotificationIntent(Context context, HomeGMActivity.TargetActivity target, Bundle extras,
            Context externalContext, int notificationId, CloudNotificationManager manager, String callbackDomain, String callbackUrl) {
        Intent intent = HomeGMActivity.createTargetIntent(context, target, extras);
        return manager.createEventIntent(ExternalActivity.createIntent(externalContext, intent, notificationId), callbackDomain, callbackUrl);
    }
}
