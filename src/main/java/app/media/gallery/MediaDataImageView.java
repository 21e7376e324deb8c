/*
 * Shows one media item in a viewer page, using a zoomable bitmap layer with a video overlay, a
 * progress spinner and a centred play button stacked in one frame. setMediaData decides whether a
 * requested resolution is worth loading. loadWithDelay then cancels or keeps earlier work and
 * posts a delayed start, and startLoad decodes on a shared two-thread executor, pushes the result
 * into the zoom view, and runs the caller's callback and the loaded listener. mediaData and
 * loadState are the state these steps share, read to skip redundant loads. Live and motion photos
 * play their clip through VideoController on a tap or a long press, and a touch while the clip
 * shows stops it.
 */
package app.media.gallery;

import android.app.ActivityManager;
import com.skt.prod.lib.stat.StatManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.contentsplayer.CloudVideoPlayerActivity;
import com.skt.prod.cloud.activities.view.torvotro.ProgressView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.cloud.model.PlayItem;

import app.animation.AnimatedImageData;
import app.animation.BitmapData;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.cloud.files.api.TrashResults.MessageResult;
import app.content.model.MediaCategory;
import app.di.activities.AppComponent;
import app.error.UnauthorizedException;
import app.image.loader.cache.ImageLoader;
import app.image.loader.cache.ImageCacheManager;
import app.image.source.MediaDataThumbnailSource;
import app.imageviewer.ListType;
import app.base.AppContext;
import e.a.a.b.a.support.ExecutableTask;
import app.net.task.ApiResult;
import app.pager.DecayingTranslateView;
import app.pager.MatrixVideoView;
import app.pager.ZoomImageView;
import app.startup.BaseCloudApplication;
import app.toast.CloudToast;
import app.util.CloudUtils;
import app.util.ResultTask;
import app.util.Utilities;
import app.util2.Logger;
import media.streaming.StreamingCallables;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Child order set in the constructor matters: later children draw above earlier ones, so the photo
 * layer covers the video view until the video view is brought to the front.
 */
public class MediaDataImageView extends FrameLayout {

    /**
     * Requested resolution of a load. setMediaData compares it with loadState, and loadWithDelay
     * and startLoad switch on it to pick what to cancel and which decoder to run.
     */
    public static enum LoadMode {
        THUMBNAIL,
        SCREEN_NAIL,
        ORIGINAL,
        SCREEN_NAIL_OVERRIDES_PREVIOUS,
        THUMBNAIL_AND_OVERRIDE_WITH_SCREEN_NAIL, // load thumbnail immediately but upgrade to screen nail
    }

    /**
     * Told the media id after a load finishes, and also when setMediaData skips a load because an
     * equal or better resolution is already shown.
     */
    public static interface ImageLoadedListener {
        void onImageLoaded(long id);
    }

    /**
     * Told which gesture started live or motion photo playback.
     */
    public static interface VideoStateListener {
        void onPlaybackStarted(PlayTrigger trigger);
    }

    /**
     * Shared by every instance: a fixed pool of two non-daemon, normal-priority threads named
     * imageLoader-0, imageLoader-1 and so on. This means at most two decodes run at once across
     * all pages and further tasks queue.
     */
    public static ExecutorService loadExecutor;
    static {
        BasicThreadFactory.Builder builder = new BasicThreadFactory.Builder();
        builder.namingPattern("imageLoader-%d");
        builder.daemon(false);
        builder.priority(Thread.NORM_PRIORITY);
        loadExecutor = Executors.newFixedThreadPool(2, builder.build());
    }

    /**
     * Item shown now; null after clear. setMediaData compares it with the new item to decide
     * whether a reload can be skipped.
     */
    public MediaData mediaData;
    /**
     * Best resolution requested or loaded for mediaData. setMediaData sets it before the load
     * runs, and the ORIGINAL and screen-nail tasks overwrite it when they succeed, the latter
     * always with SCREEN_NAIL.
     */
    public LoadMode loadState = null;
    /**
     * Compared with dx*dx + dy*dy so the move test needs no square root.
     */
    public int touchSlopSquared;
    /**
     * Id of the finger being watched for a long press, -1 when none; reset on up or cancel.
     */
    public int pointerId = -1;
    public float touchDownX, touchDownY;
    /**
     * longPressPending stays true from a down until the finger moves past the slop or the pointer
     * is lost. preserveZoom is handed to the thumbnail task's setImage.
     */
    public boolean longPressPending = false, preserveZoom;
    public long touchDownTime = 0L;
    /**
     * Error type of the last finished decode, cleared at each startLoad and read by showLoadError.
     */
    public BitmapData.DecodeError decodeState = null;
    /**
     * Delayed starts posted to this view's handler: pendingThumbRunnable for the thumbnail step,
     * pendingRunnable for screen nail and original. They are kept so cancelLoads and cancelPending
     * can remove them.
     */
    public Runnable pendingThumbRunnable, pendingRunnable;
    public ZoomImageView photoView;
    public DecayingTranslateView playButton;
    public ImageLoadedListener imageLoadedListener;
    public VideoStateListener videoStateListener;
    /**
     * Gesture that started the latest playback, set just before the listener is told.
     */
    public PlayTrigger lastPlayTrigger;

