package app.transfer.ui;

import static app.ui.secondstep.AppLockSettingTest.tap;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.browse.main.ListScreens;
import app.story.download.CloudTransferManager;
import app.story.download.TransferFactory;
import app.story.download.TransferStatus;
import app.transfer.task.TransferTask;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.transfer.TransferContentActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.State;

/** The transfer screen's bottom bars: a word that can act reads on the white bar, one that can't looks off. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "app.transfer.ui")
public class TransferBottomBarsTest {

    /** The word as drawn now: shown, and on reading 4.5:1 or more on the bar's white, off plainly apart from on. */
    private static void looks(TextView word, boolean on) {
        assertTrue(word.getText() + " is not on the screen", word.isShown() && word.getWidth() > 0);
        assertTrue(word.getText() + "", word.isEnabled() == on);
        int shown = word.getCurrentTextColor();
        int other = word.getTextColors().getColorForState(new int[] {on ? -android.R.attr.state_enabled : android.R.attr.state_enabled}, 0);
        int onColor = on ? shown : other;
        assertTrue(word.getText() + " reads " + ColorUtils.calculateContrast(onColor, Color.WHITE), ColorUtils.calculateContrast(onColor, Color.WHITE) >= 4.5);
        assertTrue(word.getText() + " looks the same on and off", ColorUtils.calculateContrast(ColorUtils.compositeColors(shown, Color.WHITE),
                ColorUtils.compositeColors(other, Color.WHITE)) >= 3);
    }

    @Test
    public void theBottomBarsWordsLookOffWhenThereIsNothingToDo() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("transfer-bars");
        State state = SignIn.server().state;
        long root;
        synchronized (state) {
            root = state.disks.get(state.userByLogin("transfer-bars").diskId).rootId;
        }
        File photo = new File(Files.createTempDirectory("bars").toFile(), "bars.jpg");
        Files.write(photo.toPath(), new byte[100]);
        CloudTransferManager.getInstance().enqueue(TransferTask.Kind.UPLOAD, List.of(TransferFactory.createDownload(photo, root, "/")), false);
        SignIn.await(() -> CloudTransferManager.getInstance().getTransfers(TransferTask.Kind.UPLOAD).values().stream()
                .allMatch(upload -> upload.state == TransferStatus.SUCCESS) ? true : null);

        // More → Transfers: the upload is done, so only "clear completed" can act
        tap(home.findViewById(R.id.etc));
        View row = home.findViewById(R.id.siv_etc_transfer);
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        tap(row);
        TransferContentActivity transfers = Robolectric.buildActivity(TransferContentActivity.class,
                SignIn.started(TransferContentActivity.class)).setup().get();
        UploadTabFragment uploads = SignIn.await(() -> transfers.tabsFragment.getChildFragmentManager().getFragments().stream()
                .filter(page -> page instanceof UploadTabFragment && ((UploadTabFragment) page).bottomMenuView != null
                        && ((UploadTabFragment) page).bottomMenuView.findViewById(R.id.remove_complete_transfers).isEnabled())
                .map(page -> (UploadTabFragment) page).findFirst().orElse(null));
        ListScreens.idle();
        looks(uploads.bottomMenuView.findViewById(R.id.cancel_transfer), false);
        looks(uploads.bottomMenuView.findViewById(R.id.pause_or_resume_transfer), false);
        looks(uploads.bottomMenuView.findViewById(R.id.remove_complete_transfers), true);

        // the auto-upload tab, with auto save off and nothing uploaded by it: its exclusions and its clear look off
        tap(transfers.tabsFragment.tabLayout.getChildAt(1));
        AutoUploadTabFragment auto = SignIn.await(() -> transfers.tabsFragment.getChildFragmentManager().getFragments().stream()
                .filter(page -> page instanceof AutoUploadTabFragment && ((AutoUploadTabFragment) page).bottomMenuView != null
                        && ((AutoUploadTabFragment) page).bottomMenuView.isShown() && ((AutoUploadTabFragment) page).refreshTask == null)
                .map(page -> (AutoUploadTabFragment) page).findFirst().orElse(null));
        ListScreens.idle();
        looks(auto.bottomMenuView.findViewById(R.id.setting_auto_save_excluded_items), false);
        looks(auto.bottomMenuView.findViewById(R.id.remove_complete_transfers), false);
    }
}
