/*
 * A floating button view that slides vertically and draws a long-press progress ring around its
 * inner circle. SlideAnimator animates the shared translation field between 0 and a
 * dimension-based height, and setDragOffset adds any drag beyond maxOffset on top of that field.
 * Touches on the inner circle reach ButtonTouchListener, which sets states in StatusHolder.
 * dispatchDraw reads the state on each frame, starts RippleCircle and ProgressArc, and advances
 * once their timed animations end. A release after the 600 ms fill has completed reports
 * onLongPressEnd to the listener.
 */
package app.pager;

import androidx.core.content.ContextCompat;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.anim.visibility.ViewVisibilityAnimator;
import app.base.AppContext;
import shared.util.text.builder.FloatMath;
import app.startup.BaseCloudApplication;
import app.util2.Logger;

import com.skt.prod.cloud.R;

import java.util.concurrent.atomic.AtomicInteger;

public class FloatingActionButton extends FrameLayout {
    public FloatingActionButtonListener listener;
    public LongPressCallback longPressPolicy;
    public StatusHolder status = new StatusHolder();
    public boolean controlEnabled = true;
    /**
     * The drag distance that setDragOffset absorbs without moving the button; any drag past it
     * lifts the button by the excess.
     */
    public final int maxOffset;
    /**
     * The base vertical offset, written by the slide animators and settleSlide and read by
     * setDragOffset, so a drag is added on top of the slide position.
     */
    public float translation;
    public SlideAnimator slideAnimator;
    public ImageView innerCircle;
    public RippleCircle ripple;
    public ProgressArc progressArc;
    public InnerCircle innerCircleHolder;
    public int lockMarginRight;
    public Paint loadingPaint;
    public int outerCircleWidth;
    public RectF arcBounds;
    public Paint circlePaint;
    /**
     * Only the red channel of the gray colour is kept; RippleCircle reuses it for red, green and
     * blue to build a translucent gray.
     */
    public int circleColor;

    public FloatingActionButton(Context context, int maxOffset) {
        super(context);
        this.maxOffset = maxOffset;
        this.translation = 0.0f;
        setVisibility(View.GONE);
        this.slideAnimator = new SlideAnimator(this);
        View content = LayoutInflater.from(context).inflate(R.layout.view_floating_action_button, this, false);
        this.innerCircle = (ImageView) content.findViewById(R.id.iv_view_floating_action_button_inner_circle);
        // One listener takes clicks, long clicks and raw touches of the inner circle, so every
        // long-press state change begins with its events.
        ButtonTouchListener mButtonTouchListener = new ButtonTouchListener();
        this.innerCircle.setOnClickListener(mButtonTouchListener);
        this.innerCircle.setOnLongClickListener(mButtonTouchListener);
        this.innerCircle.setOnTouchListener(mButtonTouchListener);
        addView(content);
        this.ripple = new RippleCircle();
        this.progressArc = new ProgressArc();
        this.innerCircleHolder = new InnerCircle();
        Resources resources = ((BaseCloudApplication) AppContext.application).getResources();
        this.lockMarginRight = resources.getDimensionPixelSize(R.dimen.floating_action_button_lock_margin_right);
        // The round cap and join keep the arc ends smooth.
        this.loadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.loadingPaint.setColor(ContextCompat.getColor(context, R.color.orange));
        this.loadingPaint.setStyle(Paint.Style.STROKE);
        this.loadingPaint.setStrokeCap(Paint.Cap.ROUND);
        this.loadingPaint.setStrokeJoin(Paint.Join.ROUND);
        this.loadingPaint.setStrokeWidth((float) resources.getDimensionPixelSize(R.dimen.dp_2));
        this.outerCircleWidth = resources.getDimensionPixelSize(R.dimen.floating_action_button_outer_circle_width);
        this.arcBounds = new RectF();
        this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.circleColor = Color.red(ContextCompat.getColor(context, R.color.gray_4));
        setTranslationY(this.translation);
    }


    /**
     * Returns the slide animator's state, or -1 when there is no animator.
     */
    public int getStatus() {
        if (this.slideAnimator == null) {
            return -1;
        }
        return this.slideAnimator.state;
    }


