package app.device;

import app.prefs.BasePrefs;

/**
 * A named store of string values by key, kept in the app's preferences.
 */
public class KeyValueStore extends BasePrefs {

    public KeyValueStore(String name) {
        super(name);
    }

    /** Stores the value's string form; a null value removes the key. */
    public void put(String key, Object value) {
        putString(key, value == null ? null : value.toString());
    }

    public String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }
}
