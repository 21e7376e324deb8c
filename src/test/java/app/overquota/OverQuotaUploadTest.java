package app.overquota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.browse.main.MainContentFragment;
import app.filesearch.trash.OverQuotaNoticeFragment;
import app.gallery.main.GalleryMainFragment;
import app.gallery.main.GalleryScreen;
import app.gallery.main.UploadButtonListener;
import app.gallery.thumbnail.ThumbnailContainer;
import app.transfer.ui.UploadTabFragment;
import app.transfer.ui.UploadTabFragmentTest;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.main.SplashActivity;
import com.skt.prod.cloud.activities.overquota.OverQuotaNoticeActivity;
import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;
import com.skt.prod.cloud.activities.transfer.TransferContentActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import e.a.a.b.a.support.BroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.State;

/**
 * A full disk (small capacity set): a photo's upload is refused for space; exactly full, the next start brings no
 * over-quota policy (the app counts a disk over only past its capacity); a byte past it, the next start shows the
 * over-quota notice.
 */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "app.overquota")
public class OverQuotaUploadTest {

    @After
    public void endSetting() {
        System.clearProperty("server.diskCapacity");
    }

    @Test
    public void uploadPastCapacityIsRefusedAndTheNoticeShows() throws Exception {
        System.setProperty("server.diskCapacity", "1000");
        HomeGMActivity home = SignIn.asNewUser("full");
        State state = SignIn.server().state;
        State.Node old;
        synchronized (state) {
            State.User user = state.userByLogin("full");
            old = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "old.bin");
            old.data = new byte[1000];
        }
        GalleryScreen.phone().addPicture("beach.jpg", 64, 48, 0xcc9933, 1_700_000_000_000L);

        // the gallery's "+": the photo picked and sent
        GalleryScreen.open(home, 1);
        GalleryMainFragment tab = (GalleryMainFragment) ((MainContentFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainContentFragment).findFirst().get()).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GalleryMainFragment).findFirst().get();
        new UploadButtonListener(tab).onClick(null);
        Intent opened = SignIn.started(GalleryPickerActivity.class);
        GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class, opened).setup().get();
        TorvoTroView grid = SignIn.await(() -> picker.selectionFragment.browserView != null
                && picker.selectionFragment.browserView.getMediaCount() > 0 ? picker.selectionFragment.browserView : null);
        ThumbnailContainer beach = SignIn.await(() -> grid.visibleThumbnails.size() > 0 ? grid.visibleThumbnails.valueAt(0) : null);
        grid.onCellClicked(beach);
        GalleryPickerActivity.deliverSelectedMedia(picker);
        shadowOf(home).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // refused: the upload tab tells of the missing space, and the disk holds no photo
        Intent transfers = new Intent(home, TransferContentActivity.class).putExtra("extra_landing_tab_id", 0)
                .putExtra("com.skt.prod.cloud.extra.EXTRA_RESUME_AUTO_UPLOAD_ON_LANDING", false);
        TransferContentActivity screen = Robolectric.buildActivity(TransferContentActivity.class, transfers).setup().get();
        String noSpace = home.getString(R.string.transfer_error_not_enough_storage_space);
        SignIn.await(() -> {
            List<String> shown = new ArrayList<>();
            for (Fragment page : screen.tabsFragment.getChildFragmentManager().getFragments()) {
                if (page instanceof UploadTabFragment) {
                    UploadTabFragmentTest.texts(((UploadTabFragment) page).recyclerView, shown);
                }
            }
            return shown.contains(noSpace) ? shown : null;
        });
        synchronized (state) {
            assertNull(state.child(state.disks.get(state.userByLogin("full").diskId).rootId, "beach.jpg", false));
        }

        // the next start, exactly full: its common info brings no over-quota policy
        AtomicInteger infos = new AtomicInteger();
        BroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                infos.incrementAndGet();
            }
        }, new IntentFilter("com.skt.prod.cloud.NOTIFY_NEW_COMMON_INFO"));
        start();
        SignIn.await(() -> infos.get() > 0 ? true : null);
        assertEquals("", ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getOverQuotaUserPolicy());

        // a byte past it, the next start: the over-quota banner, whose tap opens the notice
        synchronized (state) {
            old.data = new byte[1001];
        }
        HomeGMActivity again = start();
        SignIn.await(() -> again.overQuotaBanner != null && again.overQuotaBanner.isShown() ? true : null);
        again.overQuotaBanner.performClick();
        OverQuotaNoticeActivity notice = Robolectric.buildActivity(OverQuotaNoticeActivity.class,
                SignIn.started(OverQuotaNoticeActivity.class)).setup().get();
        // as it opens, the notice asks for its categories: all files, one (old.bin)
        TextView all = ((OverQuotaNoticeFragment) notice.getFragment()).binding.itemBinding0.countView;
        SignIn.await(() -> all.isShown() && "1".equals(all.getText().toString()) ? true : null);
    }

    /** The app started from the launcher: its home screen. */
    private static HomeGMActivity start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return Robolectric.buildActivity(HomeGMActivity.class, SignIn.started(HomeGMActivity.class)).setup().get();
    }
}
