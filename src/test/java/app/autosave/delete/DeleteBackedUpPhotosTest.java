package app.autosave.delete;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.autosave.dialog.ImageVideoDeleteFragment;
import app.gallery.main.GalleryScreen;
import app.gallery.main.HostMediaStore;
import app.story.StoryHost;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.setting.SettingActivity;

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
        settings.findViewById(R.id.siv_fragment_setting_main_delete_image_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageVideoDeleteFragment page = (ImageVideoDeleteFragment) settings.getCurrentPageFragment();
        page.getView().findViewById(R.id.tv_fragment_image_video_delete).performClick();
        // the question counts the two photos; Yes (its button) deletes them
        View yes = SignIn.await(() -> ShadowDialog.getLatestDialog() == null ? null
                : StoryHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.common_yes)));
        ((View) yes.getParent()).performClick();

        SignIn.await(() -> !sea.exists() && !hill.exists() ? true : null);
        assertFalse(sea.exists() || hill.exists());
        assertTrue(cat.exists());
    }
}
