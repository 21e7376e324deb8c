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

/** For the file-list tests: a finger's pull, drag and tap, the frames a phone draws, what the action bar's title draws and how. */
public final class FileListLook {

    private FileListLook() {
    }

    /** A finger's pull down the list from its top, as a person refreshes it. */
    public static void pull(Activity screen, FileListFragment list) throws Exception {
        // While a page of the list still loads, its refresh is off (setLoadingMore) and a pull is not taken: wait for it, as a person waits for the spinner.
        ListScreens.until(() -> list.refreshLayout.enableRefresh && !list.isRefreshing());
        ListScreens.idle();
        Rect shown = new Rect();
        assertTrue(list.recyclerView.isShown() && list.recyclerView.getGlobalVisibleRect(shown));
        swipe(screen.getWindow().getDecorView(), shown.centerX(), shown.top + 10, 600, 20, 0);
    }

    /** A finger's pull down a story list from a quarter of its height, as a person refreshes it. */
    public static void pull(Activity screen, View refreshLayout) {
        frame(screen);
        Rect shown = new Rect();
        assertTrue(refreshLayout.getGlobalVisibleRect(shown));
        swipe(screen.getWindow().getDecorView(), shown.centerX(), shown.top + shown.height() / 4, 600, 20, 0);
    }

    /** A finger's slow drag up the list, from near its bottom to near its top, as a person scrolls on. */
    public static void drag(Activity screen, FileListFragment list) {
        ListScreens.idle();
        Rect shown = new Rect();
        assertTrue(list.recyclerView.isShown() && list.recyclerView.getGlobalVisibleRect(shown));
        swipe(screen.getWindow().getDecorView(), shown.centerX(), shown.bottom - 10, -(shown.height() - 20), 50, 450);
        ListScreens.idle();
    }

    /** A finger's slow drag down the list, from near its top to near its bottom, as a person scrolls back. */
    public static void dragBack(Activity screen, FileListFragment list) {
        ListScreens.idle();
        Rect shown = new Rect();
        assertTrue(list.recyclerView.isShown() && list.recyclerView.getGlobalVisibleRect(shown));
        swipe(screen.getWindow().getDecorView(), shown.centerX(), shown.top + 10, shown.height() - 20, 50, 450);
        ListScreens.idle();
    }

    /** A finger down at (x, y), moved dy in ten steps of step ms, held there hold ms (so it does not fling), then lifted. */
    public static void swipe(View window, float x, float y, float dy, long step, long hold) {
        long start = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(start, start + i * step, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * step + hold, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * step + hold + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A finger's tap at that point of the screen. */
    public static void touch(Activity screen, float x, float y) {
        swipe(screen.getWindow().getDecorView(), x, y, 0, 5, 0);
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
        drawTitle(bar, texts, new ArrayList<>());
        return texts;
    }

    /** The paint that the action bar's title draws its first text with: its size and colour as a person sees them. */
    public static Paint barTitlePaint(TActionBar bar) {
        List<Paint> paints = new ArrayList<>();
        drawTitle(bar, new ArrayList<>(), paints);
        return paints.get(0);
    }

    private static void drawTitle(TActionBar bar, List<String> texts, List<Paint> paints) {
        View title = bar.getTitleView();
        title.draw(new Canvas(Bitmap.createBitmap(Math.max(title.getWidth(), 1), Math.max(title.getHeight(), 1), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                paints.add(new Paint(paint));
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
                paints.add(new Paint(paint));
            }
        });
    }
}
