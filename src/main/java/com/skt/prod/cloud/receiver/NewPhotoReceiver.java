/*
 * Reacts to camera new-picture and new-video broadcasts by showing or repositioning a floating
 * banner. This happens only on pre-Lollipop, when the auth manager holds a user number and the
 * camera popup banner preference is on. On first show it adds the banner view to the window,
 * starts receivers, the update thread and the orientation listener, reads display metrics and
 * places the banner. When the banner is already shown it only snaps it to an edge.
 */
package com.skt.prod.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.di.activities.AppComponent;
import app.display.orientation.FloatingBannerManager;
import app.util.Utilities;
import app.util2.Logger;

public class NewPhotoReceiver extends BroadcastReceiver {

    public AuthManager bannerController;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if(action == null) {
            return;
        }
        if(action.equals("com.android.camera.NEW_PICTURE")
                || action.equals("android.hardware.action.NEW_PICTURE")
                || action.equals("android.hardware.action.NEW_VIDEO")) {
            // Fetched on each matching broadcast, stored in the field, then cast to
            // CloudAuthManager in the check below.
            bannerController = ((AppComponent) CloudApplication.getInstance().getPreferences()).authManagerProvider.get();

            if (Utilities.isPreLollipop() && ((CloudAuthManager) bannerController).hasUserNo()
                    && ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isCameraPopupBanner()) {
                FloatingBannerManager bannerManager = FloatingBannerManager.BannerHolder.instance;
                boolean wasShowing = bannerManager.isShown;
                if (!wasShowing) {
                    // If adding the view fails, the method returns before isShown is set, so the
                    // next broadcast tries again.
                    try {
                        bannerManager.windowManager.addView(bannerManager.rootLayout, bannerManager.layoutParams);
                    } catch (Exception e) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("CloudFloatingBannerManager", "[startFloatingBanner] failed to add view", e);
                        }
                        return;
                    }
                    bannerManager.isShown = true;
                    bannerManager.registerReceivers(true);
                    Thread bannerThread = bannerManager.updateThread;
                    if (bannerThread != null) {
                        bannerThread.interrupt();
                    }
                    bannerManager.startUpdating();
                    // Display rotation converted to degrees, counted the other way round
                    bannerManager.savedX = (4 - bannerManager.windowManager.getDefaultDisplay().getRotation()) % 4 * 90;
                    bannerManager.orientationListener.enable();
                    // These metrics feed the first-placement step below.
                    bannerManager.windowManager.getDefaultDisplay().getMetrics(bannerManager.metrics);
                }
                int y = 0;
                bannerManager.isDragging = false;
                bannerManager.resetScale();
                if (!wasShowing) {
                    DisplayMetrics metrics = bannerManager.metrics;
                    int widthPixels = metrics.widthPixels;
                    int heightPixels = metrics.heightPixels;
                    int x;
                    // In portrait, x is the width minus the full banner size (twice
                    // halfBannerSize) and y is half the remaining height. For example, 1080x1920
                    // with halfBannerSize 100 gives x 880 and y 860. In landscape, x is half the
                    // remaining width and y stays 0.
                    if (widthPixels < heightPixels) {
                        int margins = bannerManager.halfBannerSize * 2;
                        x = widthPixels - margins;
                        y = (heightPixels - margins) / 2;
                    } else {
                        x = (widthPixels - bannerManager.halfBannerSize * 2) / 2;
                    }
                    bannerManager.moveTo(x, y);
                    bannerManager.thumbnailView.setImageResource(R.drawable.floating_banner_dummy);
                } else {
                    bannerManager.snapToEdge();
                }
            }
        }

    }

}
