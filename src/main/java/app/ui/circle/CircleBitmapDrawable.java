/*
 * Draws a bitmap clipped to a circle by filling a circle with a bitmap shader instead of drawing
 * the bitmap itself. The shader's matrix maps the whole bitmap onto the current bounds and is
 * rebuilt lazily in draw() whenever onBoundsChange marks it dirty. Alpha goes to the drawable's
 * own paint so it affects the circle.
 */
package app.ui.circle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.util.graphics.math.FloatMaths;

/**
 * 圆图
 */
public class CircleBitmapDrawable extends BitmapDrawable {
	public final BitmapShader shader; // bitmap 的着色器
	public final Matrix matrix = new Matrix(); // 缩放矩阵
	public final RectF sourceRect = new RectF(); // 图片区域
	public final RectF boundsRect = new RectF(); // 绘制区域
	public final Paint paint = new Paint(); // 画圆画笔
	public boolean dirty = true; // 是否需要重新计算着色器

	public CircleBitmapDrawable(Resources r, Bitmap b) {
		super(r, b);
		shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	}

	@Override
	public void draw(Canvas canvas) {
		// Rebuilds the matrix only after a bounds change, so repeated draws at the same size reuse
		// the configured shader.
		if (dirty) {
			paint.setAntiAlias(true);
			sourceRect.set(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
			boundsRect.set(getBounds());

			// 填充对应的矩形
			matrix.setRectToRect(sourceRect, boundsRect, Matrix.ScaleToFit.FILL);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
			dirty = false;
		}

		// 执行圆形填充的操作
		float cx = FloatMaths.centerX(boundsRect, 2, boundsRect.left);
		float cy = boundsRect.height() / 2 + boundsRect.top;

		// The radius is half the shorter side: bounds of 100x60 give a radius of 30, so the circle
		// always fits inside the bounds.
		canvas.drawCircle(cx, cy,
				Math.min(boundsRect.width() / 2, boundsRect.height() / 2),
				paint);
	}

	@Override
	public void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		dirty = true;
	}

	@Override
	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
		// draw() paints through this class's own paint, so alpha must be set here as well for it
		// to show.
		paint.setAlpha(alpha);
	}
}
