package app.overquota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import app.browse.main.FileListLook;
import app.browse.main.ListScreens;
import app.browse.main.MainContentFragment;
import app.content.model.FileSearchType;
import app.filesearch.trash.FileSearchFragment;
import app.filesearch.trash.OverQuotaNoticeFragment;
import app.gallery.main.GalleryMainFragment;
import app.gallery.main.GalleryScreen;
import app.gallery.main.UploadButtonListener;
import app.gallery.thumbnail.ThumbnailContainer;
import app.transfer.ui.UploadTabFragment;
import app.transfer.ui.UploadTabFragmentTest;
import app.ui.dialog.CloudDialog;
import app.ui.secondstep.AppLockSettingTest;
import app.util.Utilities;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.main.SplashActivity;
import com.skt.prod.cloud.activities.overquota.OverQuotaFileSelectionActivity;
import com.skt.prod.cloud.activities.overquota.OverQuotaNoticeActivity;
import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;
import com.skt.prod.cloud.activities.transfer.TransferContentActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/**
 * A full disk (small capacity set): a photo's upload is refused for space; exactly full, the next start brings no
 * over-quota policy (the app counts a disk over only past its capacity); a byte past it, the next start shows the
 * over-quota notice. On the notice, "Delete files" lists the files and deletes the chosen one on the replacement, and
 * back on the notice its categories count what is left; "Empty trash" asks, then empties the replacement's trash.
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
        // as it opens, the notice asks for its categories: all files, one (old.bin)
        notice(1);
    }

    @Test
    @Config(instrumentedPackages = "app.filesearch.trash")   // a sandbox of its own (see above)
    public void deleteFilesListsTheFilesAndDeletesTheChosenOne() throws Exception {
        State.Disk disk = disk4000("full-delete");
        State state = SignIn.server().state;
        State.Node zip = ListScreens.file(state, disk.rootId, "big.zip", new byte[3000]);
        State.Node txt = ListScreens.file(state, disk.rootId, "note.txt", new byte[1001]);
        ActivityController<OverQuotaNoticeActivity> shown = notice(2);
        OverQuotaNoticeFragment notice = (OverQuotaNoticeFragment) shown.get().getFragment();

        // "Delete files": its list of the files, largest first
        AppLockSettingTest.tap(scrolledTo(notice.binding.removeMediaButton));
        shown.pause();
        ActivityController<OverQuotaFileSelectionActivity> opened = Robolectric.buildActivity(OverQuotaFileSelectionActivity.class,
                SignIn.started(OverQuotaFileSelectionActivity.class)).setup();
        shown.stop();
        OverQuotaFileSelectionActivity screen = opened.get();
        FileSearchFragment list = SignIn.await(() -> ListScreens.listWith(screen, FileSearchFragment.class, -1, "note.txt"));
        TActionBar bar = list.getActionBarView();
        assertEquals(List.of(FileSearchType.ALL.getTitle(screen)), FileListLook.barTitle(bar));

        // note.txt chosen: the title counts it, the sub-title under it gives its size against the excess
        AppLockSettingTest.tap(ListScreens.row(list, "note.txt"));
        assertEquals(List.of(screen.getString(R.string.common_select_count_format_and, 1)), FileListLook.barTitle(bar));
        TextView subTitle = (TextView) ((ViewGroup) bar.getTitleView().getParent()).getChildAt(1);
        assertTrue(subTitle.isShown() && subTitle.getWidth() > 0);
        assertEquals(Utilities.formatFileSize(1001) + " / " + screen.getString(R.string.overquota_title_exceed_format_and,
                Utilities.formatFileSize(1)), subTitle.getText().toString());

        // Delete (the bar, then the sheet): note.txt is deleted on the replacement, big.zip stays
        ListScreens.tapMenu(list, 6);
        ListScreens.tapOption(20);
        ListScreens.until(() -> {
            synchronized (state) {
                return !state.nodes.containsKey(txt.id);
            }
        });
        synchronized (state) {
            assertTrue(state.live(zip));
        }

        // back on the notice: its categories count the replacement's one file
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        opened.pause();
        shown.restart().resume();
        opened.stop().destroy();
        TextView all = notice.binding.itemBinding0.countView;
        SignIn.await(() -> all.isShown() && "1".equals(all.getText().toString()) ? true : null);
    }

    @Test
    @Config(instrumentedPackages = "app.filter")   // a sandbox of its own (see above)
    public void emptyTrashAsksThenEmptiesTheTrash() throws Exception {
        State.Disk disk = disk4000("full-trash");
        State state = SignIn.server().state;
        ListScreens.file(state, disk.rootId, "big.zip", new byte[3000]);
        ListScreens.file(state, disk.rootId, "note.txt", new byte[1000]);
        for (String name : new String[] {"a.txt", "b.txt"}) {
            State.Node trashed = ListScreens.file(state, disk.rootId, name, new byte[250]);
            synchronized (state) {
                trashed.trashId = state.newId();
                trashed.deleted = System.currentTimeMillis();
            }
        }
        OverQuotaNoticeFragment notice = (OverQuotaNoticeFragment) notice(4).get().getFragment();
        TextView usage = notice.binding.mboundView8;
        String before = usage.getText().toString();
        // over quota: the usage bar is off; the update button reads on the white notice
        ProgressBar bar = notice.binding.progressBar;
        assertTrue(bar.isShown() && !bar.isEnabled());
        Drawable.ConstantState over = fill(bar);
        assertTrue(notice.binding.updateButton.isShown());
        assertTrue(ColorUtils.calculateContrast(notice.binding.updateButton.getCurrentTextColor(), Color.WHITE) >= 4.5);

        // "Empty trash" asks first, with the trash's count and size
        AppLockSettingTest.tap(scrolledTo(notice.binding.emptyTrashButton));
        String asked = notice.getString(R.string.overquota_delete_with_force_confirm_desc_format_and, 2, Utilities.formatFileSize(500));
        ListScreens.until(() -> ShadowDialog.getLatestDialog() instanceof CloudDialog && ShadowDialog.getLatestDialog().isShowing()
                && asked.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString()));

        // yes: the replacement's trash is empty, the toast tells what was freed, and the usage drops
        ListScreens.confirm();
        ListScreens.until(() -> {
            synchronized (state) {
                return state.nodes.values().stream().noneMatch(node -> node.diskId == disk.id && node.trashId != 0);
            }
        });
        String freed = notice.getString(R.string.delete_clear_storage_format_and, 2, Utilities.formatFileSize(500));
        ListScreens.until(() -> ShadowToast.showedCustomToast(freed, R.id.tv_view_common_toast));
        ListScreens.until(() -> usage.getText().toString().contains(Utilities.formatFileSize(4000)));
        assertTrue(before, before.contains(Utilities.formatFileSize(4500)));
        // no longer over: the bar is on, and its fill looks apart from before
        ListScreens.until(bar::isEnabled);
        assertNotSame(over, fill(bar));
    }

    /** What the usage bar's fill draws now. */
    private static Drawable.ConstantState fill(ProgressBar bar) {
        Drawable fill = ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
        return ((DrawableWrapper) fill).getDrawable().getCurrent().getConstantState();
    }

    /** A new user signed in, whose disk holds 4000 bytes: that disk. */
    private static State.Disk disk4000(String login) throws Exception {
        System.setProperty("server.diskCapacity", "4000");
        SignIn.asNewUser(login);
        State state = SignIn.server().state;
        synchronized (state) {
            return state.disks.get(state.userByLogin(login).diskId);
        }
    }

    /**
     * The app started again from the launcher, over its quota: the banner, whose tap opens the notice, shown once
     * its categories count all the files.
     */
    private static ActivityController<OverQuotaNoticeActivity> notice(int files) throws Exception {
        HomeGMActivity again = start();
        SignIn.await(() -> again.overQuotaBanner != null && again.overQuotaBanner.isShown() ? true : null);
        again.overQuotaBanner.performClick();
        ActivityController<OverQuotaNoticeActivity> notice = Robolectric.buildActivity(OverQuotaNoticeActivity.class,
                SignIn.started(OverQuotaNoticeActivity.class)).setup();
        TextView all = ((OverQuotaNoticeFragment) notice.get().getFragment()).binding.itemBinding0.countView;
        SignIn.await(() -> all.isShown() && String.valueOf(files).equals(all.getText().toString()) ? true : null);
        return notice;
    }

    /** The notice scrolled up, as a person does, until the view shows. */
    private static View scrolledTo(View view) {
        ((ScrollView) view.getParent().getParent()).scrollTo(0, view.getBottom());
        ListScreens.idle();
        return view;
    }

    /** The app started from the launcher: its home screen. */
    private static HomeGMActivity start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return Robolectric.buildActivity(HomeGMActivity.class, SignIn.started(HomeGMActivity.class)).setup().get();
    }
}
