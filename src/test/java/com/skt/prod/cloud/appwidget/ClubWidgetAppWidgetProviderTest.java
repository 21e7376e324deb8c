package com.skt.prod.cloud.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import app.club.api.ClubServiceImpl;
import app.gallery.main.HostMediaStore;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.club.ClubCreateActivity;
import com.skt.prod.cloud.activities.club.ClubMainActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.model.ClubJoinedClubData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

import server.State;

/** The club widgets on the home screen: they ask to sign in, then follow the sign-in, the user's new club and its photos. */
// A sandbox of its own: the widget manager is one per process, made with the first application of a sandbox.
@Config(instrumentedPackages = "e.a.a.a.widget")
@RunWith(RobolectricTestRunner.class)
public class ClubWidgetAppWidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void widgetRefreshesAfterSignInAndAfterTheClubChanges() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(ClubWidgetAppWidgetProvider2x2.class, R.layout.appwidget_club_widget_2x2);
        int large = widgets.createWidget(ClubWidgetAppWidgetProvider4x4.class, R.layout.appwidget_club_widget_4x4);
        SignIn.await(() -> app.getString(R.string.widget_club_login_desc_and).equals(text(widgets.getViewFor(id), R.id.club_widget_meta_text))
                ? true : null);
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.refresh_club).getVisibility());

        // signing in (REFRESH_USER_AUTH_STATE) redraws it signed in
        HomeGMActivity home = SignIn.asNewUser("widget");
        SignIn.await(() -> widgets.getViewFor(id).findViewById(R.id.refresh_club).getVisibility() == View.VISIBLE ? true : null);

        // a club made on the creation screen (ACTION_CLUB_CHANGED) is loaded and shown
        ClubCreateActivity create = Robolectric.buildActivity(ClubCreateActivity.class,
                new Intent(home, ClubCreateActivity.class)).setup().get();
        create.coverView.clubNameEditText.getEditText().setText("주말 산책");
        create.createButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        ClubJoinedClubData club = SignIn.started(ClubMainActivity.class).getParcelableExtra("extra_joined_club_data");
        // the widget is redrawn on the widget manager's own thread: both texts are waited for
        SignIn.await(() -> "주말 산책".equals(text(widgets.getViewFor(id), R.id.club_name))
                && app.getString(R.string.widget_upload_desc_and).equals(text(widgets.getViewFor(id), R.id.club_widget_meta_text))
                ? true : null);

        // two photos of the user's cloud copied into the club; the refresh button shows them on both widgets
        State state = SignIn.server().state;
        List<Long> files = new ArrayList<>();
        synchronized (state) {
            State.User user = state.userByLogin("widget");
            for (String name : new String[] {"sea.jpg", "hill.jpg"}) {
                State.Node node = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, name);
                node.data = HostMediaStore.jpeg(160, 120, 0x3366cc);
                files.add(node.id);
            }
        }
        new ClubServiceImpl().getFileStatus(club.clubId, files);
        for (int widget : new int[] {id, large}) {
            widgets.getViewFor(widget).findViewById(R.id.refresh_club).performClick();
            SignIn.await(() -> {
                ImageView image = widgets.getViewFor(widget).findViewById(R.id.club_image);
                return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable ? true : null;
            });
        }
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
