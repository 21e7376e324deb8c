package com.skt.prod.cloud.activities.view.floatingactionmenu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import app.menu.touch.LayerTypeAnimatorListener;
import app.menu.touch.MenuItemView;

/**
 * A column of menu buttons, anchored at its bottom right. Collapsed, the buttons sit folded onto
 * the bottom one and are hidden; expanding slides them up into place. The update listener hears
 * how far the menu is open, from 0 (collapsed) to 1 (expanded).
 */
public class FloatingActionsMenu extends ViewGroup {

    public interface OnMenuUpdateListener {
        void onMenuUpdate(float percent);
    }

    private static final long ANIMATION_DURATION = 300L;

    private final int buttonSpacing;
    private final List<ButtonAnimator> buttonAnimators = new ArrayList<>();
    private boolean expanded;
    private AnimatorSet currentAnimation;
    private ValueAnimator progressAnimator;
    private OnMenuUpdateListener updateListener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
    }

    public void setOnFloatingActionsMenuUpdateListener(OnMenuUpdateListener listener) {
        this.updateListener = listener;
    }

    /** Adds a button above the ones already added. */
    public void addButton(MenuItemView button) {
        addView(button, 0);
        button.setAlpha(expanded ? 1f : 0f);
        button.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
        buttonAnimators.add(new ButtonAnimator(button));
        requestLayout();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        animateButtons(true);
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        animateButtons(false);
    }

    private void animateButtons(boolean expand) {
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }
        List<Animator> animators = new ArrayList<>();
        for (ButtonAnimator buttonAnimator : buttonAnimators) {
            animators.add(buttonAnimator.create(expand));
        }
        float from = progressAnimator != null ? (Float) progressAnimator.getAnimatedValue() : (expand ? 0f : 1f);
        progressAnimator = ValueAnimator.ofFloat(from, expand ? 1f : 0f);
        progressAnimator.addUpdateListener(animation -> {
            if (updateListener != null) {
                updateListener.onMenuUpdate((Float) animation.getAnimatedValue());
            }
        });
        animators.add(progressAnimator);
        currentAnimation = new AnimatorSet();
        currentAnimation.setDuration(ANIMATION_DURATION);
        currentAnimation.setInterpolator(new DecelerateInterpolator());
        currentAnimation.playTogether(animators);
        currentAnimation.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            width = Math.max(width, child.getMeasuredWidth());
            height += child.getMeasuredHeight();
            count++;
        }
        if (count > 1) {
            height += buttonSpacing * (count - 1);
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        int foldedTop = -1;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childTop = bottom - child.getMeasuredHeight();
            child.layout(right - child.getMeasuredWidth(), childTop, right, bottom);
            if (foldedTop < 0) {
                foldedTop = childTop;
            }
            // Collapsed, every button lies on the bottom one.
            float collapsedY = foldedTop - childTop;
            for (ButtonAnimator buttonAnimator : buttonAnimators) {
                if (buttonAnimator.view == child) {
                    buttonAnimator.collapsedTranslationY = collapsedY;
                }
            }
            if (!expanded && (currentAnimation == null || !currentAnimation.isRunning())) {
                child.setTranslationY(collapsedY);
            }
            bottom = childTop - buttonSpacing;
        }
    }

    /** Moves one button between its folded and its open place, on a hardware layer. */
    public class ButtonAnimator {
        public final View view;
        public float collapsedTranslationY;

        public ButtonAnimator(View view) {
            this.view = view;
        }

        public Animator create(final boolean expand) {
            ObjectAnimator move = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,
                    expand ? 0f : collapsedTranslationY);
            ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, expand ? 1f : 0f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(move, fade);
            set.addListener(new LayerTypeAnimatorListener(this, view));
            set.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!expanded) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            });
            return set;
        }
    }
}
