package maps.fragment.internal;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Moves the map's own saved values between a fragment's bundles; they are kept in a sub-bundle
 * ("map_state") so the fragment's other entries are left alone.
 */
public final class BundleUtil {

    private static final String STATE_KEY = "map_state";
    private static final String[] KEYS = {"MapOptions", "camera", "position"};

    private BundleUtil() {
    }

    public static void copy(Bundle from, Bundle to) {
        if (from == null || to == null) return;
        for (String key : KEYS) {
            Parcelable value = getParcelable(from, key);
            if (value != null) {
                putParcelable(to, key, value);
            }
        }
    }

    public static Parcelable getParcelable(Bundle bundle, String key) {
        ClassLoader loader = BundleUtil.class.getClassLoader();
        bundle.setClassLoader(loader);
        Bundle state = bundle.getBundle(STATE_KEY);
        if (state == null) return null;
        state.setClassLoader(loader);
        return state.getParcelable(key);
    }

    public static void putParcelable(Bundle bundle, String key, Parcelable value) {
        ClassLoader loader = BundleUtil.class.getClassLoader();
        bundle.setClassLoader(loader);
        Bundle state = bundle.getBundle(STATE_KEY);
        if (state == null) {
            state = new Bundle();
        }
        state.setClassLoader(loader);
        state.putParcelable(key, value);
        bundle.putBundle(STATE_KEY, state);
    }
}
