package app.gallery.main;

import app.browse.main.MainContentFragment;

import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.CloudServer;
import server.State;

/**
 * New photos reach the Photos tab by themselves: the phone's through the media store's change trigger (the
 * host's JobScheduler runs the app's trigger work), the cloud's through the rescan on coming back to the app.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the scan managers are singletons made with the first application of a sandbox.
@Config(instrumentedPackages = "app.cloud.launch")
public class NewPhotosTest {

    @Test
    public void photosAddedToThePhoneAndTheCloudReachThePhotosTab() throws Exception {
        CloudServer server = SignIn.server();
        HomeGMActivity home = SignIn.asNewUser("new-photos");
        HostMediaStore phone = GalleryScreen.phone();
        MainContentFragment main = (MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get();
        main.tabViews[1].performClick();
        TorvoTroView grid = SignIn.await(() -> {
            for (Fragment f : main.getChildFragmentManager().getFragments()) {
                if (f instanceof GalleryMainFragment && ((GalleryMainFragment) f).torvoTro != null) {
                    return ((GalleryMainFragment) f).torvoTro;
                }
            }
            return null;
        });

        // two photos taken with the phone's camera
        long now = System.currentTimeMillis();
        phone.addPicture("camera1.jpg", 64, 48, 0x3366cc, now);
        phone.addPicture("camera2.jpg", 64, 48, 0xcc6633, now + 1000);
        SignIn.await(() -> grid.getMediaCount() == 2 ? true : null);

        // two photos put in the user's cloud by another device, then home and back into the app
        synchronized (server.state) {
            State.Disk disk = server.state.disks.get(server.state.userByLogin("new-photos").diskId);
            for (int i = 0; i < 2; i++) {
                State.Node node = server.state.newNode(disk.id, disk.rootId, false, "cloud" + i + ".jpg");
                node.data = HostMediaStore.jpeg(64, 48, 0x339933 + i);
                node.sorted = now - 60_000L * (i + 1);
                server.state.logChange(node, 1);
            }
        }
        SignIn.homeAndBack(null);
        SignIn.await(() -> grid.getMediaCount() == 4 ? true : null);
    }
}
