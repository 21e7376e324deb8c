package com.skt.prod.cloud.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.appwidget.FolderShortcutConfigureActivity;
import com.skt.prod.cloud.activities.main.ExternalActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import app.content.model.SharedUser;
import app.widget.AppWidgetStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The folder shortcut widget: the configure screen stores the chosen folder, the widget shows it and opens it. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the widget store and the widgets of earlier tests' applications stay in a shared one.
@Config(instrumentedPackages = "com.skt.prod.cloud.appwidget")
public class FolderShortcutAppWidgetProviderTest {

    @Test
    public void chosenFolderIsShownAndOpenedAndForgottenWhenTheWidgetGoes() {
        Application app = RuntimeEnvironment.getApplication();
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .saveLoginInfo(77L, 5L, 9L, 100L, "user@example.com", "auth-key", true);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        int id = widgets.createWidget(FolderShortcutAppWidgetProvider.class, R.layout.appwidget_folder_shortcut);
        assertEquals("", text(widgets.getViewFor(id)));   // not yet configured

        FolderShortcutConfigureActivity configure = Robolectric.buildActivity(FolderShortcutConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).create().get();
        FileData folder = new FileData();
        folder.folderId = 321L;
        folder.fileName = "여행 사진";
        folder.sharedYn = true;
        folder.sharePermission = 2;
        configure.onFileChosen(folder);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(configure.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(configure).getResultCode());

        View view = widgets.getViewFor(id);
        assertEquals("여행 사진", text(view));
        ImageView icon = view.findViewById(R.id.folder_shortcut_image);
        assertEquals(R.drawable.widget_badge_read, shadowOf(icon.getDrawable()).getCreatedFromResId());
        view.findViewById(R.id.folder_shortcut_root).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ExternalActivity.class.getName(), started.getComponent().getClassName());
        Intent home = started.getParcelableExtra("com.skt.prod.cloud.intent.extra.bypass_intent");
        assertEquals(HomeGMActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeGMActivity.TargetActivity.FOLDER,
                home.getSerializableExtra("com.skt.prod.cloud.intent.extra.target_activity"));
        assertEquals(321L, home.getLongExtra("com.skt.prod.cloud.intent.extra.folder_id", -1L));

        new FolderShortcutAppWidgetProvider().onDeleted(app, new int[] {id});
        assertNull(AppWidgetStore.getInstance().get(id, SharedUser.class));
    }

    private static String text(View widget) {
        return ((TextView) widget.findViewById(R.id.folder_shortcut_name)).getText().toString();
    }
}
