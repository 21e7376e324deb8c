package app.autosave.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import app.autosave.dialog.ImageVideoDeleteFragment;
import app.gallery.main.GalleryScreen;
import app.gallery.main.HostMediaStore;
import app.story.StoryHost;
import app.ui.secondstep.AppLockSettingTest;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** Settings, "delete backed-up photos": the two phone photos that the cloud holds are deleted from the phone, the third stays. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "app.autosave.delete")
public class DeleteBackedUpPhotosTest {

    @Test
    public void backedUpPhotosAreDeletedFromThePhone() throws Exception {
        SignIn.asNewUser("cleaner");
        HostMediaStore phone = GalleryScreen.phone();
        File sea = phone.addPicture("sea.jpg", 64, 48, 0x2266aa, 1_700_000_000_000L);
        File hill = phone.addPicture("hill.jpg", 64, 48, 0x33aa44, 1_700_000_060_000L);
        File cat = phone.addPicture("cat.jpg", 64, 48, 0xaa5522, 1_700_000_120_000L);
        // the backup's result: the first two photos' bytes on the user's disk
        State state = SignIn.server().state;
        synchronized (state) {
            State.User user = state.userByLogin("cleaner");
            for (File photo : new File[] {sea, hill}) {
                State.Node node = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, photo.getName());
                node.data = Files.readAllBytes(photo.toPath());
                state.logChange(node, 1);
            }
        }
        GalleryScreen.scan();

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppLockSettingTest.tap(settings.findViewById(R.id.siv_fragment_setting_main_delete_image_video));
        AppLockSettingTest.slide(settings);
        ImageVideoDeleteFragment page = (ImageVideoDeleteFragment) settings.getCurrentPageFragment();
        // the auto-delete notice row shows its title, and a tap on its switch turns the notice over
        SettingItemView notice = page.getView().findViewById(R.id.siv_fragment_image_video_delete_notification);
        assertEquals(settings.getString(R.string.image_video_delete_notice_dialogs), notice.viewHolder.titleView.getText().toString());
        assertTrue(notice.viewHolder.titleView.isShown() && notice.viewHolder.titleView.getHeight() > 0);
        CloudPreferenceManager preferences = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        boolean was = preferences.isPhotoVideoAutoDeleteNotificationEnabled();
        AppLockSettingTest.tap(notice.viewHolder.switchView);
        assertEquals(!was, preferences.isPhotoVideoAutoDeleteNotificationEnabled());

        AppLockSettingTest.tap(page.getView().findViewById(R.id.tv_fragment_image_video_delete));
        // the question counts the two photos, on a panel with both answers whole; Yes (its button) deletes them
        View yes = SignIn.await(() -> ShadowDialog.getLatestDialog() == null ? null
                : StoryHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.common_yes)));
        View no = StoryHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.common_no));
        onAPanel((TextView) yes, (TextView) no);
        AppLockSettingTest.tap((View) yes.getParent());

        SignIn.await(() -> !sea.exists() && !hill.exists() ? true : null);
        assertFalse(sea.exists() || hill.exists());
        assertTrue(cat.exists());
    }

    /** Each answer's text shows whole, on the dialog's opaque panel (not on the dimmed screen behind it), in another colour than the panel's. */
    public static void onAPanel(TextView... answers) {
        for (TextView answer : answers) {
            assertTrue(answer + " is cut", answer.isShown() && answer.getLayout() != null && answer.getHeight() >= answer.getLayout().getHeight()
                    && answer.getWidth() >= answer.getLayout().getLineWidth(0));
            View panel = answer;
            while (panel.getBackground() == null && panel.getParent() instanceof View) {
                panel = (View) panel.getParent();
            }
            Drawable back = panel.getBackground();
            int colour = back instanceof ColorDrawable ? ((ColorDrawable) back).getColor()
                    : back instanceof GradientDrawable ? ((GradientDrawable) back).getColor().getDefaultColor() : 0;
            assertEquals(0xFF, Color.alpha(colour));
            assertNotEquals(answer.getCurrentTextColor(), colour);
        }
    }
}
