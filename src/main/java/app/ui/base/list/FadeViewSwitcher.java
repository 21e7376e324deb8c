/*
 * Switches the content of a FrameLayout with an alpha animation. showView first runs the base
 * class's show with skipAnimation set, which also clears the stored view and type. It then stores
 * the new view and its type and calls hide. onHiding clears the layout and adds the stored view. A
 * repeated call with the current type does nothing, and onShown empties the layout.
 */
package app.ui.base.list;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.FrameLayout;

import app.anim.visibility.ViewVisibilityAnimator;

public class FadeViewSwitcher extends ViewVisibilityAnimator<FrameLayout> {

    /**
     * Starts at -1, and show resets it to -1.
     */
    public int pendingIndex = -1;
    public View pendingView;

    public FadeViewSwitcher(FrameLayout target) {
        super(target);
    }

    @Override
    public Animator createShowAnimator(FrameLayout target) {
        return ObjectAnimator.ofFloat(target, "alpha", 0f).setDuration(300L);
    }

    @Override
    public Animator createHideAnimator(FrameLayout target) {
        target.setAlpha(0f);
        return ObjectAnimator.ofFloat(target, "alpha", 1f).setDuration(300L);
    }

    @Override
    public void onHiding() {
        view.removeAllViews();

        if (pendingView != null) {
            if (view.getContext() != null) {
                view.addView(pendingView);
            }
        }
    }

    @Override
    public void onShown() {
        view.removeAllViews();
    }

    @Override
    public void show() {
        super.show();
        pendingView = null;
        pendingIndex = -1;
    }

    public void showView(View view, int viewType) {
        if (pendingIndex == viewType) {
            return;
        }

        skipAnimation = true;
        show();
        skipAnimation = false;

        pendingView = view;
        pendingIndex = viewType;

        hide();
    }
}
