package app.common;

import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness and size checks of collections, maps and arrays: null counts as empty.
 */
public final class CollectionUtil {

    /** Set while a shared popup is on screen; cleared when it is dismissed. */
    public static boolean isPopupShowing = false;

    private CollectionUtil() {
    }

    /** Underlines the text, marking it as a link the user can tap. */
    public static CharSequence toDisplayText(String text) {
        if (text == null) {
            return "";
        }
        android.text.SpannableString span = new android.text.SpannableString(text);
        span.setSpan(new android.text.style.UnderlineSpan(), 0, text.length(), 0);
        return span;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /** The number of elements; 0 for null. */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** The number of entries; 0 for null. */
    public static int size(Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }

    /** The length; 0 for null. */
    public static int size(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * The four manual transfer broadcasts that TransferNotificationReceiver handles: upload finished
     * or paused, download finished or paused.
     */
    public static IntentFilter getTransferFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.skt.prod.cloud.ACTION_MANUAL_UPLOAD_FINISHED");
        filter.addAction("com.skt.prod.cloud.ACTION_MANUAL_UPLOAD_PAUSED");
        filter.addAction("com.skt.prod.cloud.ACTION_MANUAL_DOWNLOAD_FINISHED");
        filter.addAction("com.skt.prod.cloud.ACTION_MANUAL_DOWNLOAD_PAUSED");
        return filter;
    }

    /** Puts the fragment into the container, replacing whatever fragment it held. */
    public static void replaceFragment(FragmentActivity activity, Fragment fragment, int containerId) {
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }
    /** Marks a value as deliberately unused; does nothing with it. */
    public static void ignore(Object value) {
    }
}
