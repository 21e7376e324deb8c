package e.a.a.a.c.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import app.util2.Logger;

import java.io.InputStream;

/**
 * <code>Bitmap</code> 생성 제어를 위한 유틸리티 클래스.
 *
 */
public class BitmapUtils {

    /** config 가 주어지지 않았을 때 사용하는 기본 비트맵 생성 방식 (RGB_565). */
    public static Bitmap.Config defaultConfig = Bitmap.Config.RGB_565;

    /**
     * {@link BitmapFactory#decodeByteArray(byte[], int, int, android.graphics.BitmapFactory.Options)} 를 호출하고,
     * 실패하면 null 을 반환한다.
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options bfo) {
        // Catches every Throwable, including OutOfMemoryError, and turns it into a null result.
        try {
            return BitmapFactory.decodeByteArray(data, offset, length, bfo);

        } catch (Throwable e) {
            // try to be more error-tolerant
            if (Logger.isLoggable(Log.INFO)) Logger.info("CLDBitmap", "[decodeByteArray] failed.", e);
            return null;
        }
    }

    /**
     * {@link BitmapFactory#decodeFile(String, android.graphics.BitmapFactory.Options)} 를 호출하고,
     * OOM 이 발생하면 null 을 반환한다.
     */
    public static Bitmap decodeFile(String pathName, BitmapFactory.Options bfo) {
        // Only OutOfMemoryError is caught here. Any other error still propagates to the caller.
        try {
            return BitmapFactory.decodeFile(pathName, bfo);
        } catch (OutOfMemoryError e) {
            if (Logger.isLoggable(Log.INFO)) Logger.info("CLDBitmap", "[decodeFile] oom.", e);
            return null;
        }
    }

    /**
     * {@link BitmapFactory#decodeResource(Resources,int)} 를 옵션 없이 호출한다.
     */
    public static Bitmap decodeResource(Resources res, int id) {
        return decodeResource(res, id, null);
    }

    /**
     * {@link BitmapFactory#decodeResource(Resources,int,android.graphics.BitmapFactory.Options)} 를 호출하고,
     * 실패하면 null 을 반환한다.
     */
    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
        // Any failure is swallowed without logging and yields null.
        try {
            return BitmapFactory.decodeResource(res, id, opts);

        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * {@link Bitmap#createBitmap(int,int,android.graphics.Bitmap.Config)} 를 호출한다.
     * config 가 null 이면 기본 비트맵 생성 방식(RGB_565)을 사용한다.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        // Without a config, the current value of the reassignable defaultConfig applies. RGB_565
        // keeps no alpha channel, so transparency is lost.
        return Bitmap.createBitmap(width, height, config != null ? config : defaultConfig);
    }

    /**
     * {@link Bitmap#createScaledBitmap(android.graphics.Bitmap,int,int,boolean)} 를 호출하고,
     * 실패하면 null 을 반환한다.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        try {
            return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
        }
        catch (Throwable t) {
            if (Logger.isLoggable(Log.INFO))
                Logger.info("CLDBitmap", "[createScaledBitmap] failed.", t);
        }
        return null;
    }

    /**
     * A recycled bitmap is not usable, even though the reference is non-null.
     */
    public static boolean isUsable(Bitmap src) {
        return src != null && !src.isRecycled();
    }

    /**
     * {@link BitmapFactory#decodeStream(java.io.InputStream, Rect, android.graphics.BitmapFactory.Options)} 를 호출한다.
     */
    public static Bitmap decodeStream(InputStream in, Rect outPadding, BitmapFactory.Options opts) {
        // Unlike the other decode helpers, this catches nothing, so errors reach the caller.
        return BitmapFactory.decodeStream(in, outPadding, opts);
    }
}
