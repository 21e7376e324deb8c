/*
 * A FrameLayout whose only child is a GLSurfaceView drawn by GPUImage. Image, filter, rotation and
 * scale changes are passed to the GPUImage, and the view asks for a redraw where needed. When
 * ratio is non-zero, the view shrinks one side so its size keeps that width-to-height ratio.
 */
package image.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class GPUImageView extends FrameLayout {

    public GLSurfaceView surfaceView;
    public GPUImage gpuImage;

    /**
     * Width divided by height; zero keeps the parent's measure specs unchanged.
     */
    public float ratio = 0f;

    /**
     * Holds the last filter set so getFilter can return it.
     */
    public GPUImageFilter filter;


    public EmptyHolder holder;

    public GPUImageView(Context context) {
        super(context);

        surfaceView = new RenderSurfaceView(context, null);
        addView(surfaceView);

        gpuImage = new GPUImage(getContext());
        // setGLSurfaceView sets the EGL version 2, the RGBA_8888 config, the renderer and the
        // when-dirty render mode, in the order GLSurfaceView requires, then requests a render.
        gpuImage.setGLSurfaceView(surfaceView);
    }

    public void requestRender() {
        surfaceView.requestRender();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (ratio != 0f) {
            // Fits the largest box of the given ratio inside the offered size. For example, 1000
            // by 1000 with ratio 2 gives 500 < 1000, so the height becomes 500.
            if(width / ratio < height)
                height = Math.round(width / ratio);
            else
                width = Math.round(height * ratio);

            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public class RenderSurfaceView extends GLSurfaceView {
        public RenderSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (holder != null) {
                throw null;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setFilter(final GPUImageFilter filterToApply) {
        filter = filterToApply;
        gpuImage.setFilter(filter);
        // The surface renders only when dirty, so without this call the new filter would not show
        // until some other redraw.
        requestRender();
    }

    public void setImage(final Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    public void setImage(final Uri uri) {
        gpuImage.setImage(uri);
    }

    public void setImage(final File file) {
        gpuImage.setImage(file);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Schedules a new layout pass so onMeasure applies the new ratio.
        surfaceView.requestLayout();
        gpuImage.deleteImage();
    }

    public void setRotation(final Rotation rotation) {
        gpuImage.setRotation(rotation);
        // Asks for a redraw for the same reason as setFilter.
        requestRender();
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        // setScaleType also drops the uploaded image and requests a render.
        gpuImage.setScaleType(scaleType);
    }


    public static class EmptyHolder {
    }
}
