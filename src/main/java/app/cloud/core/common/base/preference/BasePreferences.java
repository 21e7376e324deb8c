package app.cloud.core.common.base.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import app.base.AppContext;

/**
 * Key/value store of the application's settings, kept in one SharedPreferences file. put writes
 * in the background (apply), commit writes at once; putAll writes a batch in one edit.
 */
public class BasePreferences {
    public static final String PREFERENCES_NAME = "cloud_preferences";

    public final SharedPreferences preferences;

    public BasePreferences() {
        this(AppContext.getInstance());
    }

    public BasePreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void put(String key, String value) {
        putValue(preferences.edit(), key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean commit(String key, String value) {
        return putValue(preferences.edit(), key, value).commit();
    }

    public boolean commit(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public boolean commit(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }

    public boolean commit(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    /** Writes every pair in one edit; a null value removes its key. */
    public void putAll(List<Pair<String, Object>> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Pair<String, Object> pair : values) {
            putValue(editor, pair.first, pair.second);
        }
        editor.apply();
    }

    /** Key/value pairs that clear() keeps; none here, a subclass names its own. */
    public ArrayList<Pair<String, Object>> getPreservedValues() {
        return new ArrayList<>();
    }

    /** Removes every value except those getPreservedValues() names, in one commit. */
    public void clear() {
        List<Pair<String, Object>> preserved = getPreservedValues();
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (Pair<String, Object> pair : preserved) {
            putValue(editor, pair.first, pair.second);
        }
        editor.commit();
    }

    private static SharedPreferences.Editor putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        return editor;
    }
}
