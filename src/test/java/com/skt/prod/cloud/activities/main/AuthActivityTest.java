package com.skt.prod.cloud.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import app.api.request.LoopbackServer;
import app.browse.main.FileListLook;
import app.browse.main.ListScreens;
import app.browse.main.MainContentFragment;
import app.ui.secondstep.AppLockSettingTest;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;
import server.State;

import java.util.HashSet;
import java.util.Set;

/** Sign-in from the launcher through AuthActivity and the SSO page, as a new user of the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @Test
    public void newUserSignsInAndLandsOnHome() throws Exception {
        CloudServer server = SignIn.server();
        int logsBefore = server.logs.size();
        HomeGMActivity home = SignIn.asNewUser("newcomer");

        State.User user = server.state.userByLogin("newcomer");
        assertNotNull(user);
        CloudPreferenceManager prefs = LoopbackServer.component().preferenceManagerProvider.get();
        assertEquals(user.id, prefs.getUserId());
        assertEquals(1, user.devices.size());
        assertFalse(home.isFinishing());
        MainContentFragment tabs = (MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get();
        // the More tab shows the disk that the replacement computes
        for (int tab = 1; tab <= 4; tab++) {
            AppLockSettingTest.tap(tabs.tabViews[tab]);
        }
        SignIn.await(() -> prefs.getDiskCapacity() == State.CAPACITY ? true : null);

        // The page views sent (as on going to the background) name the sign-in page, and each has its page code.
        ((StatManager) CloudApplication.getInstance().getNetworkService()).flush();
        SignIn.await(() -> pageCodes(server, logsBefore).contains("login.main") ? true : null);
        assertFalse(pageCodes(server, logsBefore).toString(), pageCodes(server, logsBefore).contains(null));
    }

    /** A known user whom the server has blocked signs in (the login answer carries no block period): the block notice shows. */
    @Test
    public void aBlockedUserSeesTheBlockNotice() throws Exception {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Robolectric.buildActivity(HomeGMActivity.class, SignIn.started(HomeGMActivity.class)).create();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, SignIn.started(AuthActivity.class)).setup().get();
        AuthActivity.handleError(auth, 51716, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertNotNull(notice.findViewById(R.id.tv_view_dialog_blocked_user_description));
    }

    /**
     * The sign-in screen from the launcher: a finger swipes through the tutorial; each page shows its own colour
     * and its dot alone stands apart from the others; Start is a bar of its own ground with its word centred on it.
     */
    @Test
    public void tutorialPagesShowTheirDotAndStartReadsAsAButton() throws Exception {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Robolectric.buildActivity(HomeGMActivity.class, SignIn.started(HomeGMActivity.class)).create();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, SignIn.started(AuthActivity.class)).setup().get();
        ViewPager pager = auth.findViewById(R.id.vp_activity_tutorial);
        ViewGroup dots = auth.findViewById(R.id.ll_activity_tutorial_indicator_container);
        Set<Integer> pageColors = new HashSet<>();
        for (int page = 0; page < dots.getChildCount(); page++) {
            if (page > 0) {
                swipeToNext(auth, pager);
            }
            int shown = page;
            ListScreens.until(() -> {
                FileListLook.frame(auth);
                return pager.getCurrentItem() == shown && pager.getScrollX() == shown * pager.getWidth();
            });
            ImageView art = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    art = pager.getChildAt(i).findViewById(R.id.iv_tutorial_logo);
                }
            }
            assertTrue(art.isShown() && art.getGlobalVisibleRect(new Rect()) && art.getWidth() > 0);
            pageColors.add(((GradientDrawable) art.getDrawable()).getColor().getDefaultColor());
            int on = ((GradientDrawable) dots.getChildAt(page).getBackground().getCurrent()).getColor().getDefaultColor();
            for (int other = 0; other < dots.getChildCount(); other++) {
                int off = ((GradientDrawable) dots.getChildAt(other).getBackground().getCurrent()).getColor().getDefaultColor();
                assertTrue("page " + page + ", dot " + other, other == page || ColorUtils.calculateContrast(on, off) >= 3);
            }
        }
        assertEquals(dots.getChildCount(), pageColors.size());

        TextView start = auth.findViewById(R.id.tv_auth_start);
        assertTrue(start.isShown() && start.getWidth() == pager.getWidth());
        assertEquals(auth.getString(R.string.home_auth_start), start.getText().toString());
        assertTrue(start.getHeight() >= 48 * auth.getResources().getDisplayMetrics().density);
        assertEquals(Gravity.CENTER_HORIZONTAL, start.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        int ground = ((GradientDrawable) start.getBackground().getCurrent()).getColor().getDefaultColor();
        assertTrue(ColorUtils.calculateContrast(ground, Color.WHITE) >= 3);
        assertTrue(ColorUtils.calculateContrast(start.getCurrentTextColor(), ground) >= 4.5);
    }

    /** A finger drawn from right to left across the pager, as a person turns to the next page. */
    private static void swipeToNext(Activity screen, View pager) {
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f;
        float from = at[0] + pager.getWidth() * 0.9f;
        float by = -pager.getWidth() * 0.7f;
        View window = screen.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * step, MotionEvent.ACTION_MOVE, from + by * step / 10, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP, from + by, y, 0));
    }

    /**
     * Signed in, the home screen's tabs: each worded from the app's strings and read on the white bar, the open one
     * plainly apart from the others; the Photos, Stories and Phone tabs' headers show their tab's name.
     */
    @Test
    public void openTabStandsApartAndHeadersNameTheirTab() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("home-tabs");
        MainContentFragment tabs = (MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get();
        int[] words = {R.string.common_folder, R.string.common_photo, R.string.setting_story, R.string.common_phonedata, R.string.common_more};
        TextView[] labels = new TextView[words.length];
        for (int tab = 0; tab < words.length; tab++) {
            labels[tab] = tabs.tabViews[tab] instanceof TextView ? (TextView) tabs.tabViews[tab] : (TextView) ((ViewGroup) tabs.tabViews[tab]).getChildAt(0);
            assertEquals(home.getString(words[tab]), labels[tab].getText().toString());
        }
        for (int open = words.length - 1; open >= 0; open--) {
            AppLockSettingTest.tap(tabs.tabViews[open]);
            assertEquals(open, tabs.pager.getCurrentItem());
            int on = labels[open].getCurrentTextColor();
            int off = labels[open == 0 ? 1 : 0].getCurrentTextColor();
            int apart = Math.abs(Color.red(on) - Color.red(off)) + Math.abs(Color.green(on) - Color.green(off)) + Math.abs(Color.blue(on) - Color.blue(off));
            assertTrue(labels[open].getText() + " open looks as the others", apart >= 150);
            for (int tab = 0; tab < words.length; tab++) {
                assertTrue(labels[tab].getText() + " reads", ColorUtils.calculateContrast(labels[tab].getCurrentTextColor(), Color.WHITE) >= 4.5);
                assertEquals(labels[tab].getText().toString(), tab == open ? on : off, labels[tab].getCurrentTextColor());
            }
            if (open >= 1 && open <= 3) {
                TextView title = SignIn.await(() -> {
                    TextView shown = tabs.getCurrentFragment().getView().findViewById(R.id.tv_gnb_header_title);
                    return shown != null && shown.isShown() && shown.getGlobalVisibleRect(new Rect()) && shown.getWidth() > 0 ? shown : null;
                });
                assertEquals(labels[open].getText().toString(), title.getText().toString());
            }
        }
    }

    /** The page code of each page view that reached the replacement after the first logsFrom lines (null for none). */
    private static java.util.List<String> pageCodes(CloudServer server, int logsFrom) {
        java.util.List<String> codes = new java.util.ArrayList<>();
        for (String line : server.logs.subList(logsFrom, server.logs.size())) {
            if (line.contains("UploadClientUsageLog")) {
                JsonElement views = JsonParser.parseString(line.substring(line.indexOf('{'))).getAsJsonObject().get("PAGE_VIEW_LIST");
                for (JsonElement view : views.isJsonArray() ? views.getAsJsonArray() : JsonParser.parseString(views.getAsString()).getAsJsonArray()) {
                    codes.add(view.getAsJsonObject().has("PAGE_CD") ? view.getAsJsonObject().get("PAGE_CD").getAsString() : null);
                }
            }
        }
        return codes;
    }
}
