/*
 * Stores the backup directory in a private SharedPreferences file and hands out one shared
 * instance. Until setBackupDirectory stores another path, the directory defaults to a "clink"
 * folder under the app's internal files directory.
 */
package com.cysanix.clink.api.internal.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class ClinkPreferences {
    private final static String PREFS_NAME = "com.cysanix.clink.api.shared.prefs";

    private final static String PREFS_KEY_BACKUP_DIR = "com.cysanix.clink.api.shared.prefs.backup.dir";
    public SharedPreferences preferences;
    public Context context;

    public static ClinkPreferences instance;

    public ClinkPreferences(Context context) {
        this.context = context;
        this.preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null for a null context. Otherwise the first call's context is kept, and later calls
     * return that same instance whatever context they pass.
     */
    public static ClinkPreferences getInstance(Context context) {
        if (context == null) {
            return null;
        }

        synchronized (ClinkPreferences.class) {
            if (instance == null) {
                instance = new ClinkPreferences(context);
            }
        }

        return instance;
    }

    public String getBackupDirectory() {
        final String backupDir = context.getFilesDir().getAbsolutePath() + File.separator + "clink";
        return preferences.getString(PREFS_KEY_BACKUP_DIR, backupDir);
    }

    public void setBackupDirectory(String directory) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFS_KEY_BACKUP_DIR, directory);
        // commit() writes synchronously, so a getBackupDirectory call made after this returns sees
        // the new value.
        editor.commit();
    }

}
