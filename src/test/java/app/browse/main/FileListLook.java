package app.browse.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** For the file-list tests: a finger's pull, drag and tap, the frames a phone draws, what the action bar's title draws. */
public final class FileListLook {

    private FileListLook() {
    }

    /** A finger's pull down the list from its top, as a person refreshes it. */
    public static void pull(Activity screen, FileListFragment list) {
        ListScreens.idle();
        Rect shown = new Rect();
        assertTrue(list.recyclerView.isShown() && list.recyclerView.getGlobalVisibleRect(shown));
        View window = screen.getWindow().getDecorView();
        float x = shown.centerX();
        long start = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, shown.top + 10, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, shown.top + 10 + i * 60, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 240, MotionEvent.ACTION_UP, x, shown.top + 610, 0));
    }

    /** A finger's slow drag up the list, from near its bottom to near its top, as a person scrolls on. */
    public static void drag(Activity screen, FileListFragment list) {
        ListScreens.idle();
        Rect shown = new Rect();
        assertTrue(list.recyclerView.isShown() && list.recyclerView.getGlobalVisibleRect(shown));
        View window = screen.getWindow().getDecorView();
        float x = shown.centerX();
        long start = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, shown.bottom - 10, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 50, MotionEvent.ACTION_MOVE, x, shown.bottom - 10 - i * (shown.height() - 20) / 10f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_UP, x, shown.top + 10, 0));
        ListScreens.idle();
    }

    /** A finger's tap at that point of the screen. */
    public static void touch(Activity screen, float x, float y) {
        View window = screen.getWindow().getDecorView();
        long start = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, x, y, 0));
        ListScreens.idle();
    }

    /**
     * A frame drawn at the clock's time, as a phone draws them: the host draws none, and a view's
     * animation (the refresh circle's move, whose end starts the reload) moves on only when drawn.
     */
    public static void frame(Activity screen) {
        View window = screen.getWindow().getDecorView();
        ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        window.draw(new Canvas(Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        ListScreens.idle();
    }

    /** The texts that the action bar's title draws (it draws them itself, as a pager's titles). */
    public static List<String> barTitle(TActionBar bar) {
        List<String> texts = new ArrayList<>();
        View title = bar.getTitleView();
        title.draw(new Canvas(Bitmap.createBitmap(Math.max(title.getWidth(), 1), Math.max(title.getHeight(), 1), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }
        });
        return texts;
    }
}