    public void setControlEnabled(boolean controlEnabled) {
        this.controlEnabled = controlEnabled;
    }

    /**
     * Restarts a 500 ms delay after which showRunnable calls hide(), animating translation back to
     * 0. A second call before it fires pushes the deadline out.
     */
    public void scheduleShow() {
        if (this.controlEnabled && this.slideAnimator != null) {
            this.slideAnimator.cancelCallbacks();
            postDelayed(this.slideAnimator.showRunnable, 500);
        }
    }

    /**
     * Cancels any pending delayed hide and then animates translation toward SlideAnimator.height.
     */
    public void showSlide() {
        if (this.controlEnabled && this.slideAnimator != null) {
            this.slideAnimator.cancelCallbacks();
            this.slideAnimator.show();
        }
    }

    /**
     * Calls show() like showSlide does, but a pending delayed hide stays posted and can still fire
     * afterwards.
     */
    public void hideSlide() {
        if (this.controlEnabled && this.slideAnimator != null) {
            this.slideAnimator.show();
        }
    }

    /**
     * Animates translation back to 0 through hide().
     */
    public void stopSlide() {
        if (this.controlEnabled && this.slideAnimator != null) {
            this.slideAnimator.hide();
        }
    }

    /**
     * skipAnimation is raised only around the show() call. Afterwards height is written into
     * translation and setTranslationY directly, so the button ends at that offset at once.
     */
    public void settleSlide() {
        if (this.controlEnabled && this.slideAnimator != null) {
            this.slideAnimator.skipAnimation = true;
            this.slideAnimator.show();
            this.slideAnimator.skipAnimation = false;
            this.translation = this.slideAnimator.height;
            setTranslationY(this.translation);
        }
    }

    /**
     * Lifts the button by the part of offset beyond maxOffset; e.g. maxOffset 100 and translation
     * 0: offset 60 gives 0 and offset 150 gives -50. Nothing is stored, so the next slide
     * animation starts from translation alone.
     */
    public void setDragOffset(int offset) {
        setTranslationY(this.translation + ((float) Math.min(0, -offset + this.maxOffset)));
    }

    public void setLoadingLineColor(int color) {
        this.loadingPaint.setColor(color);
    }

    public void setLongPressPolicy(LongPressCallback longPressPolicy) {
        this.longPressPolicy = longPressPolicy;
    }

    public void setInnerCircleDrawableResourceId(int resId) {
        this.innerCircleHolder.setResource(resId);
    }

