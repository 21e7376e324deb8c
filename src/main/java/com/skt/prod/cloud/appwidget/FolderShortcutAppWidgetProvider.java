/*
 * Drives a home-screen folder shortcut widget. Each update reads the metadata stored for a widget
 * id in AppWidgetStore and builds a RemoteViews. A tap on the view opens ExternalActivity, which
 * wraps a HomeGMActivity folder intent, and the icon is chosen from the folder's sharing state and
 * permission. onUpdate turns a null id array into every id registered for this provider. onDeleted
 * drops the stored entry of each deleted widget, and the other lifecycle callbacks do nothing.
 */
package com.skt.prod.cloud.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.ExternalActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.application.CloudApplication;

import app.widget.AppWidgetStore;
import app.content.model.SharedUser;
import app.startup.BaseCloudApplication;
import app.base.AppContext;

public class FolderShortcutAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        if (appWidgetIds != null) {
            // Each removed id's entry is dropped so the store keeps no metadata for widgets that
            // no longer exist.
            for (int appWidgetId : appWidgetIds) {
                AppWidgetStore cp = AppWidgetStore.getInstance();
                cp.remove(appWidgetId);
            }
        }
    }

    @Override
    public void onEnabled(Context context) { }

    @Override
    public void onDisabled(Context context) { }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) { }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) { }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null array means every instance of this provider must be refreshed, so the ids are
        // fetched from the system. The updates themselves still go through the manager that was
        // passed in.
        if (appWidgetIds == null) {
            // 시스템에 등록된 모든 위젯에 대한 업데이트 처리
            ComponentName componentName = new ComponentName(context, FolderShortcutAppWidgetProvider.class);
            AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
            int[] appWidgetIds2 = appWidgetManager2.getAppWidgetIds(componentName);

            for (int anAppWidgetIds2 : appWidgetIds2) {
                updateWidget(context, appWidgetManager, anAppWidgetIds2);
            }
        } else {
            for (int anAppWidgetIds : appWidgetIds) {
                updateWidget(context, appWidgetManager, anAppWidgetIds);
            }
        }
    }

    /**
     * Rebuilds the whole view for one widget on each call. A widget with no stored SharedUser
     * still gets a tap target with empty folder extras, the plain folder icon and a blank name.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // 위젯의 layout xml 을 setting 한다.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_folder_shortcut);

        // widget meta data 조회
        AppWidgetStore cp = AppWidgetStore.getInstance();
        // Null when nothing was saved for this widget id or onDeleted has already removed it.
        SharedUser user = cp.get(widgetId, SharedUser.class);

        // 위젯에 Content 가 있으면, 폴더 Extra 가 포함된 Intent 생성한다.
        Bundle extras = new Bundle();
        if (user != null) {
            HomeGMActivity.putFolderExtras(extras, user.id, user.sharedId, user.name, false);
        }
        // The folder to open comes only from the stored metadata; with no user the extras bundle
        // stays empty.
        Intent homeGMActivityIntent = HomeGMActivity.createTargetIntent((BaseCloudApplication) AppContext.application, HomeGMActivity.TargetActivity.FOLDER, extras);

        // The request code below is derived from the widget id. With one shared request code and
        // equal intents, FLAG_UPDATE_CURRENT would let one widget's PendingIntent overwrite
        // another's extras.
        Intent externalActivityIntent = ExternalActivity.createIntent(CloudApplication.getInstance(), homeGMActivityIntent, 0);
        // 위젯마다 다른 requestCode 를 만든다.
        int externalRequestCode = (int) Math.pow(10.0, String.valueOf(R.id.folder_shortcut_root).length()) * widgetId + 2131231034;

        // 위젯 클릭시, 위에서 생성한 externalActivityIntent 수행하도록 PendingIntent 설정
        remoteViews.setOnClickPendingIntent(R.id.folder_shortcut_root, PendingIntent.getActivity(context, externalRequestCode, externalActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // 위젯 meta data 조회하여, 위젯 리소스 설정한다.
        if (user == null) {
            remoteViews.setInt(R.id.folder_shortcut_image, "setImageResource", R.drawable.widget_icon_folder);
            remoteViews.setTextViewText(R.id.folder_shortcut_name, "");
        } else {
            // Only a shared folder gets a badge: permission 2 shows the read badge, 1 the write
            // badge, and any other value falls back to the plain folder icon, as an unshared
            // folder does.
            if (user.shared) {
                if (user.permission == 2) {
                    remoteViews.setInt(R.id.folder_shortcut_image, "setImageResource", R.drawable.widget_badge_read);
                } else if (user.permission == 1) {
                    remoteViews.setInt(R.id.folder_shortcut_image, "setImageResource", R.drawable.widget_badge_write);
                } else {
                    remoteViews.setInt(R.id.folder_shortcut_image, "setImageResource", R.drawable.widget_icon_folder);
                }
            } else {
                remoteViews.setInt(R.id.folder_shortcut_image, "setImageResource", R.drawable.widget_icon_folder);
            }
            remoteViews.setTextViewText(R.id.folder_shortcut_name, user.name);
        }

        // An exception from the widget manager is swallowed, so one failing id does not stop
        // onUpdate's loop from updating the remaining ids.
        try {
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        } catch (Exception e) {
        }
    }
}
