/*
 * Stand-in for the zoomable large-image view library the original image viewer uses (not on the
 * class path here), with the member names its caller uses. It decodes the image from a
 * UriImageSource off the main thread, sampled down to about the view's size, turns it by the
 * EXIF orientation (orientation -1) or by the given angle, and shows it fitted to the view.
 * Listener: a() when the size is known, b() when the image is shown, b(Exception) when the image
 * cannot be decoded; a(Exception) (preview) and c(Exception) (tiles) are not raised here, as no
 * preview or tiles are used.
 */
package com.skt.prod.cloud.activities.contentsplayer.originviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

import app.crop.image.UriImageSource;

public class SubsamplingScaleImageView extends ImageView {

    /** Image events. */
    public interface f {
        void a(Exception e);

        void a();

        void b(Exception e);

        void b();

        void c(Exception e);
    }

    private f listener;
    private int orientation = 0;
    private boolean debug;
    private boolean quickScaleEnabled = true;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SubsamplingScaleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnImageEventListener(f listener) {
        this.listener = listener;
    }

    /** -1 uses the image's EXIF orientation; 0, 90, 180 and 270 turn it by that angle. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setTileBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setQuickScaleEnabled(boolean enabled) {
        this.quickScaleEnabled = enabled;
    }

    public void setImage(final UriImageSource source) {
        final Context context = getContext().getApplicationContext();
        final int maxSide = Math.max(Math.max(getWidth(), getHeight()),
                context.getResources().getDisplayMetrics().widthPixels);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = decode(context, source.uri, maxSide);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.a();
                            }
                            setImageBitmap(bitmap);
                            if (listener != null) {
                                listener.b();
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.b(e);
                            }
                        }
                    });
                }
            }
        }, "SubsamplingScaleImageView").start();
    }

    private Bitmap decode(Context context, Uri uri, int maxSide) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IllegalStateException("Cannot decode " + uri);
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IllegalStateException("Cannot decode " + uri);
        }
        int degrees = orientation;
        if (degrees == -1) {
            degrees = 0;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                degrees = new ExifInterface(in).getRotationDegrees();
            }
        }
        if (degrees % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
