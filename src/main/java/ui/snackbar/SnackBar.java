/*
 * Shows a bottom snack bar with an optional icon, a message and an optional action button. make
 * walks up from an anchor view to pick a parent, builds the bar and posts a SnackBarShowTask after
 * the given duration. That task adds the view, slides it in and later runs animateOut, which
 * slides it down by its height and removes it. autoDismissRunnable and hideRunnable are the
 * pending callbacks on the application handler, and animateOut and cancelTimers clear both.
 */
package ui.snackbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

import app.base.activity.BaseActivity;
import app.resource.ResourceUtils;
import app.util2.CommonUtils;

import java.lang.ref.WeakReference;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.core.view.ViewPropertyAnimatorUpdateListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class SnackBar {
    public final static FastOutSlowInInterpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    public final static int SNACK_BAR_MARGIN = CommonUtils.dpToPx(22.0F);

    public WeakReference<BaseActivity> hostRef;
    public View view;
    public ViewGroup container;
    public Runnable autoDismissRunnable;
    public Runnable hideRunnable;
    public int height;

    public long duration;


    public SnackBar(BaseActivity activity, ViewGroup container, final String iconCharacter, final String text, final String actionButtonText,
                     long duration, final SnackBar.OnActionListener listener) {
        this.hostRef = new WeakReference<>(activity);
        this.container = container;

        Context context = this.container.getContext();

        this.height = ResourceUtils.getDimensionPixelSize(R.dimen.common_bottom_option_snack_bar_height);
        // The view is inflated against the container for its layout params but not attached;
        // SnackBarShowTask adds it later.
        this.view = LayoutInflater.from(context).inflate(R.layout.view_snackbar, this.container, false);
        // Consumes clicks so they do not reach the views below
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        this.duration = duration;
        TextView tvEllipse = view.findViewById(R.id.tv_view_snackbar_ellipse);

        TextView tvMessage = view.findViewById(R.id.tv_view_snackbar_message);
        if (iconCharacter != null) {
            tvEllipse.setText(iconCharacter);
        }
        tvMessage.setText(text);
        TextView tvButton = view.findViewById(R.id.tv_view_snackbar_button);
        if (actionButtonText != null) {
            tvButton.setText(actionButtonText);
            tvButton.setOnClickListener(v -> {
                if (listener != null) {
                    // The activity is held weakly, so the listener runs only while it still exists
                    // and is neither finishing nor destroyed.
                    BaseActivity activity1 = SnackBar.this.hostRef.get();
                    if (activity1 != null && !activity1.isFinishingOrDestroyed()) {
                        listener.onAction(activity1);
                    }
                }
            });
        } else {
            // Without action text, the button is removed from layout instead of being left empty.
            tvButton.setVisibility(View.GONE);
        }
    }

    public static SnackBar make(BaseActivity activity, View anchorView, String iconCharacter, final String text, final String actionButtonText,
                                long duration, final SnackBar.OnActionListener listener, OnTranslationListener translationListener) {
        // 스낵바의 부모는 CoordinatorLayout 또는 FrameLayout 이어야 함.
        ViewGroup bestParent = null;
        View currentView = anchorView;

        // Walks from the anchor up through its parents. A CoordinatorLayout or the content
        // FrameLayout ends the walk at once. Any other FrameLayout overwrites bestParent, so the
        // highest one seen so far is kept as the fallback.
        do {
            if (currentView instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                bestParent = (ViewGroup) currentView;
                break;
            } else if (currentView instanceof FrameLayout) {
                if (currentView.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    bestParent = (ViewGroup) currentView;
                    break;
                } else {
                    bestParent = (ViewGroup) currentView;
                }
            }
            if (currentView != null) {
                ViewParent parent = currentView.getParent();
                currentView = parent instanceof View ? (View) parent : null;
            }
        } while (currentView != null);


        SnackBar snackBar = new SnackBar(activity, bestParent, iconCharacter, text, actionButtonText, duration, listener);
        snackBar.autoDismissRunnable = new SnackBarShowTask(snackBar, translationListener);
        // duration is the delay before the bar appears, not how long it stays; hiding is scheduled
        // by the show task after its slide-in ends.
        CloudApplication.getInstance().getHandler().postDelayed(snackBar.autoDismissRunnable, snackBar.duration);
        return snackBar;
    }

    public boolean animateOut(OnTranslationListener translationListener) {

        // A bar that was never added, or was already removed, has no parent, so nothing animates
        // and false is returned.
        if (view.getParent() == null) {
            return false;
        }

        // Both pending callbacks are dropped first, so a delayed show or a second hide cannot run
        // after this slide-out starts.
        if (this.autoDismissRunnable != null) {
            CloudApplication.getInstance().getHandler().removeCallbacks(this.autoDismissRunnable);
            this.autoDismissRunnable = null;
        }

        if (this.hideRunnable != null) {
            CloudApplication.getInstance().getHandler().removeCallbacks(this.hideRunnable);
            this.hideRunnable = null;
        }

        // Any running slide-in is cancelled, so the slide down starts from the current position.
        ViewCompat.animate(this.view).cancel();

        ViewPropertyAnimatorCompat q = ViewCompat.animate(this.view);
        q.translationY((float) this.height);
        q.setInterpolator(INTERPOLATOR);
        q.setDuration(350L);

        q.setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(View view) {
                if (translationListener != null) {
                    // Reports how much of the bar shows above the margin. Height 120, translation
                    // 30 and margin 22 give 120 - 30 - 22 = 68, and negative results report 0.
                    int translation = Math.max((int) (SnackBar.this.height - view.getTranslationY() - SNACK_BAR_MARGIN), 0);
                    translationListener.onTranslate(translation);
                }
            }
        });

        q.setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(View view) {
                // The view is detached only when the animation ends; a cancelled animation leaves
                // it in the container.
                if (container != null) {
                    container.removeView(SnackBar.this.view);
                }
            }

            @Override
            public void onAnimationCancel(View view) {

            }
        });
        q.start();

        return true;
    }

    /**
     * Removes both pending callbacks without animating, leaving the view where it is.
     */
    public void cancelTimers() {
        if (this.hideRunnable != null) {
            CloudApplication.getInstance().getHandler().removeCallbacks(this.hideRunnable);
            this.hideRunnable = null;
        }
        if (this.autoDismissRunnable != null) {
            CloudApplication.getInstance().getHandler().removeCallbacks(this.autoDismissRunnable);
            this.autoDismissRunnable = null;
        }
    }

    public interface OnActionListener {
        void onAction(BaseActivity activity);
    }

    public interface OnTranslationListener {
        void onTranslate(int padding);
    }
}
