/*
 * Shows an image view whose bitmap content is clipped to a circle, with an optional filled circle
 * painted behind it. The image setters wrap bitmap-backed content in CircleBitmapDrawable while
 * requiredCrop is true, and leave other drawables as they are. setRequiredCrop re-runs the current
 * drawable through setImageDrawable so the wrapping follows the flag. The background paint is
 * cached and rebuilt after each colour change.
 */
package app.ui.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

/**
 * 带有 circle mask 的 CircleMaskImageView
 */
public class CircleMaskImageView extends AppCompatImageView {
	public boolean requiredCrop = true; // 是否需要强制裁剪成圆形图
	public ColorDrawable backgroundColor = null; // 背景色
	public Paint paint; // 背景圆画笔

	public CircleMaskImageView(Context context) {
		super(context);
		// Forces CENTER_CROP so the view scales the image to cover it before the circular drawable
		// is drawn.
		super.setScaleType(ScaleType.CENTER_CROP);
	}

	public CircleMaskImageView(Context context, AttributeSet attrs) {
		// Delegates with a default style of 0, so both XML and code construction end up with the
		// forced scale type.
		this(context, attrs, 0);
	}

	public CircleMaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (backgroundColor != null) {
			// The paint is created lazily with the colour current at that moment. This is why
			// setBackgroundCircleColor clears it rather than recolouring it.
			if (paint == null) {
				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setColor(backgroundColor.getColor());
			}

			// The radius is half the width, so on a view that is wider than it is tall the
			// background circle spills past the top and bottom edges.
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2,
					paint);
		}
		// The background is drawn before super.onDraw so the image appears on top of the coloured
		// circle.
		super.onDraw(canvas);
	}

	public void setBackgroundCircleColor(int color) {
		backgroundColor = new ColorDrawable(color);
		paint = null;
		postInvalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap is not wrapped and is passed straight to the framework.
		if (requiredCrop && bm != null) {
			super.setImageDrawable(new CircleBitmapDrawable(getResources(), bm));
		} else {
			super.setImageBitmap(bm);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// An existing CircleBitmapDrawable is passed through so it is not wrapped twice.
		// Non-bitmap drawables, and a bitmap drawable without its bitmap (setImageBitmap(null)), are never cropped.
		if (requiredCrop && drawable != null
				&& !(drawable instanceof CircleBitmapDrawable)
				&& drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			super.setImageDrawable(new CircleBitmapDrawable(getResources(),
					((BitmapDrawable) drawable).getBitmap()));
		} else {
			super.setImageDrawable(drawable);
		}
	}

	@Override
	public void setImageResource(int resId) {
		if (requiredCrop) {
			// Loads the resource first to find out whether it is bitmap-backed. Vector or shape
			// drawables, or a null result, fall back to the framework's normal resource handling
			// and stay uncropped.
			Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
			if (drawable instanceof BitmapDrawable) {
				super.setImageDrawable(new CircleBitmapDrawable(getResources(),
						((BitmapDrawable) drawable).getBitmap()));
			} else {
				super.setImageResource(resId);
			}
		} else {
			super.setImageResource(resId);
		}
	}

	public void setRequiredCrop(boolean requiredCrop) {
		// Returns early when the flag is unchanged, which avoids needlessly recreating the current
		// drawable.
		if (this.requiredCrop == requiredCrop)
			return;

		this.requiredCrop = requiredCrop;
		// reset drawable
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// When turning cropping off, the circular wrapper is replaced with a plain
			// BitmapDrawable of the same bitmap. When turning it on, setImageDrawable wraps a
			// plain bitmap drawable instead.
			if (!requiredCrop && drawable instanceof CircleBitmapDrawable
					&& drawable instanceof BitmapDrawable) {
				drawable = new BitmapDrawable(getResources(), ((BitmapDrawable) drawable).getBitmap());
			}
			setImageDrawable(drawable);
		}
	}
}
