/*
 * Shows a full-screen spinner while the signed-in session is reset, then routes to the home
 * screen. launch can be called from any context. onCreate builds the view and runs
 * CloudAuthManager.reset on a background task. When the task completes, home is opened with RESET
 * or FINISH depending on the launch manager's task state. The spinner animates only while the
 * window is attached, and back presses are ignored so the user cannot leave mid-reset.
 */
package com.skt.prod.cloud.activities.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.imageview.ImageRotateView;
import com.skt.prod.cloud.application.CloudApplication;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.base.activity.BaseActivity;
import app.cloud.launch.CloudLaunchManager;
import app.di.activities.AppComponent;
import app.util.Utilities;
import e.a.a.b.a.support.ExecutableTask;

public class ResetProgressActivity extends BaseActivity {

    /**
     * The intent is built from the application context and flagged NEW_TASK, so the caller does
     * not need to be an Activity.
     */
    public static void launch(Context activity) {
        Intent intent = new Intent(CloudApplication.getInstance().getApplicationContext(), ResetProgressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public ImageRotateView progressView;
    public AuthManager userSession;

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // progressView is found in onCreate, which runs before the window attaches, so it is set
        // by this point.
        progressView.startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        progressView.stopAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilities.enableTransparentStatusBar(this);

        userSession = ((AppComponent) CloudApplication.getInstance().getPreferences()).authStateProvider.get();

        setContentView(R.layout.reset_progress_layout);

        progressView = (ImageRotateView) findViewById(R.id.irv_progress_dialog);

        // The reset runs off the main thread, and routing happens in onPostExecute only after
        // reset returns.
        new ExecutableTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                ((CloudAuthManager) userSession).reset();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {

                // Task state 0 (foreground) opens home with RESET; any other value uses FINISH.
                if (CloudLaunchManager.instance.getTaskState() == 0) {
                    HomeGMActivity.startWithIntent(HomeGMActivity.MainIntent.RESET);
                }
                else {
                    HomeGMActivity.startWithIntent(HomeGMActivity.MainIntent.FINISH);
                }
            }
        }.executeDefault();
    }
}
