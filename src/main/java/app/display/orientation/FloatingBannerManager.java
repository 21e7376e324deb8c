/*
 * Shows a draggable overlay window with a thumbnail of the newest media item; tapping it hides the
 * overlay and opens the gallery. The touch listener moves the window with the finger through
 * moveTo, and on release snapToEdge animates it to a screen edge; both write the shared
 * layoutParams position. A media-scan broadcast sends a message to a worker HandlerThread, which
 * queries the newest item, loads its bitmap and posts it back to the main thread. Screen on/off
 * broadcasts snap the window and start or interrupt the CameraAppWaiter, and hide() undoes all of
 * this: it removes the window, unregisters receivers, interrupts the waiter and disables the
 * orientation listener.
 */
package app.display.orientation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.ExternalActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.imageview.FloatingImageView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.GalleryMediaData;

import app.animation.BitmapData;
import app.cloud.dao.MediaDao;
import app.base.AppContext;
import app.image.loader.cache.ImageCacheManager;
import app.receiver.FilteredReceiver;
import app.receiver.MediaScanReceiver;
import app.startup.BaseCloudApplication;
import e.a.a.b.a.support.BroadcastManager;
import app.text.StringUtils;
import app.util.CameraAppWaiter;
import app.util.CloudUtils;
import e.a.a.a.c.j0.geometry.Motion;
import app.util2.Logger;

import java.util.ArrayList;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;

