/*
 * Configures a folder shortcut home-screen widget by reusing the file picker to browse folders.
 * onCreate first requires a signed-in user, then reads the widget id from the launch extras, and
 * closes the screen if either is missing. readIntentExtras fixes the picker so it starts at the
 * root folder and shows shared folders, and tapping an item opens it as a folder. When a folder is
 * chosen, its identity is stored under the widget id and returned as the result. Then an update
 * broadcast for that one widget is sent to the provider and the screen closes.
 */
package com.skt.prod.cloud.activities.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.appwidget.FolderShortcutAppWidgetProvider;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.content.model.SharedUser;
import app.di.activities.AppComponent;
import app.startup.BaseCloudApplication;
import app.util.Utilities;
import app.widget.AppWidgetStore;
import app.base.AppContext;

public class FolderShortcutConfigureActivity extends FilePickerActivity {

    /**
     * Holds INVALID_APPWIDGET_ID until the launch extras supply a real id. It is the key for the
     * stored folder and is sent in both the result and the update broadcast.
     */
    public int appWidgetId;

    public AuthManager userSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userSession = ((AppComponent) ((BaseCloudApplication) AppContext.context).getPreferences()).authStateProvider.get();
        // Without a user number the app is launched and the screen closes before any widget id is
        // read.
        if (!((CloudAuthManager) userSession).hasUserNo()) {
            Utilities.launchApp();
            finish();
            return;
        }

        // Set before reading the extras, so a missing bundle or missing key both leave INVALID,
        // and the check below then finishes the screen.
        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    @Override
    public boolean accept(FileData file) {
        return false;
    }

    @Override
    public void readIntentExtras(Intent intent) {
        // The incoming intent is ignored and the picker settings are fixed. Browsing starts at the
        // root folder id kept in preferences.
        this.targetSource = 1;
        this.pickerMode = 1;
        this.showSharedFolder = true;
        this.operationSourceParentFolderId = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getRootFolderId();
        this.operationSourceType = 1;
        this.blockingOnReadOnly = false;
    }

    @Override
    public void onFileAction(FileData file) {
        this.openFolder(file);
    }

    @Override
    public void onFileChosen(FileData file) {
        // A null file skips storing and setResult, so the result stays at the Activity default of
        // RESULT_CANCELED. The update broadcast still goes out and the screen still finishes.
        if (file != null) {
            SharedUser sharedUser = new SharedUser();
            sharedUser.id = file.folderId;
            sharedUser.sharedId = file.shareFolderId;
            sharedUser.name = file.fileName;
            sharedUser.shared = file.sharedYn;
            sharedUser.permission = file.sharePermission;

            // The widget id is the store key, so choosing again for the same widget replaces its
            // folder.
            AppWidgetStore.getInstance().put(appWidgetId, sharedUser, SharedUser.class);

            Intent intent = new Intent();
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, intent);
        }

        // Update Widget
        Intent intent = new Intent(this, FolderShortcutAppWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // EXTRA_APPWIDGET_IDS takes an int array, and a single element limits the update to this
        // widget.
        int ids[] = new int[1];
        ids[0] = appWidgetId;
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);

        finish();
    }
}
