/*
 * Puts a loading spinner over a content view in one frame and switches between them by visibility.
 * wrap builds the overlay and leaves it loading. hideLoading or hideLoadingThen reveal the
 * content, optionally with a fade, and showLoading brings the spinner back. The state field gates
 * every transition. repeatCount, fed by the spinner's repeat callback, decides whether
 * hideLoadingThen hides at once or posts a delayed hide, which detaching from the window cancels.
 */
package app.pager;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.dimmable.DimmableFrameLayout;
import com.skt.prod.cloud.activities.view.imageview.ImageRotateView;
import com.skt.prod.cloud.application.CloudApplication;

import app.base.AppContext;
import app.startup.BaseCloudApplication;
import app.util.Utilities;

public class LoadingOverlayLayout extends DimmableFrameLayout implements ImageRotateView.OnAnimationRepeatListener {

    /**
     * showLoading moves INITIAL or CONTENT through SHOWING_LOADING to LOADING, and hideLoading
     * moves LOADING to HIDING_LOADING. The state then reaches CONTENT at once, or when the fade
     * ends or is cancelled.
     */
    private static final int STATE_INITIAL = 0;
    private static final int STATE_SHOWING_LOADING = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_HIDING_LOADING = 3;
    private static final int STATE_CONTENT = 4;
    public ImageRotateView loadingView;
    public View contentView;
    public int state = STATE_INITIAL;
    /**
     * Holds the delayed hide posted by hideLoadingThen; null when none is waiting.
     */
    public Runnable pendingHide;
    /**
     * Last count passed to onAnimationRepeat; both showLoading and hideLoading reset it to 0.
     */
    public int repeatCount;

    public LoadingOverlayLayout(Context context) {
        super(context);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * The content is added first and the spinner second, so the spinner sits above it, centred.
     * The closing showLoading(false) hides the content and shows the spinner without starting its
     * animation, leaving state at LOADING.
     */
    public static LoadingOverlayLayout wrap(View view) {
        LoadingOverlayLayout overlay = new LoadingOverlayLayout(view.getContext());
        overlay.contentView = view;
        overlay.addView(view);

        overlay.loadingView = new ImageRotateView(overlay.getContext());
        overlay.loadingView.setImageResource(R.drawable.loading_1);
        overlay.loadingView.setOnAnimationRepeatListener(overlay);
        overlay.loadingView.setVisibility(GONE);

        Resources r = CloudApplication.getInstance().getResources();
        int diameter = r.getDimensionPixelSize(R.dimen.progress_circle_size);
        int elevation = ((BaseCloudApplication) AppContext.instance).getResources().getDimensionPixelSize(R.dimen.shadow_elevation);
        Utilities.setOvalOutline(overlay.loadingView, diameter, diameter, elevation);

        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER;
        overlay.addView(overlay.loadingView, loadingParams);

        overlay.showLoading(false);

        return overlay;
    }

    public boolean isLoading() {
        // False while the content fades in, since that phase is HIDING_LOADING.
        return state == STATE_SHOWING_LOADING || state == STATE_LOADING;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingHide != null) {
            removeCallbacks(pendingHide);
            pendingHide = null;
        }
    }

    public void showLoading(final boolean animate) {
        // SHOWING_LOADING lasts only inside this block, and the call ends at LOADING. From LOADING
        // or HIDING_LOADING only the optional animation restart happens.
        if (state == STATE_INITIAL || state == STATE_CONTENT) {
            state = STATE_SHOWING_LOADING;
            repeatCount = 0;
            contentView.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
            if (animate) {
                loadingView.startAnimation();
            }
            state = STATE_LOADING;
        } else {
            if (animate) {
                loadingView.startAnimation();
            }
        }
    }

    public void hideLoading(boolean animate) {
        // Any state other than LOADING makes this a no-op, so a call during a fade or after the
        // content is shown does nothing.
        if (state != STATE_LOADING) {
            return;
        }
        state = STATE_HIDING_LOADING;
        repeatCount = 0;
        loadingView.stopAnimation();
        loadingView.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
        if (animate) {
            // The content fades from alpha 0 to 1 over 300 ms. Both end and cancel set CONTENT, so
            // a cut-short fade still leaves HIDING_LOADING.
            contentView.setAlpha(0.0f);
            ViewPropertyAnimatorCompat animation = ViewCompat.animate(contentView);
            animation.alpha(1.0f);
            animation.setDuration(300L);
            animation.setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationEnd(View view) {
                    state = STATE_CONTENT;
                }

                @Override
                public void onAnimationStart(View view) {
                }

                @Override
                public void onAnimationCancel(View view) {
                    state = STATE_CONTENT;
                }
            });
            animation.start();
        } else {
            state = STATE_CONTENT;
        }
    }

    public void cancelPendingHide() {
        if (pendingHide != null) {
            removeCallbacks(pendingHide);
            pendingHide = null;
        }
    }

    public void hideLoadingThen(final Runnable action, final boolean animate) {
        if (state == STATE_CONTENT) {
            action.run();
        } else {
            // Only one delayed hide is kept; a newer call replaces the older one, and the older
            // action is dropped.
            if (pendingHide != null) {
                removeCallbacks(pendingHide);
                pendingHide = null;
            }
            // let the loading animation run at least one cycle before hiding
            if (repeatCount < 1 && ViewCompat.isAttachedToWindow(this)) {
                pendingHide = new Runnable() {
                    @Override
                    public void run() {
                        hideLoading(animate);
                        pendingHide = null;
                        action.run();
                    }
                };
                // The delay is the spinner's duration for one cycle, as returned by
                // getDurationFor(1).
                postDelayed(pendingHide, loadingView.getDurationFor(1));
            } else {
                // Reached once a repeat has been reported or when detached. From HIDING_LOADING,
                // hideLoading returns early but the action still runs.
                hideLoading(animate);
                action.run();
            }
        }
    }

    @Override
    public void onAnimationRepeat(int repeatCount) {
        this.repeatCount = repeatCount;
    }
}