public class FloatingBannerManager {
    /**
     * Gates hide() and the main-thread thumbnail update; the screen-on handler also checks it
     * before restarting the waiter.
     */
    public boolean isShown = false;
    public WindowManager windowManager;
    public DisplayMetrics metrics;
    public View bannerView;
    public FrameLayout rootLayout;
    public WindowManager.LayoutParams layoutParams;
    public LayoutInflater layoutInflater;
    public Context context;
    public FloatingImageView thumbnailView;
    public Handler workerHandler;
    public HandlerThread workerThread;
    /**
     * Static so that each startUpdating call across all instances takes the next id.
     */
    public static int threadCounter;
    /**
     * Half of the banner dimension in pixels; used for the clamp bounds in moveTo and snapToEdge,
     * and doubled as the bitmap size requested for the thumbnail.
     */
    public int halfBannerSize;
    public OrientationEventListener orientationListener;
    public GestureDetector gestureDetector = null;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; later moves are measured against them.
     */
    public float touchRawX = 0, touchRawY = 0;
    public int dragStartX, dragStartY;
    public ValueAnimator positionAnimator = null;
    public Animator scaleAnimator = null;
    public boolean isDragging = false;
    /**
     * Reset to -1 on every hide().
     */
    public int savedX = -1, savedY = -1;
    public int threadId;
    public CameraAppWaiter updateThread;
    /**
     * Holds the vector from the screen centre to the banner centre, recomputed on every moveTo.
     */
    public Motion positionModel = new Motion();
    public ScreenStateReceiver screenStateReceiver;
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // Multi-finger events are consumed and ignored, so a second finger never moves the
            // banner.
            if (event.getPointerCount() > 1) {
                return true;
            }
            // The gesture detector sees each event first; a single tap returns true there, so that
            // ACTION_UP skips the drag code below and hide() resets the scale instead.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops any running snap animation, which would otherwise keep calling moveTo
                    // and fight the drag.
                    if (positionAnimator != null) {
                        positionAnimator.cancel();
                    }
                    isDragging = true;
                    animateScale(FloatingBannerManager.this, true);
                    dragStartX = layoutParams.x;
                    dragStartY = layoutParams.y;
                    touchRawX = event.getRawX();
                    touchRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    isDragging = false;
                    animateScale(FloatingBannerManager.this, false);
                    snapToEdge();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isDragging) {
                        return true;
                    }
                    int offsetX = (int) (event.getRawX() - touchRawX);
                    int offsetY = (int) (event.getRawY() - touchRawY);
                    // Movement under the 20 px threshold is treated as no drag, e.g. a 15 px
                    // wobble leaves the window in place. Past it, the window jumps by the full
                    // offset from the down point, e.g. 25 px right gives moveTo(dragStartX + 25,
                    // ...).
                    if (abs(offsetX) > 20 || abs(offsetY) > 20) {
                        moveTo(dragStartX + offsetX, dragStartY + offsetY);
                    } else {
                        return false;
                    }
                    break;
                // A touch outside the window ends dragging without a snap or scale restore.
                case MotionEvent.ACTION_OUTSIDE:
                    isDragging = false;
                    return true;
            }
            return false;
        }
    };
    public MediaDao mediaRepository;
    public FilteredReceiver screenListener = new MediaScanReceiver() {
        @Override
        public void onLocalScanSuccess() {
            // The worker thread is created lazily on the first successful scan and then reused.
            if (workerThread == null) {
                workerThread = new HandlerThread(StringUtils.concat("CloudFloatingBannerManager", "thread"));
                workerThread.start();
                workerHandler = new ThumbnailHandler(workerThread.getLooper());
            }
            // Dropping any pending message first collapses a burst of scan events into one pending
            // thumbnail reload.
            workerHandler.removeMessages(0);
            workerHandler.sendEmptyMessage(0);
        }
    };

    public FloatingBannerManager(final MediaDao repository, final DisplayOrientationListener listener)
    {
        mediaRepository = repository;
        context = CloudApplication.getInstance().getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        metrics = new DisplayMetrics();
        // Display metrics are read once here; snapToEdge and moveTo use these cached sizes.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        halfBannerSize = ((BaseCloudApplication) AppContext.application).getResources().
            getDimensionPixelSize( R.dimen.floating_banner_size) / 2;

        rootLayout = new FrameLayout(context);
        // An overlay window that takes no focus and may extend past the screen bounds, which is
        // what lets moveTo place the banner half off-screen.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        // Top-left gravity makes layoutParams.x and y offsets from the screen's top-left corner,
        // as moveTo and snapToEdge assume.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        try {
            bannerView = layoutInflater.inflate(R.layout.floating_banner_view, null);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("CloudFloatingBannerManager", "[inflateView] failed to inflate.", e);
            }
        }
        rootLayout.addView(bannerView);
        thumbnailView = (FloatingImageView) bannerView.findViewById(R.id.floating_banner_thumbnail);

        // set listeners for the banner
        gestureDetector = new GestureDetector(context, new BannerTapListener(null));
        rootLayout.setOnTouchListener(touchListener);
        orientationListener = new DisplayOrientationListener(this, context);
    }

    public void hide() {
        if (isShown) {
            isDragging = false;
            resetScale();
            if (positionAnimator != null && positionAnimator.isRunning()) {
                // end() jumps the animator to its final value, so the window's last position is
                // the snap target rather than a midway point.
                positionAnimator.end();
            }
            try {
                // Removal failures are logged and hide() continues, so the rest of the teardown
                // still runs.
                windowManager.removeView(rootLayout);
            } catch (Exception e) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn("CloudFloatingBannerManager", "[startFloatingBanner] failed to remove view", e);
                }
            }
            isShown = false;
            registerReceivers(false);
            if (updateThread != null) {
                updateThread.interrupt();
            }
            savedX = savedY = -1;
            orientationListener.disable();
        }
    }

    /**
     * Animates the window either back inside the screen or, if already inside, to the nearest edge
     * along one axis.
     */
    public final void snapToEdge() {
        // The largest top-left coordinate that keeps the whole banner on screen, e.g. width 1080
        // and half size 100 give widthLimit 880.
        int heightLimit = metrics.heightPixels - 2*halfBannerSize;
        int widthLimit = metrics.widthPixels - 2*halfBannerSize;
        int currentX = layoutParams.x;
        int currentY = layoutParams.y;
        int destX, destY;
        destX = 0;
        destY = 0;
        if (currentX < 0) {
            destX = 0 - currentX;
        } else if (currentX > widthLimit) {
            destX = widthLimit - currentX;
        }
        if (currentY > heightLimit) {
            destY = heightLimit - currentY;
        } else if (currentY < 0) {
            destY = 0 - currentY;
        }
        // Example on 1080x1920 with half size 100 at (300, 500): rightDiff 580 and downDiff 1220
        // pick destX -300 and destY -500, and the smaller move wins, so the banner slides 300 px
        // left.
        if (destX == 0 && destY == 0) {
            // already inside the screen: move to the nearest edge
            int leftDiff = 0 - currentX;
            int rightDiff = widthLimit - currentX;
            int upDiff = 0 - currentY;
            int downDiff = heightLimit - currentY;

            // currentX is the distance to the left edge, compared here with the distance to the
            // right edge.
            if (currentX <= rightDiff) {
                destX = leftDiff;
            } else {
                destX = rightDiff;
            }
            if (currentY <= downDiff) {
                destY = upDiff;
            } else {
                destY = downDiff;
            }
            if (abs(destX) > abs(destY)) {
                destX = 0;
            } else {
                destY = 0;
            }
        }
        if (destX != 0 || destY != 0) {
            // One animator is kept and reused; cancelling it first stops a previous snap before it
            // is reconfigured.
            if (positionAnimator == null) {
                positionAnimator = ValueAnimator.ofFloat(0f, 1f);
            } else {
                positionAnimator.cancel();
            }
            // Two milliseconds per pixel of the longer axis, capped at 400 ms: 100 px takes 200
            // ms, 300 px takes 400 ms. A negative product is clamped to zero below.
            int duration = Math.min(2 * Math.max(abs(destX), abs(destY)), 400);
            if (duration < 0) {
                duration = 0;
            }
            positionAnimator.setDuration(duration);
            positionAnimator.setInterpolator(new DecelerateInterpolator());
            // Start point and offsets are captured once so each frame interpolates from the same
            // origin, even though moveTo changes layoutParams on every frame.
            final int targetDx = destX, targetDy = destY;
            final int x = currentX, y = currentY;
            positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    moveTo((int) (x + targetDx*(float)animation.getAnimatedValue()),
                            (int) (y + targetDy*(float)animation.getAnimatedValue()));
                }
            });
            positionAnimator.start();
        }
    }

    /**
     * Runs on the worker looper; any message triggers a reload of the newest item's thumbnail.
     */
    public class ThumbnailHandler extends Handler {
        public ThumbnailHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            SQLiteDatabase db = mediaRepository.getReadableDb();
            Cursor cursor;
            // Sorting by unique_id descending with a limit of "1" yields at most one row, the most
            // recent grouped item.
            cursor = MediaDao.queryGroupedWithSelection(db, null, null, "unique_id DESC", "1");
            ArrayList<GalleryMediaData> items = MediaDao.toGalleryMediaList(cursor);
            GalleryMediaData item = null;
            if (items.size() > 0) {
                item = items.get(0);
            }
            Bitmap bitmap = null;
            if (item != null) {
                try {
                    final BitmapData loaded =
                            ImageCacheManager.from().load(item, halfBannerSize * 2);
                    if (loaded != null && loaded.isValid()) {
                        bitmap = loaded.data;
                        int rotation = loaded.rotation;
                        if (rotation != 0) {
                            // The loaded bitmap is rotated by its recorded angle so the thumbnail
                            // is shown upright.
                            bitmap = CloudUtils.rotateBitmapByAngle(bitmap, rotation);
                        }
                    }
                    if (bitmap != null) {
                        final Bitmap result = bitmap;
                        ((BaseCloudApplication) AppContext.application).getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (isShown) {
                                    thumbnailView.setImageBitmap(result);
                                }
                            }
                        });
                    } else if (Logger.isLoggable(Log.WARN)) {
                        Logger.warn("CloudFloatingBannerManager", "[handleMessage] can not get thumbnail.");
                    }
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Handles only single taps; the drag logic in touchListener deals with all other movement.
     */
    public class BannerTapListener extends GestureDetector.SimpleOnGestureListener {
        public BannerTapListener(DisplayOrientationListener listener) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The overlay is hidden before the gallery is opened.
            hide();
            Intent intent = HomeGMActivity.createTargetIntent(CloudApplication.getInstance(),
                    HomeGMActivity.TargetActivity.GALLERY, null);
            final Intent extIntent = ExternalActivity.createIntent((BaseCloudApplication) AppContext.application, intent, 0);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            extIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((BaseCloudApplication) AppContext.application).startActivity(extIntent);
            return true;
        }
    }

    /**
     * Each call starts a new CameraAppWaiter with a fresh id and empty callbacks; hide() and
     * screen-off interrupt whichever waiter was started last.
     */
    public final void startUpdating() {
        threadId = threadCounter++;
        updateThread = new CameraAppWaiter(threadId, new CameraAppWaiter.Callback() {
            public void onCameraAppClosed(int aThreadId) {
                // no-op
            }

            public void onWaitInterrupted(int aThreadId) {
                // no-op
            }
        });
        updateThread.start();
    }


    /**
     * Cancels any scale animation and then sets the scale directly, so the banner is never left
     * shrunk after a drag was cut short.
     */
    public final void resetScale() {
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
        bannerView.setScaleX(1f);
        bannerView.setScaleY(1f);
    }

    /**
     * Clamps the position so at most half the banner leaves the screen, which is looser than the
     * snapToEdge bounds; after release, snapToEdge pulls it fully back inside.
     */
    public final void moveTo(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;

        final int minX = -halfBannerSize, maxX = (metrics.widthPixels - halfBannerSize),
            minY = -halfBannerSize, maxY = (metrics.heightPixels - halfBannerSize);
        // Example with width 1080 and half size 100: x = 1200 is clamped to 980, and x = -150 to
        // -100.
        if (layoutParams.x > maxX) {
            layoutParams.x = maxX;
        } else if (layoutParams.x < minX) {
            layoutParams.x = minX;
        }
        if (layoutParams.y > maxY) {
            layoutParams.y = maxY;
        } else if (layoutParams.y < minY) {
            layoutParams.y = minY;
        }
        final int centerX = metrics.widthPixels / 2, centerY = metrics.heightPixels / 2;
        final int bannerX = layoutParams.x, bannerY = layoutParams.y;
        // With the banner at (980, 860) on 1080x1920, the start is (540, 960), the banner centre
        // is (1080, 960), the vector is (540, 0) and the angle from atan2 is 0 radians.
        float x0 = centerX, y0 = centerY, x1 = bannerX + halfBannerSize, y1 = bannerY + halfBannerSize;
        positionModel.start.x = x0; positionModel.start.y = y0;
        positionModel.end.x = x1; positionModel.end.y = y1;
        positionModel.end.subtract(positionModel.start);
        positionModel.length = positionModel.end.distanceTo(0,0);
        positionModel.angle = atan2(positionModel.end.y, positionModel.end.x);

        try {
            // Layout failures, such as updating a window that is not attached, are ignored so
            // drags and animations never throw.
            windowManager.updateViewLayout(rootLayout, layoutParams);
        } catch (Exception e){

        }
    }

    /**
     * Shrinks the banner to 85% while it is held and restores it to full size on release, over 150
     * ms.
     */
    public static void animateScale(FloatingBannerManager manager, boolean shrink) {
        // Cancelling first lets a new animation start from the current scale, so a quick
        // press-and-release reverses smoothly.
        if (manager.scaleAnimator != null && manager.scaleAnimator.isRunning()) {
            manager.scaleAnimator.cancel();
        }
        if (shrink) {
            View view = manager.bannerView;
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 0.85f)
                .setDuration(150);
            scaleX.setInterpolator(new AccelerateInterpolator());
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 0.85f)
                .setDuration(150);
            scaleY.setInterpolator(new AccelerateInterpolator());
            animatorSet.playTogether(scaleX, scaleY);
            manager.scaleAnimator = animatorSet;
        } else {
            View view = manager.bannerView;
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 1.0f)
                .setDuration(150);
            scaleX2.setInterpolator(new AccelerateInterpolator());
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 1.0f)
                .setDuration(150);
            scaleY2.setInterpolator(new AccelerateInterpolator());
            animatorSet.playTogether(scaleX2, scaleY2);
            manager.scaleAnimator = animatorSet;
        }
        manager.scaleAnimator.start();
    }
    /**
     * Registering subscribes to screen on/off system broadcasts and to media-scan events through
     * BroadcastManager; unregistering removes both.
     */
    public final void registerReceivers(boolean register) {
        if (register) {
            screenStateReceiver = new ScreenStateReceiver();
            IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenStateReceiver, screenStateFilter);
            BroadcastManager.getInstance(CloudApplication.getInstance()).
                    registerReceiver(screenListener, screenListener.createFilter());
        } else { //unregister
            // The null check skips the system unregister when no screen receiver is held.
            if (screenStateReceiver != null) {
                context.unregisterReceiver(screenStateReceiver);
                screenStateReceiver = null;
            }
            BroadcastManager.getInstance(CloudApplication.getInstance()).
                    unregisterReceiver(screenListener);
        }
    }

    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On screen-on the banner is snapped back to an edge and, if it is visible, a new
            // waiter is started; on screen-off the current waiter is interrupted.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                snapToEdge();
                if (isShown) {
                    startUpdating();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (isShown) {
                    if (updateThread != null) {
                        updateThread.interrupt();
                    }
                }
            }
        }
    }

    /**
     * The instance is created when BannerHolder is first accessed, and JVM class initialization
     * builds it only once; it holds views built from the application context.
     */
    public static class BannerHolder {
        @SuppressLint("StaticFieldLeak")
        public static final FloatingBannerManager instance = new FloatingBannerManager(CloudApplication.getInstance().getComponent().getMediaDao(), null);
    }
}
