/*
 * Drives pinch zoom between column counts on a TorvoTroView. onScaleBegin refuses to start while a
 * session exists, thumbnails are updating, the zoom animator runs or a page is loading; otherwise
 * it switches to SCALE mode and stores a GestureState holding the starting span. The first onScale
 * that moves far enough picks the neighbouring count, applies that grid's prepared slot map and
 * starts the animator. Later calls clamp the accumulated scale and post it to the animator for the
 * next frame, and onScaleEnd passes the end of the gesture to the view.
 */
package app.media.cache;

import android.view.Choreographer;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import app.calendar.grid.GridSet;
import app.gallery.main.ViewModeListener;
import app.torvotro.listener.EmptyListener;

public class ThumbnailScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    public final TorvoTroView view;

    public ThumbnailScaleListener(TorvoTroView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        GestureState state = this.view.scaleSession;

        if (state == null) {
            this.view.cancelScale();
            return false;
        }

        int newPointerCount;

        if (!state.moved) {
            // A span within an eighth of the touch slop of the starting span is ignored, so finger
            // jitter does not pick a grid; the session waits for a larger movement.
            if (Math.abs(detector.getCurrentSpan() - state.velocity) < ViewConfiguration.get(this.view.getContext()).getScaledTouchSlop() * 0.125F) {
                return true;
            }

            newPointerCount = this.view.layoutConfig.currentCount;
            // A span below the start (pinching in) asks for the next count, and a larger span asks
            // for the previous one. A result of zero means there is no neighbour in that
            // direction, and the gesture is cancelled.
            if (detector.getCurrentSpan() < state.velocity) {
                newPointerCount = this.view.layoutConfig.nextCount(newPointerCount);

                if (newPointerCount == 0) {
                    this.view.cancelScale();
                    return false;
                }
            } else if (detector.getCurrentSpan() > state.velocity) {
                newPointerCount = this.view.layoutConfig.previousCount(newPointerCount);

                if (newPointerCount == 0) {
                    this.view.cancelScale();
                    return false;
                }
            } else {
                this.view.cancelScale();
                return false;
            }

            state.activePointer = newPointerCount;
            GridSet grids = this.view.layoutConfig;
            // offset is the current count divided by the target count, for example 4 to 2 columns
            // gives 2.0 and 2 to 4 gives 0.5. It later bounds the scale.
            state.offset = (float) grids.currentCount / newPointerCount;
            if (grids.gridFor(newPointerCount) == null) {
                this.view.cancelScale();
                return false;
            }

            int oldPointerCount = grids.currentCount;

            // The target grid's slot map must already exist. If it does not, the view is asked to
            // open that grid, and false is returned without setting moved, so a later onScale
            // makes the choice again.
            if (newPointerCount > oldPointerCount) {
                if (this.view.nextSlotMap == null) {
                    this.view.openNextGrid(grids.gridFor(newPointerCount), null);
                    return false;
                }
                this.view.applySlotMap(this.view.nextSlotMap, false, this.view.getAnchorIndex(), true);
                state.slotState = this.view.nextSlotMap;
            } else if (newPointerCount < oldPointerCount) {
                if (this.view.prevSlotMap == null) {
                    this.view.openPrevGrid(grids.gridFor(newPointerCount), null);
                    return false;
                }
                this.view.applySlotMap(this.view.prevSlotMap, false, this.view.getAnchorIndex(), true);
                state.slotState = this.view.prevSlotMap;
            } else {
                this.view.cancelScale();
                return false;
            }

            state.startDistance = this.view.scrollView.getScrollY();
            this.view.touchGestureState.updateListener = new ZoomAnimator.ScaleUpdateListener() {
                @Override
                public void onUpdate(float newScale) {
                    ThumbnailScaleListener.this.view.applyEffectScale(newScale);
                }
            };
            this.view.touchGestureState.startAnimation(true);
            state.moved = true;
        }

        if (state.moved) {

            if (this.view.effectView != null) {
                // When an effect view is present, the raw span divided by 600 is applied as the
                // effect scale and no grid scaling happens.
                float factor = (detector.getCurrentSpan() - 0.0F) / 600.0F;
                this.view.applyEffectScale(factor);
                return true;
            }

            // The detector's per-event factor is multiplied onto the scale stored last time, so
            // the scale builds up across calls.
            float localScale = detector.getScaleFactor() * state.scale;
            float scale;
            // Clamps the scale between the target grid's ratio and 1
            if (state.offset < 1.0F) {
                // With offset 0.5, a product of 0.3 becomes 0.5 and 1.2 becomes 1.0. With offset
                // 2.0 the allowed range is 1.0 to 2.0.
                scale = localScale <= state.offset ? state.offset : localScale;
                if (scale > 1.0F) {
                    scale = 1.0F;
                }
            } else {
                scale = localScale >= state.offset ? state.offset : localScale;
                if (scale < 1.0F) {
                    scale = 1.0F;
                }
            }

            this.view.setScaling(true);
            this.view.showStickyDateBar = false;
            state.scale = scale;

            ZoomAnimator animator = this.view.touchGestureState;
            animator.targetScale = scale;
            animator.running = true;
            // The frame callback is removed before it is posted again, so a burst of scale events
            // leaves at most one pending frame for the animator.
            Choreographer.getInstance().removeFrameCallback(animator);
            Choreographer.getInstance().postFrameCallback(animator);
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (this.view.scaleSession != null) {
            return false;
        }
        if (this.view.isUpdatingThumbnails) {
            return false;
        }
        if (this.view.touchGestureState.running) {
            this.view.cancelScale();
            return false;
        }
        if (this.view.nextLoadingLock || this.view.prevLoadingLock) {
            this.view.cancelScale();
            return false;
        }
        this.view.setTouchMode(TorvoTroView.TouchMode.SCALE);
        this.view.releaseImageThumbnails();

        this.view.scaleSession = new GestureState();
        this.view.scaleSession.velocity = detector.getCurrentSpan();
        GestureState state = this.view.scaleSession;
        ScaleState scaleState = null;
        if (this.view.visibleThumbnails.size() != 0) {
            scaleState = new ScaleState();
            this.view.visibleThumbnails.size();
            int length = this.view.visibleThumbnails.valueAt(0).getThumbnailSlot().slotIndex;
            // When thumbnails are visible, the first column layout's translation and scale and the
            // scroll position are kept in a ScaleState; otherwise the session's scaleState stays
            // null.
            scaleState.minScale = this.view.columnLayouts[0].getTranslationY();
            scaleState.mode = this.view.scrollView.getScrollY();
            scaleState.maxScale = this.view.columnLayouts[0].getScaleY();
        }
        state.scaleState = scaleState;
        this.view.scaleSession.moved = false;

        EmptyListener statusListener = this.view.scaleStatusListener;
        if (statusListener != null) {
            EmptyListener viewModeListener = (ViewModeListener) statusListener;
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        this.view.endScale(true);
    }
}
