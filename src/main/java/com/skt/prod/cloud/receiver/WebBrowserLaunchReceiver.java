/*
 * Opens a URL carried in a broadcast extra with an ACTION_VIEW intent, starting the activity from
 * the application context.
 */
package com.skt.prod.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.skt.prod.cloud.application.CloudApplication;

import app.util2.ValidatorUtil;

import support.intent.IntentUtils;

public class WebBrowserLaunchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String urlString = intent.getStringExtra("com.skt.prod.cloudextra_url");
            // A null intent or a null or empty URL extra leaves the broadcast ignored.
            if (!ValidatorUtil.isEmpty(urlString)) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(urlString));
                // The URL is opened only when IntentUtils.canResolve accepts the intent; otherwise
                // it is dropped.
                if (IntentUtils.canResolve(browserIntent)) {
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than from an activity.
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CloudApplication.getInstance().startActivity(browserIntent);
                }
            }
        }
    }
}
