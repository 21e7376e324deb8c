/*
 * Turns widget broadcasts into Messages for the singleton ClubWidgetManager's handler, which does
 * the actual work. Each subclass supplies getWidgetType(), which is sent as arg1 so the handler
 * can tell widget kinds apart. Custom actions are acted on only while at least one instance of the
 * subclass is placed. Enable, disable, restore and option changes do nothing here.
 */
package e.a.a.a.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import app.club.ClubWidgetManager;

/**
 * 클럽 위젯들을 위한 부모 Provider
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {

    // ================================================================================
    // Construction
    // ================================================================================

    public BaseWidgetProvider() {
        getClass().getSimpleName();
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
        int appWidgetId, Bundle newOptions) {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Skipped when the system passes no id array; otherwise the deleted ids go to the handler
        // as message 6's obj.
        if (appWidgetIds != null) {
            Message.obtain(ClubWidgetManager.getInstance().handler, 6, appWidgetIds).sendToTarget();
        }
    }

    public abstract int getWidgetType();

    /**
     * 위젯을 삭제할때도 호출이되므로 위젯이 존재하나 않하나 확인 후 존재할경우에만 처리되도록 한다.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first so AppWidgetProvider dispatches the standard update, delete and option
        // broadcasts to the callbacks here, regardless of the instance check below.
        super.onReceive(context, intent);

        String action = intent.getAction();
        // Counted per concrete subclass via getClass(), so one widget kind's broadcasts are
        // ignored when only another kind is placed.
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
        boolean hasInstances = (appWidgetIds != null && appWidgetIds.length > 0);
        if (hasInstances) {
            if ("com.skt.prod.cloud.ACTION_APPWIDGET_CLUB_WIDGET_PREVIOUS_CLUB_IMAGE".equals(action)) {
                // A missing extra yields INVALID_APPWIDGET_ID, and then no message is sent.
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                    ClubWidgetManager mgr = ClubWidgetManager.getInstance();
                    // arg1 carries the widget type and arg2 the widget id; the NEXT branch below
                    // sends the same shape with what 1.
                    Message.obtain(mgr.handler, 0, getWidgetType(), appWidgetId).sendToTarget();
                }
            } else if ("com.skt.prod.cloud.ACTION_APPWIDGET_CLUB_WIDGET_NEXT_CLUB_IMAGE".equals(action)) {
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                    ClubWidgetManager mgr = ClubWidgetManager.getInstance();
                    Message.obtain(mgr.handler, 1, getWidgetType(), appWidgetId).sendToTarget();
                }
            }
            else if ("com.skt.prod.cloud.ACTION_APPWIDGET_CLUB_MANUAL_REFRESH".equals(action)) {

                ClubWidgetManager mgr = ClubWidgetManager.getInstance();
                // Drops any queued message 2 before posting 4, so a pending 2 cannot run after
                // this manual refresh.
                mgr.handler.removeMessages(2);
                mgr.handler.sendEmptyMessage(4);

            } else if ("com.skt.prod.cloud.ACTION_CLUB_CHANGED".equals(action)) {

                ClubWidgetManager.getInstance().requestRefresh();
            } else if ("com.skt.prod.cloud.REFRESH_USER_AUTH_STATE".equals(action)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Passes null ids, so the message built in onUpdate carries a null obj instead of
                // a list of widget ids.
                onUpdate(context, appWidgetManager, null);
            }
        }
    }


    // ================================================================================
    // 업데이트 등 메시지 받음
    // ================================================================================

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ClubWidgetManager mgr = ClubWidgetManager.getInstance();
        // arg2 is always 0; obj is the id array, or null when reached from the auth-state action.
        Message.obtain(mgr.handler, 5, getWidgetType(), 0, appWidgetIds).sendToTarget();
    }

}