    public void setFloatingActionButtonListener(FloatingActionButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * This only toggles long clickability; onLongClick also needs longPressPolicy to allow the
     * press.
     */
    public void setLongPressEnabled(boolean longPressEnabled) {
        this.innerCircle.setLongClickable(longPressEnabled);
    }

    /**
     * Places the arc's square box, outerCircleWidth on a side, against the right edge less
     * lockMarginRight, centred vertically and lifted by half the bottom padding. E.g. width 200,
     * outer 60, inner 40, margin 16 gives left 140 + 10 - 16 = 134. Insetting by half the stroke
     * keeps the whole stroke inside the box.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        float left = (float) ((measuredWidth - this.outerCircleWidth) + ((this.outerCircleWidth - this.innerCircle.getMeasuredWidth()) / 2) - this.lockMarginRight);
        float top = (float) ((measuredHeight - this.outerCircleWidth) / 2);
        float strokeHalf = this.loadingPaint.getStrokeWidth() / 2.0f;
        this.arcBounds.set(left, top - ((float) (getPaddingBottom() / 2)), left + ((float) this.outerCircleWidth), (top + ((float) this.outerCircleWidth)) - ((float) (getPaddingBottom() / 2)));
        this.arcBounds.inset(strokeHalf, strokeHalf);
    }

    /**
     * Advances the long-press state machine one step per frame. The ripple is drawn first and the
     * arc after it, both beneath the children that super.dispatchDraw paints. Every listed state
     * except 11 calls invalidate(), so frames keep coming until the arc rests full in 11 or the
     * state falls back to idle.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        boolean hasRipple = this.ripple.draw(canvas);
        switch (StatusHolder.getStatus2(this.status)) {
            // The long press has begun: fade the ripple in before the arc starts.
            case 1:
                this.status.setStatus(8);
                this.ripple.start(true);
                invalidate();
                break;
            // Released during the ripple fade-in: fade the ripple out while the arc is drawn in
            // whatever state it has.
            case 2:
                this.status.setStatus(9);
                this.ripple.start(false);
                this.progressArc.draw(canvas);
                invalidate();
                break;
            // The arc is filling; once draw reports it has stopped animating, the fill is
            // complete.
            case 3:
                if (!this.progressArc.draw(canvas)) {
                    this.status.setStatus(6);
                }
                invalidate();
                break;
            // Released while the arc was filling or full: reverse it. start() resumes from the
            // current point, so emptying lasts as long as the fill had run.
            case 4:
                this.status.setStatus(5);
                this.progressArc.start(false);
                this.progressArc.draw(canvas);
                invalidate();
                break;
            // Once the arc is empty, the ripple fades out.
            case 5:
                if (!this.progressArc.draw(canvas)) {
                    this.status.setStatus(9);
                    this.ripple.start(false);
                }
                invalidate();
                break;
            // Fill complete: draw once more and then rest in state 11.
            case 6:
                this.progressArc.draw(canvas);
                this.status.setStatus(11);
                invalidate();
                break;
            // Back to idle, with one more frame requested so no ripple or arc stays on screen.
            case 7:
                this.status.setStatus(0);
                invalidate();
                break;
            // Waits for the ripple fade-in to end, then starts filling the arc.
            case 8:
                if (!hasRipple) {
                    this.status.setStatus(3);
                    this.progressArc.start(true);
                }
                invalidate();
                break;
            // The arc keeps being drawn while the ripple fades out; finishing the fade ends the
            // sequence.
            case 9:
                this.progressArc.draw(canvas);
                if (!hasRipple) {
                    this.status.setStatus(7);
                }
                invalidate();
                break;
            case 10:
                this.progressArc.draw(canvas);
                invalidate();
                break;
            // The full arc is held with no invalidate(), so redraws stop until a touch event
            // changes the state.
            case 11:
                this.progressArc.draw(canvas);
                break;
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Supplies 250 ms animators that move translation to height (show animator) or back to 0 (hide
     * animator). Each starts from the current translation, so a reversal mid-slide does not jump.
     */
    public class SlideAnimator extends ViewVisibilityAnimator<View> {
        /**
         * Calls hide(); scheduleShow posts it with a delay and cancelCallbacks removes it.
         */
        public Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                SlideAnimator.this.hide();
            }
        };
        /**
         * The show target for translation, read from the floating_action_button_height dimension.
         */
        public float height = FloatMath.dimension(R.dimen.floating_action_button_height);

        public SlideAnimator(View view) {
            super(view);
        }

