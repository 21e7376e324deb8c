package app.util2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;


public class BitmapUtil {

	/**
	 * Resize Image by width and height.
	 * 
	 * @param photo
	 *            return same Bitmap if an error occur
	 * 
	 * @param width
	 *            width to resize to
	 * 
	 * @param height
	 *            height to resize to
	 * 
	 * @return resized Bitmap
	 */
	public static Bitmap resizeBitmap(Bitmap photo, int width, int height) {
		// On any Exception or Error the input bitmap comes back unchanged, so the result may not
		// have the requested size.
		try {
			photo = Bitmap.createScaledBitmap(photo, width, height, true);
		} catch (Exception e) {

			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("e.a.a.b.a.g.j", "resizePhoto Exception", e);
			}
		} catch (Error e) {

			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("e.a.a.b.a.g.j", "resizePhoto Error", e);
			}
		}
		return photo;
	}

	/**
	 * rotate image to the specific angle
	 * 
	 * @param bitmap
	 *            to rotate
	 * 
	 * @param rotateAngle
	 *            angle to rotate image
	 * 
	 * @return returns Bitmap rotated with specific angle
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotateAngle) {
		if (rotateAngle != 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.setRotate(rotateAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// createBitmap may return the input itself. The input is recycled only when a new
				// bitmap came back, and callers must not use it afterwards.
				if (bitmap != rotatedBitmap) {
					bitmap.recycle();
					bitmap = rotatedBitmap;
				}
			} catch (OutOfMemoryError ex) {
				// 메모리 부족인 경우 원래 비트맵을 사용
			}
		}
		return bitmap;
	}
}
