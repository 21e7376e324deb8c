/*
 * Draws one thumbnail cell: a bitmap scaled and rotated into the view's bounds, or a gray fill
 * while none is ready, with the inflated highlight and video-mark child views drawn on top.
 * setImage starts either an immediate or a faded appearance, and the fade is driven by
 * dispatchDraw itself: each frame raises the alpha and requests another draw until it is opaque.
 */
package app.media.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.skt.prod.cloud.R;

import app.animation.BitmapData;
import androidx.core.content.ContextCompat;

/**
 * View that displays a thumbnail
 */
public class ThumbnailView extends LinearLayout {

    public View highlightView;
    public View videoMarkView;
    public BitmapData image;
    /**
     * Between 0 and 1; below 1 it means a fade-in is still running.
     */
    public float drawingAlpha = 1.0f;
    public final Paint paint = new Paint();
    /**
     * Whole bitmap as source, set by setImage; destRect tracks the view size via onSizeChanged.
     */
    public Rect sourceRect = new Rect();
    public Rect destRect = new Rect();

    public ThumbnailView(Context context) {
        super(context);

        // Inflate the view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_image_viewer_thumbnail, this);

        // Get the highlight and video views
        highlightView = findViewById(R.id.view_highlight);
        videoMarkView = findViewById(R.id.iv_video);

        // Default to hidden
        highlightView.setVisibility(View.INVISIBLE);

        // Use anti aliasing and bitmap filtering
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Keeps the float value and the paint's 0–255 alpha in step, then requests a redraw.
     */
    private void setDrawingAlpha(float alpha) {
        this.drawingAlpha = alpha;
        paint.setAlpha((int) (alpha * 255.0f));
        invalidate();
    }

    /**
     * Like clearImage, but also drops the alpha to 0.
     */
    public void reset() {
        if (image != null) {
            image = null;
            invalidate();
        }
        setDrawingAlpha(0.0f);
    }

    public void clearImage() {
        if (image != null) {
            image = null;
            invalidate();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (image != null && image.isValid()) {
            canvas.save();
            // Rotates about the centre of the drawing area by the image's own rotation before
            // scaling the source rectangle into it.
            canvas.rotate(image.rotation, destRect.exactCenterX(), destRect.exactCenterY());
            canvas.drawBitmap(image.data, sourceRect, destRect, paint);
            canvas.restore();
            if (drawingAlpha < 1.0f) {
                // Each frame adds 0.1 and invalidates, so a fade from 0 finishes after about ten
                // draws.
                setDrawingAlpha(drawingAlpha + 0.1f);
            }
        } else {
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.gray_18));
        }

        // Children are drawn after the image so the highlight and video mark stay visible above
        // it.
        super.dispatchDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        destRect.set(0, 0, w, h);
    }

    /**
     * Show or hide highlight indicator
     *
     * @param visibility View.VISIBLE, View.INVISIBLE or View.GONE
     */
    public void setHighlightVisibility(int visibility) {
        highlightView.setVisibility(visibility);
    }

    public void setVideoMarkVisibility(int visibility) {
        videoMarkView.setVisibility(visibility);
    }

    public void setImage(BitmapData image, boolean animate) {
        // Passing the same object again returns at once and does not restart the fade.
        if (this.image == image) {
            return;
        }
        this.image = image;
        if (this.image != null) {
            sourceRect.set(0, 0, this.image.getWidth(), this.image.getHeight());
        }
        // An animated set starts transparent and relies on dispatchDraw to fade in; otherwise the
        // image shows fully opaque.
        if (animate) {
            setDrawingAlpha(0.0f);
        } else {
            setDrawingAlpha(1.0f);
        }
    }
}
