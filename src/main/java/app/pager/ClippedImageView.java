/*
 * Draws a bitmap cropped evenly from both sides by two ratios, scaled to fit inside the view with
 * its aspect ratio kept, and centered along the leftover axis. setImageBitmap creates srcRect and
 * is the only method here that sets bitmap. setClipRatios changes the crop and requests a redraw.
 */
package app.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import e.a.a.a.c.bitmap.BitmapUtils;

public class ClippedImageView extends View
{
    public Rect srcRect;
    public Bitmap bitmap;
    public float horizontalClipRatio;
    public float verticalClipRatio;
    
    
    public ClippedImageView(Context context)
    {
        super(context);
        // A ratio of 0 crops nothing, so the whole bitmap is drawn.
        horizontalClipRatio = 0.0F;
        verticalClipRatio = 0.0F;
    }

    /**
     * Each ratio is the share of that dimension removed, split evenly between the two opposite
     * sides.
     */
    public void setClipRatios(float horizontal, float vertical)
    {
        horizontalClipRatio = horizontal;
        verticalClipRatio = vertical;
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        if ((!BitmapUtils.isUsable(bitmap))) {
            return;
        }
        // Crop half of the clip ratio from each side of the bitmap.
        int left = (int)(0.5F * (float)bitmap.getWidth() * horizontalClipRatio);
        // For example, a 200 pixel wide bitmap with horizontal ratio 0.5 gives left 50 and right
        // 150, keeping the middle 100 pixels.
        int top = (int)(0.5F * (float)bitmap.getHeight() * verticalClipRatio);
        int right = bitmap.getWidth() - (int)(0.5F * (float)bitmap.getWidth() * horizontalClipRatio);
        int bottom = bitmap.getHeight() - (int)(0.5F * (float)bitmap.getHeight() * verticalClipRatio);
        srcRect.set(left, top, right, bottom);
        // Aspects are height over width, so a larger value means relatively taller.
        float srcAspect = (float)srcRect.height() / (float)srcRect.width();
        float canvasAspect = (float)canvas.getHeight() / (float)canvas.getWidth();
        // Fit the cropped area into the canvas and center it along the other axis.
        if (srcAspect > canvasAspect)
        {
            // The crop is taller than the canvas, so height fills it and width is centered. For
            // example, a 100x200 crop on a 300x300 canvas gives scale 1.5, width 150, and spans 75
            // to 225.
            float scale = (float)canvas.getHeight() / (float)srcRect.height();
            float dstLeft = 0.5F * ((float)canvas.getWidth() - scale * (float)srcRect.width());
            float dstRight = 0.5F * ((float)canvas.getWidth() + scale * (float)srcRect.width());
            float dstBottom = canvas.getHeight();
            RectF dst = new RectF(dstLeft, 0.0F, dstRight, dstBottom);
            canvas.drawBitmap(bitmap, srcRect, dst, null);
        } else
        {
            // The crop is as wide or wider relative to the canvas, so width fills it and the
            // scaled height is centered vertically.
            float scale = (float)canvas.getWidth() / (float)srcRect.width();
            float dstTop = 0.5F * ((float)canvas.getHeight() - scale * (float)srcRect.height());
            float dstRight = canvas.getWidth();
            float dstBottom = 0.5F * ((float)canvas.getHeight() + scale * (float)srcRect.height());
            RectF dst = new RectF(0.0F, dstTop, dstRight, dstBottom);
            canvas.drawBitmap(bitmap, srcRect, dst, null);
        }
    }

    public float getHorizontalClipRatio()
    {
        return horizontalClipRatio;
    }

    public float getVerticalClipRatio()
    {
        return verticalClipRatio;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageBitmap(Bitmap bitmap)
    {
        // Null or recycled bitmaps are ignored, leaving any earlier bitmap in place.
        if ((bitmap == null) || (bitmap.isRecycled())) {
            return;
        }
        srcRect = new Rect();
        this.bitmap = bitmap;
        invalidate();
    }
}