        @Override
        public Animator createShowAnimator(View view) {
            ValueAnimator animator = ValueAnimator.ofFloat(FloatingActionButton.this.translation, height).setDuration(250L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Writing the value back into translation lets the opposite animator and
                    // setDragOffset start from the current position.
                    FloatingActionButton.this.translation = (Float) animation.getAnimatedValue();
                    FloatingActionButton button = FloatingActionButton.this;
                    button.setTranslationY(button.translation);
                }
            });
            animator.setInterpolator(new AccelerateInterpolator());
            return animator;
        }

        @Override
        public Animator createHideAnimator(View view) {
            ValueAnimator animator = ValueAnimator.ofFloat(FloatingActionButton.this.translation, 0.0f).setDuration(250L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    FloatingActionButton.this.translation = (Float) animation.getAnimatedValue();
                    FloatingActionButton button = FloatingActionButton.this;
                    button.setTranslationY(button.translation);
                }
            });
            animator.setInterpolator(new DecelerateInterpolator());
            return animator;
        }

        public final void cancelCallbacks() {
            FloatingActionButton.this.removeCallbacks(showRunnable);
        }
    }

    // Holds the long press state; the names of the values are listed in setStatus.
    public static class StatusHolder {
        public AtomicInteger value = new AtomicInteger(0);

        public static int getStatus2(StatusHolder holder) {
            return holder.value.get();
        }

        /**
         * When ERROR logging is enabled, the state's name is logged before it is stored. Values
         * outside 0 to 11 are logged as UNKNOWN but still stored.
         */
        public final void setStatus(int status) {
            if (Logger.isLoggable(Log.ERROR)) {
                StringBuilder builder = FloatMath.newBuilder("setStatus: ");
                String name;
                switch (status) {
                    case 0:
                        name = "IDLE";
                        break;
                    case 1:
                        name = "LONG_PRESS_STARTED";
                        break;
                    case 2:
                        name = "LONG_PRESS_CANCELED";
                        break;
                    case 3:
                        name = "LONG_PRESS_PROGRESS";
                        break;
                    case 4:
                        name = "LONG_PRESS_PROGRESS_CANCELED";
                        break;
                    case 5:
                        name = "LONG_PRESS_CANCELED_PROGRESS";
                        break;
                    case 6:
                        name = "LONG_PRESS_FINISHED_SUCCESS";
                        break;
                    case 7:
                        name = "LONG_PRESS_FINISHED_FAILURE";
                        break;
                    case 8:
                        name = "SHOW_LOADING_BACKGROUND";
                        break;
                    case 9:
                        name = "HIDE_LOADING_BACKGROUND";
                        break;
                    case 10:
                        name = "SHOW_PROGRESS_COMPLETE";
                        break;
                    case 11:
                        name = "HIDE_PROGRESS_COMPLETE";
                        break;
                    default:
                        name = "UNKNOWN";
                        break;
                }
                Logger.error("FloatingActionButton", builder.append(name).toString());
            }
            value.set(status);
        }
    }

    public interface FloatingActionButtonListener {
        void onFabClick(FloatingActionButton button);

        void onLongPressEnd();
    }

    /**
     * Feeds inner-circle events into the state machine; dispatchDraw then does the drawing side of
     * each transition.
     */
    public class ButtonTouchListener implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

        /**
         * A click is reported only in the idle state, so taps that land during a long-press
         * sequence are dropped.
         */
        @Override
        public void onClick(View view) {
            if (StatusHolder.getStatus2(FloatingActionButton.this.status) == 0) {
                FloatingActionButton button = FloatingActionButton.this;
                FloatingActionButtonListener listener = button.listener;
                if (listener != null) {
                    listener.onFabClick(button);
                }
            }
        }

        /**
         * Expects longPressPolicy to have been set. Moves idle to state 1 and invalidates so
         * dispatchDraw starts the ripple. Returning false leaves the long click unconsumed.
         */
        @Override
        public boolean onLongClick(View view) {
            if (!FloatingActionButton.this.longPressPolicy.isLongPressAllowed()) {
                return false;
            }
            if (StatusHolder.getStatus2(FloatingActionButton.this.status) == 0) {
                FloatingActionButton.this.status.setStatus(1);
            }
            FloatingActionButton.this.invalidate();
            return false;
        }

        /**
         * Returns false so the inner circle still receives the event for its click and long-click
         * handling.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int current = StatusHolder.getStatus2(FloatingActionButton.this.status);
            int action = event.getAction();
            // the finger was lifted or the gesture was cancelled
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_UP) {
                // State 1, where the ripple has not started yet, goes straight back to idle.
                // States 3 and 6 reverse the arc, 8 fades the ripple out, and 10 and 11 fade out
                // and tell the listener the long press ended.
                switch (current) {
                    case 1:
                        FloatingActionButton.this.status.setStatus(0);
                        break;
                    case 3:
                    case 6:
                        FloatingActionButton.this.status.setStatus(4);
                        break;
                    case 8:
                        FloatingActionButton.this.status.setStatus(2);
                        break;
                    case 10:
                    case 11:
                        FloatingActionButton.this.status.setStatus(2);
                        FloatingActionButtonListener listener = FloatingActionButton.this.listener;
                        if (listener != null) {
                            listener.onLongPressEnd();
                        }
                        break;
                    default:
                        break;
                }
                FloatingActionButton.this.invalidate();
            }
            return false;
        }
    }

    public class InnerCircle {

        /**
         * Ids of zero or below are ignored and the current image is kept.
         */
        public final void setResource(int resId) {
            if (resId <= 0) {
                return;
            }
            FloatingActionButton.this.innerCircle.setImageResource(resId);
        }
    }

    /**
     * Draws the loading arc over a fixed 600 ms, either filling toward 360 degrees or emptying
     * toward 0.
     */
    public class ProgressArc {
        public boolean filling;
        public long startTime;
        public long endTime;

        /**
         * E.g. a fill started 200 ms ago has 400 ms left. Reversing moves startTime 400 ms into
         * the past, so the new run ends 200 ms from now, as long as the fill had run.
         */
        public void start(boolean filling) {
            long remaining = this.endTime - SystemClock.elapsedRealtime();
            if (remaining > 0L) {
                // continue from the point the running animation has reached
                this.startTime = SystemClock.elapsedRealtime() - remaining;
            } else {
                this.startTime = SystemClock.elapsedRealtime();
            }
            this.filling = filling;
            this.endTime = this.startTime + 600L;
        }

        // Returns true while the arc is still animating.
        public final boolean draw(Canvas canvas) {
            long now = SystemClock.elapsedRealtime();
            boolean animating = false;
            float sweepAngle;
            // After endTime a fill holds 360 degrees and an emptying arc holds 0.
            if (filling) {
                if (now > endTime) {
                    sweepAngle = 360.0f;
                } else {
                    sweepAngle = 360.0f - fraction(now) * 360.0f;
                    animating = true;
                }
            } else if (now > endTime) {
                sweepAngle = 0.0f;
            } else {
                sweepAngle = 360.0f * fraction(now);
                animating = true;
            }
            FloatingActionButton button = FloatingActionButton.this;
            // -90 degrees puts the start of the arc at the top of the box.
            canvas.drawArc(button.arcBounds, -90.0f, sweepAngle, false, button.loadingPaint);
            return animating;
        }

        /**
         * remaining runs from 1 at the start to 0 at endTime. When filling, the drawn sweep works
         * out to 360 * (elapsed/600)^1.6, so 300 ms gives about 119 degrees. Emptying returns
         * remaining as is, a linear fall that gives 180 degrees at 300 ms.
         */
        public final float fraction(long now) {
            float remaining = (endTime - now) / 600.0f;
            return filling ? (float) (1.0 - Math.pow(1.0f - remaining, 1.600000023841858)) : remaining;
        }
    }

    /**
     * A gray disc of diameter outerCircleWidth at the view centre, faded in or out over 250 ms
     * with alpha of at most 50 out of 255.
     */
    public class RippleCircle {
        public long startTime;
        public long endTime;
        public boolean appearing;

        public void start(boolean appearing) {
            this.appearing = appearing;
            this.startTime = SystemClock.elapsedRealtime();
            this.endTime = this.startTime + 250L;
        }

        // Returns true while the circle is still fading.
        public final boolean draw(Canvas canvas) {
            long now = SystemClock.elapsedRealtime();
            boolean visible = true;
            boolean animating = false;
            float progress = 1.0f;
            // When appearing, the disc stays visible at full alpha after the fade; when
            // disappearing, it stops being drawn once the fade ends.
            if (appearing) {
                if (now <= endTime) {
                    progress = 1.0f - (endTime - now) / 250.0f;
                    animating = true;
                }
            } else if (now > endTime) {
                progress = 0.0f;
                visible = false;
            } else {
                progress = (endTime - now) / 250.0f;
                animating = true;
            }
            if (visible) {
                int measuredWidth = FloatingActionButton.this.getMeasuredWidth();
                int measuredHeight = FloatingActionButton.this.getMeasuredHeight();
                FloatingActionButton button = FloatingActionButton.this;
                int gray = button.circleColor;
                // progress from 0 to 1 scales alpha from 0 to 50; e.g. halfway through a fade
                // gives alpha 25.
                button.circlePaint.setColor(Color.argb((int) (progress * 50.0f), gray, gray, gray));
                // The integer division runs before the float conversion, so a width of 101 gives
                // centre 50.
                float centerX = measuredWidth / 2;
                float centerY = measuredHeight / 2;
                canvas.drawCircle(centerX, centerY, button.outerCircleWidth / 2, button.circlePaint);
            }
            return animating;
        }
    }

    public interface LongPressCallback {
        boolean isLongPressAllowed();
    }
}
