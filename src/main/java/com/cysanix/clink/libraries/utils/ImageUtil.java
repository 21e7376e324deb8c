/*
 * Converts images between Bitmap, Drawable and byte arrays, and decodes bytes or files at a
 * reduced resolution. The two scaled decoders follow the same pattern. A bounds-only decode fills
 * the options with the source size. calculateInSampleSize turns that size and the requested size
 * into a sampling factor. A second decode then applies that factor.
 */
package com.cysanix.clink.libraries.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil {

	public static byte[] bitmapToByteArray(Bitmap bitmap) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output, and the whole
		// encoded image ends up in the stream's buffer.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

		return stream.toByteArray();
	}

	public static Bitmap byteArrayToBitmap(byte[] byteArray) {

		// Bytes that do not form a decodable image make this return null rather than throw.
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
				byteArray.length);
		return bitmap;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image that fits within both limits keeps factor 1, which means full resolution.
		if (height > reqHeight || width > reqWidth) {

			// Each ratio is rounded and the smaller one wins, so neither side falls far below its
			// request. For example, 4000x3000 requested as 1000x1000 gives round(3.0)=3 and
			// round(4.0)=4, so the factor is 3.
			final int halfHeight = Math.round((float)height / (float)reqHeight);
			final int halfWidth = Math.round((float)width / (float)reqWidth);

			inSampleSize = (halfHeight < halfWidth ? halfHeight : halfWidth);
		}
		return inSampleSize;
	}

	public static Bitmap decodeScaledBitmap(byte[] image, int reqWidth,
			int reqHeight) {

		// Empty input returns null before any decoding starts.
		if (image == null || image.length == 0) return null;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag set, the decode allocates no pixels and only fills outWidth and
		// outHeight, which calculateInSampleSize then reads.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(image, 0, image.length, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// The flag has to be reset first, otherwise this second decode would again return no
		// pixels.
		return BitmapFactory.decodeByteArray(image, 0, image.length, options);
	}

	public static Bitmap decodeScaledBitmapFromFile(String imagePath,
			int reqWidth, int reqHeight) {
		
		if (imagePath == null || imagePath.length() == 0) return null;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Uses the same two-pass scheme as decodeScaledBitmap, so the file is read twice.
		BitmapFactory.decodeFile(imagePath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	/**
	 * drawable형식을 지정 포멧 형식의 byte[]형식으로 압축시킨다.
	 * 
	 * @param form 이미지 변환 형식
	 * @param quality 0(낮은 화질)~100(높은 화질)
	 * @throws IOException 
	 */
	public static byte[] drawableCompress(Drawable drawable, Bitmap.CompressFormat form, int quality) throws IOException{
		// Only a BitmapDrawable yields a bitmap, so any other Drawable type makes this method
		// return null.
		Bitmap bitmap = drawableToBitmap(drawable);

		// src bitmap check
		if( bitmap == null || bitmap.isRecycled() )
			return null;

		byte[] compressedImage = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// If compression fails the array stays null, so callers get null both for a missing source
		// and for a failed encode.
		if( bitmap.compress(form, quality, baos) ){
			compressedImage = baos.toByteArray();
		}
		baos.close();

		return compressedImage;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}

		// Handle Bitmap
		if (drawable instanceof BitmapDrawable) {
			// Any other Drawable subclass falls through to the final null.
			return ((BitmapDrawable) drawable).getBitmap();
		}

		return null;
	}

}
