package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.base.AppContext;

/**
 * A named SharedPreferences file of the app, opened on first use through the running
 * application. Subclasses give the file name and add typed accessors.
 */
public abstract class BasePrefs {

    public final String name;
    private SharedPreferences preferences;

    protected BasePrefs(String name) {
        this.name = name;
    }

    public synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = AppContext.instance.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    /** A null value removes the key. */
    public void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putBoolean(key, value);
        }
        editor.apply();
    }

    /** A null value removes the key. */
    public void putInt(String key, Integer value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putInt(key, value);
        }
        editor.apply();
    }

    /** A null value removes the key. */
    public void putLong(String key, Long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putLong(key, value);
        }
        editor.apply();
    }

    /** A null value removes the key. */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    public void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public void clear() {
        getPreferences().edit().clear().apply();
    }
}