    public VideoController videoController;
    /**
     * bitmapTask holds the ORIGINAL or screen-nail decode and fullLoadTask the thumbnail decode.
     * Each is nulled when its task finishes or is cancelled.
     */
    public AsyncTask<Void, Void, BitmapData> bitmapTask, fullLoadTask;
    /**
     * Spinner shown while an ORIGINAL decode runs, separate from the one owned by videoController.
     */
    public ProgressView progressView;

    public MediaDataImageView(Context context) {
        super(context);

        // Video player overlay
        MatrixVideoView videoView = new MatrixVideoView(getContext());
        // Video view and its spinner are added first and hidden, so the photo layer added later
        // sits on top of them.
        videoView.setVisibility(GONE);
        // -1 is MATCH_PARENT for both width and height.
        addView(videoView, -1, -1);
        ProgressView progressView = new ProgressView(getContext());
        progressView.setVisibility(GONE);
        addView(progressView, -1, -1);
        videoController = new VideoController(videoView, progressView);
        // The callback is told when the video overlay goes away, whether from stop, completion or
        // a stream error.
        videoController.playbackListener = new ViewerOverlayCallback(this);

        // Bitmap layer
        photoView = new ZoomImageView(getContext());
        addView(photoView, -1, -1);

        // Video play button
        playButton = new DecayingTranslateView(getContext());
        playButton.setImageResource(R.drawable.video_btn_play_selector);
        // Button size comes from the application's resources, not from this view's context.
        BaseCloudApplication app = (BaseCloudApplication) AppContext.instance;
        int playButtonSize = app.getResources().getDimensionPixelSize(R.dimen.image_viewer_video_play_button_size);
        LayoutParams lp = new LayoutParams(playButtonSize, playButtonSize);
        lp.gravity = Gravity.CENTER;
        addView(playButton, lp);
        playButton.setVisibility(INVISIBLE);

        // Squared touch slop for long-press detection
        int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Example: a scaled slop of 16 px gives 256, so a move of dx 10 and dy 12 (100 + 144 =
        // 244) still counts as a press.
        touchSlopSquared = mTouchSlop * mTouchSlop;

    }

    /**
     * Forgets the item and its load state, so the next setMediaData always loads. Loads that are
     * already queued are not cancelled here.
     */
    public void clear() {
        mediaData = null;
        loadState = null;
        resetViews();
        photoView.reset();
    }

    /**
     * Recycles the shown bitmap, turns zoom off (applyZoomLimit with null always yields false),
     * hides the play button and stops any clip. Stopping also notifies the playback listener.
     */
    public final void resetViews() {
        photoView.recycle();
        applyZoomLimit(null);
        if (playButton != null) {
            playButton.setVisibility(INVISIBLE);
        }
        videoController.stopPlayback();
    }

    /** Puts the picture back at its fit, centred (animated or at once); the picture itself stays. */
    public void resetZoom(boolean animate) {
        if (animate) {
            photoView.centerImage();
        } else {
            photoView.cancelAnimations();
            photoView.updateBaseTransform(false);
        }
    }

    /**
     * Starts the embedded clip of a live or motion photo; any other item is ignored. The photo is
     * re-centred and the play button hidden before listeners hear of it. A failure is only logged,
     * unlike the long-press path, which also shows a toast.
     */
    public void handleTapPlay() {
        if (mediaData != null) {
            if (mediaData.isLivePhoto() || mediaData.isMotionPhoto()) {
                try {
                    videoController.startPlayback(mediaData, null);
                    photoView.centerImage();
                    playButton.setVisibility(INVISIBLE);
                    lastPlayTrigger = PlayTrigger.TAP;
                    if (videoStateListener != null) {
                        videoStateListener.onPlaybackStarted(lastPlayTrigger);
                    }
                } catch (IOException | UnauthorizedException e) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.warn("MediaDataImageView", "[handleOnClick]", e);
                    }
                }
            }
        }
    }

    /**
     * True while the clip is showing, the photo is animating, or it is zoomed or panned away from
     * its centred fit.
     */
    public boolean isInteractionBlocked() {
        return (videoController.isVisible() || photoView.isAnimating() || !photoView.isCentered());
    }

    /**
     * Shows a toast for only two decode errors; nothing happens when no decode has finished or the
     * error is any other kind.
     */
    public void showLoadError() {
        if (decodeState == null) {
            return;
        }
        // ordinals of BitmapData.DecodeError
        switch (decodeState.ordinal()) {
            case 2:
                if (mediaData != null) {
                    // The toast appears only for encrypted items whose name, with its extra
                    // extension stripped, is a HEIC file.
                    if (mediaData.isEncrypted() && Utilities.isHeicFile(Utilities.stripCbeExtension(mediaData.getFileName()))) {
                        CloudToast.showResource(R.string.viewer_heic_unsupport_decrypted_view_desc_and, Toast.LENGTH_SHORT);
                    }
                }
                break;

            case 5:
                CloudToast.showResource(R.string.viewer_play_fail_desc, Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * The accessors below forward to the zoom view and describe the bitmap it currently holds, not
     * mediaData.
     */
    public BitmapData getImageData() {
        return photoView.getImageData();
    }

    public MediaData getLoadedMediaData() {
        return mediaData;
    }

    public int getSourceBitmapHeight() {
        return photoView.getSourceBitmapHeight();
    }

    public int getSourceBitmapWidth() {
        return photoView.getSourceBitmapWidth();
    }

    public int getSourceOriginalRotation() {
        return photoView.getSourceOriginalRotation();
    }

    public int getViewDefaultRotation() {
        return photoView.getViewDefaultRotation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the bitmap and stops any clip when the page leaves the window; queued loads are
        // not cancelled here.
        resetViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only single-finger gestures on live or motion photos are examined; everything else
        // passes through to the zoom view.
        if (event == null || event.getPointerCount() != 1) {
            return false;
        }
        if (mediaData == null || (!mediaData.isLivePhoto() && !mediaData.isMotionPhoto())) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pointerId = -1;
                break;

            case MotionEvent.ACTION_DOWN:
                // A new touch while the clip plays takes the gesture and stops playback on the
                // next frame instead of inside dispatch.
                if (videoController.isVisible()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            videoController.stopPlayback();
                        }
                    });
                    return true;
                }
                touchDownX = event.getX();
                touchDownY = event.getY();
                pointerId = event.getPointerId(0);
                longPressPending = true;
                // Start time for the long-press check, on the monotonic clock so wall-clock
                // changes do not affect it.
                touchDownTime = SystemClock.elapsedRealtime();
                break;

            case MotionEvent.ACTION_MOVE:
                // No timer is used: the press is detected only when an ACTION_MOVE arrives after
                // the timeout while the finger is still inside the slop.
                if (!longPressPending) {
                    break;
                }
                if (pointerId == -1) {
                    longPressPending = false;
                    break;
                }
                int pi = event.findPointerIndex(pointerId);
                if (pi < 0) {
                    longPressPending = false;
                    break;
                }
                float x = event.getX(pi);
                float y = event.getY(pi);
                int dx = (int) (x - touchDownX);
                int dy = (int) (y - touchDownY);
                // Moving further than the slop from the down point cancels the press for the rest
                // of this gesture.
                if ((dx * dx) + (dy * dy) > touchSlopSquared) {
                    longPressPending = false;
                    break;
                }
                if (SystemClock.elapsedRealtime() - touchDownTime > ViewConfiguration.getLongPressTimeout()) {
                    try {
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent("viewer.photo.main", "playphoto", "ltap");
                        videoController.startPlayback(mediaData, null);
                        photoView.centerImage();
                        playButton.setVisibility(INVISIBLE);
                        lastPlayTrigger = PlayTrigger.LONG_PRESS;
                        if (videoStateListener != null) {
                            videoStateListener.onPlaybackStarted(lastPlayTrigger);
                        }
                        // Returning true takes the rest of the gesture away from the zoom view, so
                        // it does not also pan.
                        return true;
                    } catch (IOException | UnauthorizedException e) {
                        if (Logger.isLoggable(Log.WARN)) {
                            Logger.warn("MediaDataImageView", "[onInterceptTouchEvent]", e);
                        }
                        // On failure the gesture is still consumed and the message depends on
                        // whether the item is a motion photo.
                        CloudToast.showResource(mediaData.isMotionPhoto() ? R.string.viewer_fail_motion_photo_desc_and :
                                R.string.viewer_fail_live_photo_desc_and, Toast.LENGTH_SHORT);
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change forces a fresh thumbnail-then-screen-nail load of the current item.
        reloadOnResize(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the clip shows, a down, up or cancel stops it and consumes the event; in all other
        // cases nothing is consumed.
        if (videoController.isVisible()) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    videoController.stopPlayback();
                    return true;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    videoController.stopPlayback();
                    return true;
            }
        }
        return false;
    }

    public void setOnBoundEventListener(ZoomImageView.OnBoundEventListener listener) {
        photoView.setOnBoundEventListener(listener);
    }

    public void setOnGestureListener(ZoomImageView.OnGestureListener listener) {
        photoView.setOnGestureListener(listener);
    }

    public void setOnImageLoadedListener(ImageLoadedListener listener) {
        imageLoadedListener = listener;
    }

    public void setVideoStateListener(VideoStateListener listener) {
        videoStateListener = listener;
    }

    /**
     * cancelPending covers the full-size work; this also removes the delayed thumbnail start and
     * cancels the thumbnail decode.
     */
    public void cancelLoads() {
        if (pendingThumbRunnable != null) {
            removeCallbacks(pendingThumbRunnable);
        }
        if (fullLoadTask != null) {
            fullLoadTask.cancel(true);
        }
        cancelPending();
    }

    /**
     * Entry point for showing an item. force makes it reload even when the same media is already
     * shown at equal or better resolution, and delay is how long loadWithDelay waits before
     * decoding.
     */
    public void setMediaData(final MediaData data, final LoadMode mode, boolean force, long delay, final Runnable callback,
            boolean preserveZoom) {
        this.preserveZoom = preserveZoom;
        // For the same media, mediaData is still replaced by the new object so its fields are
        // current, even when the load is then skipped.
        if (!force && mediaData != null && CloudUtils.sameMedia(mediaData, data)) {
            mediaData = data;
            // Check and skip lower or equal resolution loads
            if (mode == LoadMode.THUMBNAIL) {
                // A non-HEIC thumbnail request is always dropped once the same media is loaded. A
                // HEIC one is dropped only if a thumbnail or screen nail is already requested.
                if (Utilities.isHeicFile(data.getFileName())) { // decode to thumb and continue
                    if (loadState == LoadMode.THUMBNAIL || loadState == LoadMode.SCREEN_NAIL
                            || loadState == LoadMode.SCREEN_NAIL_OVERRIDES_PREVIOUS) {
                        return;
                    }
                } else {
                    return;
                }
            } else if (mode == LoadMode.SCREEN_NAIL || mode == LoadMode.ORIGINAL || mode == LoadMode.SCREEN_NAIL_OVERRIDES_PREVIOUS
                    || mode == LoadMode.THUMBNAIL_AND_OVERRIDE_WITH_SCREEN_NAIL) {
                if (loadState == LoadMode.SCREEN_NAIL || loadState == LoadMode.ORIGINAL
                        || loadState == LoadMode.SCREEN_NAIL_OVERRIDES_PREVIOUS
                        || loadState == LoadMode.THUMBNAIL_AND_OVERRIDE_WITH_SCREEN_NAIL) {
                    // The skip still runs the callback and the listener, so callers see the same
                    // signals as after a real load.
                    if (callback != null) {
                        callback.run();
                    }
                    if (imageLoadedListener != null) {
                        imageLoadedListener.onImageLoaded(data.getId());
                    }
                    return;
                }
            }
        }
        // Clears any offset left on the play button by an earlier page.
        playButton.setTranslationX(0);
        mediaData = data;
        // HEIC files ignore the requested mode and are always decoded as ORIGINAL; loadState
        // records ORIGINAL so later requests are compared against it.
        if (Utilities.isHeicFile(mediaData.getFileName())) {
            loadState = LoadMode.ORIGINAL;
            loadWithDelay(mediaData, LoadMode.ORIGINAL, delay, callback);
        } else {
            loadState = mode;
            loadWithDelay(mediaData, mode, delay, callback);
        }
    }

    /**
     * Videos open in the full player activity, local files with their offset and length and remote
     * ones by server file data. HEIC images start an ORIGINAL decode at once without cancelling
     * earlier work. Other items are left as they are.
     */
    public final void playMedia(MediaData data) {
        if (data == null) { return; }
        if (data.getCategory() == MediaCategory.VIDEO) {
            PlayItem item;
            if (data.getLocalFile() != null) {
                item = PlayItem.Companion.newLocalFile(data.getLocalFile().getAbsolutePath(), data.getVideoOffset(), data.getVideoLength());
            } else {
                item = PlayItem.newServerFile(data.getFileData());
            }
            CloudVideoPlayerActivity.start(getContext(), item, true);
        } else if (data.getCategory() == MediaCategory.IMAGE && Utilities.isHeicFile(data.getFileName())) {
            startLoad(data, LoadMode.ORIGINAL, null);
        }
    }

    /**
     * A null item cancels everything and blanks the views. Every mode posts its start after delay
     * ms on this view's handler, so a later call can remove it before it runs.
     */
    public final void loadWithDelay(final MediaData data, final LoadMode mode, long delay, final Runnable callback) {
        if (data == null) {
            cancelLoads();
            resetViews();
            return;
        }

        switch (mode) {
            case THUMBNAIL: // Load small bitmap low resolution first
                // A thumbnail load clears the page first, so the old bitmap does not stay on
                // screen during the delay.
                cancelLoads();
                resetViews();
                pendingThumbRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startLoad(data, LoadMode.THUMBNAIL, callback);
                    }
                };
                postDelayed(pendingThumbRunnable, delay);
                break;

            case SCREEN_NAIL:
            case ORIGINAL:
                cancelLoads();
                resetViews();
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startLoad(data, mode, callback);
                    }
                };
                postDelayed(pendingRunnable, delay);
                break;

            case SCREEN_NAIL_OVERRIDES_PREVIOUS:
                // Cancels only the pending full-size work and keeps the current bitmap and
                // thumbnail task, so the screen nail replaces what is on screen without a blank
                // frame.
                cancelPending();
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startLoad(data, mode, callback);
                    }
                };
                postDelayed(pendingRunnable, delay);
                break;

            // The caller's callback is handed to the screen-nail step, not to the thumbnail step.
            case THUMBNAIL_AND_OVERRIDE_WITH_SCREEN_NAIL: // Load higher resolution screen nail after thumbnail
                cancelLoads();
                resetViews();
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startLoad(data, LoadMode.SCREEN_NAIL_OVERRIDES_PREVIOUS, callback);
                    }
                };
                pendingThumbRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Once the thumbnail is shown, its completion posts the screen-nail start
                        // 200 ms later. If the thumbnail decode returns null this callback never
                        // runs, so no screen nail is loaded.
                        startLoad(data, LoadMode.THUMBNAIL, new Runnable() {
                            @Override
                            public void run() {
                                postDelayed(pendingRunnable, 200);
                            }
                        });
                    }
                };
                postDelayed(pendingThumbRunnable, delay);
                break;
        }
    }

    /**
     * With the flag true any non-null item is reloaded; with it false only HEIC files and images
     * are. The reload is forced with no delay.
     */
    public void reloadOnResize(boolean doNothingIfPreviouslySet) {
        if (mediaData != null) {
            if (Utilities.isHeicFile(mediaData.getFileName()) || mediaData.getCategory() == MediaCategory.IMAGE || doNothingIfPreviouslySet) {
                setMediaData(mediaData, LoadMode.THUMBNAIL_AND_OVERRIDE_WITH_SCREEN_NAIL, true, 0, null, false);
            }
        }
    }

    /**
     * Zoom is allowed only for a non-video item with a valid result whose loaded flag is false; a
     * null argument always disables it.
     */
    public final void applyZoomLimit(BitmapData data) {
        boolean zoomable = (mediaData != null && mediaData.getCategory() != MediaCategory.VIDEO && data != null && data
                .isValid() && !data.loaded);
        photoView.setZoomEnabled(zoomable);
    }

    /**
     * Drops the ORIGINAL spinner, the delayed full-size start and a running full-size decode, but
     * leaves thumbnail work alone.
     */
    public final void cancelPending() {
        if (progressView != null) {
            progressView.hideOrRemove(true);
            progressView = null;
        }
        if (pendingRunnable != null) {
            removeCallbacks(pendingRunnable);
        }
        if (bitmapTask != null) {
            bitmapTask.cancel(true);
        }
    }

    /**
     * Live photos count as stills even when their category is VIDEO, so they get no play button.
     */
    public final boolean isVideoPlayable(MediaData mediaData) {
        if (mediaData == null) return false;
        boolean videoPlayable = (mediaData.getCategory() == MediaCategory.VIDEO && !mediaData.isLivePhoto());
        return videoPlayable;
    }

    /**
     * Starts the decode chosen by mode on loadExecutor. The ORIGINAL and screen-nail branches
     * share bitmapTask and the thumbnail branch uses fullLoadTask. Results are applied on the main
     * thread in onPostExecute, and a null result leaves the view unchanged and runs no callbacks.
     */
    public final void startLoad(final MediaData data, final LoadMode mode, final Runnable callback) {
        decodeState = null;
        switch (mode) {
            case ORIGINAL:
                bitmapTask = new ExecutableTask<Void, Void, BitmapData>() {
                    @Override
                    public BitmapData doInBackground(Void... params) {
                        // Cancellation is checked before work, after the size calculation and
                        // after the decode, so a cancelled task always returns null.
                        if (isCancelled()) {
                            return null;
                        }
                        ActivityManager am =
                                (ActivityManager) CloudApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                        int memoryClass = am.getMemoryClass();
                        // The budget is computed in long before the cast. Example: a memory class
                        // of 256 gives 256 * 1024 * 1024 / 4 = 67,108,864.
                        int availMemory = (int) (memoryClass * 1024 * 1024L / 4); // quarter of the memory class in bytes

                        // A quarter of that budget caps the decode size, then the value is cut to
                        // the display's width times height. Example: 67,108,864 * 0.25 =
                        // 16,777,216, which on a 1080 by 1920 display becomes 2,073,600.
                        int nonCustomFallback = (int) (availMemory * 0.25f);
                        WindowManager wm = (WindowManager) ((BaseCloudApplication) AppContext.instance).getSystemService(Context.WINDOW_SERVICE);
                        Point size = new Point();
                        wm.getDefaultDisplay().getSize(size);
                        int fourScreenSize = size.x * size.y;
                        if (nonCustomFallback >= fourScreenSize) {
                            nonCustomFallback = fourScreenSize; // upper limit
                        }

                        if (isCancelled()) {
                            return null;
                        } else if (!data.hasLocalFile() && data.getThumbnailUrl() == null) {
                            return null;
                        } else {
                            BitmapData result = null;
                            try {
                                // Decoded in RGB_565, which uses two bytes per pixel instead of
                                // four.
                                result = ImageLoader.decodeLocal(data.toFileData(), nonCustomFallback, Bitmap.Config.RGB_565);
                            } catch (InterruptedException e) {
                                // Cancelled
                            }
                            if (isCancelled()) {
                                result = null;
                            }
                            return result;
                        }
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        bitmapTask = null;
                    }

                    @Override
                    public void onPostExecute(BitmapData result) {
                        // The spinner added in onPreExecute is removed before the null check, so
                        // it also goes away when decoding fails.
                        if (progressView != null) {
                            progressView.hide();
                            MediaDataImageView.this.removeView(progressView);
                        }
                        if (result == null) {
                            bitmapTask = null;
                            return;
                        }
                        super.onPostExecute(result);
                        photoView.setImage(result, false, false);
                        decodeState = result.errorType;
                        applyZoomLimit(result);
                        playButton.setVisibility(INVISIBLE);
                        // A successful ORIGINAL decode both records the full resolution and hides
                        // the play button.
                        loadState = LoadMode.ORIGINAL;
                        bitmapTask = null;

                        if (mode == LoadMode.ORIGINAL && result instanceof AnimatedImageData) {
                            AnimatedImageData anim = (AnimatedImageData) result;
                            // An animated result with more than one frame gets a frame callback
                            // tied to this view and item. A single-frame one is marked with an
                            // error type instead, which showLoadError then reads.
                            if (anim.getProvider().frameCount > 1) {
                                anim.setFrameInvalidateCallback(new OverlayShowRunnable(MediaDataImageView.this, data));
                            } else {
                                decodeState = BitmapData.DecodeError.CANNOT_ANIMATE_GIF;
                            }
                        }

                        if (callback != null) {
                            callback.run();
                        }
                        if (imageLoadedListener != null) {
                            imageLoadedListener.onImageLoaded(data.getId());
                        }
                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // Any earlier spinner is dropped, then a new one is added full size and
                        // shown while this decode runs.
                        if (progressView != null) {
                            progressView.hideOrRemove(true);
                        }
                        ProgressView pv = new ProgressView(getContext());
                        if (pv.getParent() == null) {
                            addView(pv, -1, -1);
                            pv.show();
                        }
                        progressView = pv;
                    }
                };
                bitmapTask.executeOnExecutor(loadExecutor);
                break;

            case SCREEN_NAIL:
            case SCREEN_NAIL_OVERRIDES_PREVIOUS:
                bitmapTask = new ExecutableTask<Void, Void, BitmapData>() {
                    @Override
                    public BitmapData doInBackground(Void... params) {
                        if (isCancelled()) {
                            return null;
                        }
                        ActivityManager am =
                                (ActivityManager) CloudApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                        int memoryClass = am.getMemoryClass();
                        int availMemory = (int) (memoryClass * 1024 * 1024L / 4); // quarter of the memory class in bytes

                        int nonCustomFallback = (int) (availMemory * 0.25f);
                        WindowManager wm = (WindowManager) ((BaseCloudApplication) AppContext.instance).getSystemService(Context.WINDOW_SERVICE);
                        Point size = new Point();
                        wm.getDefaultDisplay().getSize(size);
                        int fourScreenSize = size.x * size.y;
                        if (nonCustomFallback >= fourScreenSize) {
                            nonCustomFallback = fourScreenSize; // upper limit
                        }

                        if (isCancelled()) {
                            return null;
                        } else if (!data.hasLocalFile() && data.getThumbnailUrl() == null) {
                            return null;
                        } else {
                            BitmapData result = null;
                            try {
                                // Screen nails decode through the thumbnail source with fallback,
                                // in ARGB_8888 at the same size cap as ORIGINAL.
                                result = ImageLoader.decodeWithFallback(MediaDataThumbnailSource.of(data), nonCustomFallback, false, Bitmap.Config.ARGB_8888);
                                if (Utilities.isHeicFile(data.getFileName())) {
                                    // HEIC results that come back animated are held still.
                                    if (result instanceof AnimatedImageData) {
                                        ((AnimatedImageData) result).setAnimating(false);
                                    }
                                }
                            } catch (InterruptedException e) {
                                // Cancelled
                            }
                            if (isCancelled()) {
                                result = null;
                            }
                            return result;
                        }
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        playButton.setVisibility(INVISIBLE);
                        bitmapTask = null;
                    }

                    @Override
                    public void onPostExecute(BitmapData result) {
                        if (result == null) {
                            bitmapTask = null;
                            return;
                        }
                        super.onPostExecute(result);
                        // The last flag is true only for SCREEN_NAIL_OVERRIDES_PREVIOUS with a
                        // result whose loaded flag is false.
                        photoView.setImage(result, false, mode == LoadMode.SCREEN_NAIL_OVERRIDES_PREVIOUS && !result.loaded);
                        decodeState = result.errorType;
                        applyZoomLimit(result);
                        if (callback != null) {
                            callback.run();
                        }
                        if (imageLoadedListener != null) {
                            imageLoadedListener.onImageLoaded(data.getId());
                        }
                        // Show the play button for playable videos
                        if (isVideoPlayable(data)) {
                            playButton.setVisibility(VISIBLE);
                            playButton.setOnClickListener(new SecondaryActionClickListener(MediaDataImageView.this, data));
                            playButton.bringToFront();
                        } else {
                            playButton.setVisibility(INVISIBLE);
                        }
                        // Both screen-nail modes record SCREEN_NAIL, so a later setMediaData
                        // treats either as equal to a plain screen nail.
                        loadState = LoadMode.SCREEN_NAIL;
                        bitmapTask = null;
                    }
                };
                bitmapTask.executeOnExecutor(loadExecutor);
                break;

            case THUMBNAIL:
                fullLoadTask = new ExecutableTask<Void, Void, BitmapData>() {
                    @Override
                    public BitmapData doInBackground(Void... params) {
                        if (isCancelled()) {
                            return null;
                        }
                        BitmapData bitmapData = null;
                        try {
                            // Gallery items use the cache manager's gallery decode. Others decode
                            // with fallback in RGB_565 at the cache target size times the
                            // thumbnail ratio.
                            bitmapData =
                                    (data.getListType() == ListType.GALLERY) ? ImageCacheManager.getInstance().decodeGallery(data) : ImageLoader.decodeWithFallback(
                                            data.toFileData(),
                                            ImageCacheManager.getInstance().targetSize * ImageCacheManager.ThumbnailKeys.instance.ratio,
                                            true,
                                            Bitmap.Config.RGB_565);
                        } catch (InterruptedException e) {
                            // Cancelled
                        }
                        if (isCancelled()) {
                            bitmapData = null;
                        }
                        return bitmapData;
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        playButton.setVisibility(INVISIBLE);
                        fullLoadTask = null;
                    }

                    @Override
                    public void onPostExecute(BitmapData result) {
                        super.onPostExecute(result);
                        // The play button is set before the null check, so a playable video shows
                        // it even when the thumbnail fails to decode. Here it gets the primary
                        // click action.
                        if (isVideoPlayable(data)) {
                            playButton.setVisibility(VISIBLE);
                            playButton.setOnClickListener(new PrimaryActionClickListener(MediaDataImageView.this, data));
                            playButton.bringToFront();
                        } else {
                            playButton.setVisibility(INVISIBLE);
                        }
                        if (result == null) {
                            fullLoadTask = null;
                            return;
                        }
                        // Only this branch passes preserveZoom through.
                        photoView.setImage(result, preserveZoom, false);
                        applyZoomLimit(result);
                        if (callback != null) {
                            callback.run();
                        }
                        if (imageLoadedListener != null) {
                            imageLoadedListener.onImageLoaded(data.getId());
                        }
                        fullLoadTask = null;
                    }
                };
                fullLoadTask.executeOnExecutor(loadExecutor);
                break;
        }

    }

    public static enum PlayTrigger {
        TAP, LONG_PRESS,
    }

    /**
     * View controller for video player. Allows abortion of video load task from any handler.
     */
    public static class VideoController {

        public static interface PlaybackListener {
            void onLayoutReady();
        }

        public MatrixVideoView videoView;
        public ProgressView progressView;
        /**
         * Remote URL fetch, kept so stopPlayback can cancel it.
         */
        public ResultTask<MessageResult> videoLoadTask;
        public PlaybackListener playbackListener;

        public VideoController(MatrixVideoView videoView, ProgressView progressView) {
            this.videoView = videoView;
            this.progressView = progressView;
        }

        /**
         * The view is made visible but fully transparent, so nothing shows until a frame is ready.
         * Local clips start at once; remote ones first fetch a stream URL in the background. A
         * null fetcher raises UnauthorizedException before any task starts.
         */
        public void startPlayback(MediaData data, Matrix matrix) throws IOException, UnauthorizedException {
            videoView.setVisibility(VISIBLE);
            videoView.setAlpha(0);
            if (data.hasLocalFile()) {
                progressView.bringToFront();
                progressView.show();
                // The local path is parsed as a URI together with the clip's offset and length
                // inside the file.
                prepareVideo(Uri.parse(data.getLocalFile().getAbsolutePath()), data.getVideoOffset(), data.getVideoLength(), matrix);
            } else {
                final Callable<MessageResult> fetcher = StreamingCallables.streaming(data.getFileData());
                if (fetcher == null) {
                    throw new UnauthorizedException();
                }
                videoLoadTask = new ResultTask<MessageResult>() {
                    @Override
                    public MessageResult doInBackground(Void... params) {
                        MessageResult result = null;
                        try {
                            result = fetcher.call();
                        } catch (Exception e) {
                            // Any failure of the fetch is turned into a result carrying an
                            // ApiResult instead of being thrown.
                            result = new MessageResult(new ApiResult(2, null), 0, null);
                        }
                        return result;
                    }

                    @Override
                    public void onStatus(ApiResult status) {
                        // The spinner is hidden and the error code shown, and the listener is told
                        // even though the video view stays visible at zero alpha.
                        progressView.hide();
                        CloudToast.showErrorCode(status.code, status.message);
                        if (playbackListener != null) {
                            playbackListener.onLayoutReady();
                        }
                    }

                    @Override
                    public void onSuccess(MessageResult result) {
                        MessageResult messageResult = result;
                        AuthManager networkService = ((AppComponent) CloudApplication.getInstance().getPreferences()).getStateMachine();
                        long lastUpdateTime = ((CloudAuthManager) networkService).getLastUpdateTime();
                        long userNo = ((CloudAuthManager) networkService).getUserNo();
                        String ssoId = ((CloudAuthManager) networkService).getSsoId();
                        String accessToken = ((CloudAuthManager) networkService).getAccessToken();
                        // The playback URL is message2 of the result plus query parameters read
                        // from the auth manager.
                        Uri videoUri =
                                Uri.parse(messageResult.message2 + "?device_id=" + lastUpdateTime + "&user_id=" + userNo + "&auth_key=" + ssoId
                                        + "&access_token=" + accessToken);
                        prepareVideo(videoUri, data.getVideoOffset(), data.getVideoLength(), matrix);
                    }
                };
                progressView.bringToFront();
                progressView.show();
                videoLoadTask.executeDefault();
            }
        }

        /**
         * Safe to call when nothing is playing. Stopping also cancels a pending URL fetch and
         * notifies the listener every time.
         */
        public void stopPlayback() {
            progressView.hide();
            videoView.setVisibility(GONE);
            videoView.stopPlayback();
            if (videoLoadTask != null) {
                videoLoadTask.cancel(true);
            }
            if (playbackListener != null) {
                playbackListener.onLayoutReady();
            }
        }

        public boolean isVisible() {
            // INVISIBLE still counts as visible here; only GONE means no clip.
            return (videoView.getVisibility() != GONE);
        }

        /**
         * The clip stays transparent until it can be revealed. Before API 17 that happens once the
         * player is prepared, and from API 17 on at the first rendered frame, which avoids showing
         * a black frame.
         */
        public final void prepareVideo(final Uri uri, final long videoOffset, final long videoLength, Matrix matrix) {
            videoView.setMatrix(matrix);
            videoView.setVideoUri(uri, videoOffset, videoLength);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // Without info callbacks, reveal the video once prepared
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        progressView.hide();
                        videoView.bringToFront();
                        videoView.setAlpha(1);
                    }

                    videoView.start();
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        switch (what) {
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                progressView.hide();
                                videoView.bringToFront();
                                videoView.setAlpha(1);
                                break;
                        }
                        return false;
                    }
                });
            }
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // A positive offset selects the motion-photo message, and otherwise the
                    // live-photo one.
                    CloudToast.showResource(
                            videoOffset > 0 ? R.string.viewer_fail_motion_photo_desc_and : R.string.viewer_fail_live_photo_desc_and,
                            Toast.LENGTH_SHORT);
                    return false;
                }
            });
            // When the clip ends the overlay is removed and the listener is told, just as in
            // stopPlayback, but without cancelling a fetch.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.stopPlayback();
                    videoView.setVisibility(GONE);
                    if (playbackListener != null) {
                        playbackListener.onLayoutReady();
                    }
                }
            });
        }

    }

}
