/*
 * Draws a horizontal seek bar as a thin track with a draggable thumb image, and turns touches into
 * progress updates. The container holds a 3dp track and a 40dp thumb, both centred vertically, and
 * paints the bars itself in onDraw over the track's bounds. It uses three Paints whose colours
 * come from the setters, drawn as background, then optional secondary, then primary. One
 * TouchHandler is attached to both the container and the thumb. It converts screen x into progress
 * through xToProgress, stores it, and notifies the listener. Every setter calls postInvalidate, so
 * the next onDraw repositions the thumb and repaints the bars.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

import app.startup.BaseCloudApplication;
import app.base.AppContext;
import androidx.core.content.ContextCompat;

public class TProgressSeekbar extends FrameLayout {

    public LinearLayout track;
    public ImageView thumb;
    public ProgressChangeListener listener;

    public int thumbSize;
    public int thumbOffset;


    public int max = 100;
    public int progress = 0;
    /**
     * Integer.MIN_VALUE marks "no secondary progress", and onDraw skips the secondary bar while it
     * holds this value.
     */
    public int secondaryProgress = Integer.MIN_VALUE;

    public final Paint backgroundPaint = new Paint();
    public final Paint progressPaint = new Paint();
    public final Paint secondaryPaint = new Paint();
    public TProgressSeekbar.TouchHandler touchHandler = new TProgressSeekbar.TouchHandler();


    public TProgressSeekbar(Context context) {
        super(context);
        initView(context);
    }

    public TProgressSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TProgressSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {

        // A ViewGroup skips onDraw by default, so without this call the track bars would never be
        // painted.
        setWillNotDraw(false);

        // The thumb is 40dp square, and thumbOffset is the 12dp inset that onDraw uses to let the
        // thumb overhang both ends of the track.
        thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, CloudApplication.getInstance().getResources().getDisplayMetrics());
        thumbOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, ((BaseCloudApplication) AppContext.context).getResources().getDisplayMetrics());
        int trackHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, ((BaseCloudApplication) AppContext.context).getResources().getDisplayMetrics());


        LayoutParams trackParam = new LayoutParams(LayoutParams.MATCH_PARENT, trackHeight);
        trackParam.gravity = Gravity.CENTER_VERTICAL;

        track = new LinearLayout(context);
        // The container and the thumb share this handler, so a down on either one starts tracking
        // with the same dragging state.
        this.setOnTouchListener(touchHandler);

        this.addView(track, trackParam);


        LayoutParams thumbParam = new LayoutParams(thumbSize, thumbSize);
        thumbParam.gravity = Gravity.CENTER_VERTICAL;

        thumb = new ImageView(context);

        thumb.setImageResource(R.drawable.audio_icon_play_handle_selector);
        thumb.setClickable(true);
        thumb.setOnTouchListener(touchHandler);

        this.addView(thumb, thumbParam);
    }

    @Override
    public void onDraw(Canvas canvas) {

        //Draw thumb
        int calcProgress = this.progress;
        // Travel width for the thumb is the track width minus the thumb size less its two insets.
        // With density 1 and a 400px track that is 400 - (40 - 24) = 384.
        int containerWidth = this.track.getWidth() - (this.thumbSize - this.thumbOffset * 2);
        float progressRatio = (float) containerWidth / max;

        // This local shadows the field, and this.thumbOffset here still reads the 12dp field.
        // Example: 384 / 100 * 50 - 12 + 0 padding = 180.
        int thumbOffset = (int) ((progressRatio * calcProgress) - this.thumbOffset + this.getPaddingLeft());
        int maxOffset = containerWidth + this.thumbOffset - this.getPaddingRight();
        int minOffset = -this.thumbOffset + this.getPaddingLeft();
        // Clamps the thumb x between the two bounds. In the example they are -12 and 396, so the
        // 180 stays as it is.
        this.thumb.setX(Math.max(minOffset, Math.min(maxOffset, thumbOffset)));


        int left = track.getLeft();
        int top = track.getTop();
        //Draw background
        canvas.drawRect(left, top, left + track.getWidth(), top + track.getHeight(), this.backgroundPaint); // 배경

        // Draw second progress
        if (secondaryProgress != Integer.MIN_VALUE) {
            int secondProgressPixels = progressToPixels(secondaryProgress);
            canvas.drawRect(left, top, left + secondProgressPixels, top + track.getHeight(), this.secondaryPaint);
        }

        // Drawn last, so the primary bar sits on top of the background and secondary bars.
        canvas.drawRect(left, top, left + progressToPixels(this.progress), top + track.getHeight(), this.progressPaint); // Active bar
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.track.setEnabled(enabled);
        this.thumb.setEnabled(enabled);
    }


    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }


    public void setOnProgressBarChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        // Only the upper bound is capped here, and the listener receives the argument as passed,
        // with fromUser false.
        this.progress = Math.min(this.max, progress);

        ProgressChangeListener listener = this.listener;
        if (listener != null) {
            listener.onProgressChanged(progress, false);
        }

        postInvalidate();
    }

    public void setProgressBackgroundColor(int color) {
        // color is a colour resource id resolved through the view's context, not an ARGB value.
        // The same holds for the other colour setters.
        this.backgroundPaint.setColor(ContextCompat.getColor(this.getContext(), color));
        postInvalidate();
    }

    public void setProgressColor(int color) {
        this.progressPaint.setColor(ContextCompat.getColor(this.getContext(), color));
        this.postInvalidate();
    }

    public void setSecondProgress(int progress) {
        // Passing Integer.MIN_VALUE hides the secondary bar again, because it equals the marker
        // value that onDraw checks.
        this.secondaryProgress = Math.min(this.max, progress);
        this.postInvalidate();
    }

    public void setSecondProgressColor(int color) {
        this.secondaryPaint.setColor(ContextCompat.getColor(this.getContext(), color));
        this.postInvalidate();
    }

    public interface ProgressChangeListener {

        void onProgressChanged(int progress, boolean fromUser);

        void onStartTrackingTouch();

        void onStopTrackingTouch();
    }

    public class TouchHandler implements OnTouchListener {

        /**
         * Set on a down and cleared on up or cancel. Move events change progress only while it is
         * set.
         */
        public boolean dragging;

        private TouchHandler() {
            this.dragging = false;
        }

        /**
         * Action 0 is down, 1 is up and 2 is move. Down starts tracking, and it moves the progress
         * only if the touch falls inside the track span. Move updates the progress only while
         * dragging. Up or cancel ends tracking without changing the progress, and any other action is
         * ignored. Every event is consumed.
         */
        public boolean onTouch(View view, MotionEvent event) {

            float rawX;
            boolean shouldUpdate;
            // Breaking out of this block leaves shouldUpdate false. Only a down inside the track,
            // or a move while dragging, falls through to the assignment below.
            handleAction:
            {
                rawX = event.getRawX();
                int action = event.getAction();
                shouldUpdate = false;
                if (action != 0) {
                    if (action != 1 && action != 3) {
                        if (action != 2) {
                            break handleAction;
                        }
                        if (!this.dragging) {
                            break handleAction;
                        }
                    } else {
                        TProgressSeekbar.this.thumb.setPressed(false);
                        this.dragging = false;
                        ProgressChangeListener stopListener = TProgressSeekbar.this.listener;
                        if (stopListener != null) {
                            stopListener.onStopTrackingTouch();
                        }
                        break handleAction;
                    }
                } else {
                    TProgressSeekbar.this.thumb.setPressed(true);
                    this.dragging = true;
                    ProgressChangeListener startListener = TProgressSeekbar.this.listener;
                    if (startListener != null) {
                        startListener.onStartTrackingTouch();
                    }

                    rawX = event.getRawX();
                    int[] seekbarLocation = new int[2];
                    TProgressSeekbar.this.getLocationOnScreen(seekbarLocation);
                    float seekbarX = seekbarLocation[0];
                    float trackStart = TProgressSeekbar.this.track.getX() + seekbarX;
                    float trackEnd = trackStart + (float) TProgressSeekbar.this.track.getWidth();
                    // A down outside the track still starts tracking and presses the thumb, but
                    // the progress does not jump. Example: seekbar at screen x 100 with a 400px
                    // track gives the span 100 to 500, and 500 itself is excluded.
                    if (rawX < trackStart || rawX >= trackEnd) {
                        break handleAction;
                    }
                }

                shouldUpdate = true;
            }

            if (shouldUpdate) {
                // Writes the outer progress field directly, and setProgress then applies the max
                // cap. A listener therefore gets onProgressChanged twice per update: first with
                // fromUser false from setProgress, then with true here.
                progress = xToProgress(TProgressSeekbar.this, (int) rawX);
                setProgress(progress);
                ProgressChangeListener changeListener = TProgressSeekbar.this.listener;
                if (changeListener != null) {
                    changeListener.onProgressChanged(progress, true);
                }

                invalidate();
            }
            return true;
        }
    }


    /**
     * Scales progress linearly onto the track width and clamps the result to 0 through the width.
     * Example: width 400, max 100, progress 25 gives 100px.
     */
    public final int progressToPixels(int progress) {
        int currentProgressWidth = track.getWidth();
        return Math.max(0, Math.min(currentProgressWidth, (int) ((((float) currentProgressWidth / max) * progress))));
    }

    /**
     * Converts a screen x into progress by subtracting the seekbar's screen left and the track's
     * x, scaling by max per track pixel, and clamping to 0 through max. Example: seekbar at 100,
     * track x 0, width 400, max 100, x 300 gives 200 * 0.25 = 50.
     */
    public static int xToProgress(final TProgressSeekbar progressBar, int x) {
        int[] location = new int[2];
        progressBar.getLocationOnScreen(location);
        float positionOnLayoutX = (int) (x - (location[0] + progressBar.track.getX()));
        int currentProgressWidth = progressBar.track.getWidth();
        return Math.max(0, Math.min(progressBar.max, (int) ((((float) progressBar.max / currentProgressWidth) * positionOnLayoutX))));
    }


}
