package app.share.folder.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.activity.SelectableItem;
import app.ui.secondstep.AppLockSettingTest;
import app.common.CollectionUtil;
import app.content.model.ShareLink;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.share.LinkShareSettingActivity;
import com.skt.prod.cloud.activities.share.ShareContentActivity;
import com.skt.prod.cloud.model.GalleryMediaData;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** Share links: one made from the gallery, then listed on the share screen's links tab and deleted there. */
// Signed-in tests get a sandbox of their own: the app keeps singletons (CloudLaunchManager) made
// with the first application of a sandbox, which later sign-ins in that sandbox would share.
@Config(instrumentedPackages = "app.share.folder.list")
@RunWith(RobolectricTestRunner.class)
public class ShareTabsFragmentTest {

    @Test
    public void linkMadeFromTheGalleryIsListedAndDeleted() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("linker");
        State state = SignIn.server().state;
        State.User user = state.userByLogin("linker");
        State.Node photo = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "beach.jpg");
        photo.data = new byte[] {1, 2, 3};

        // the gallery's item for that photo: its local row id is not the server's file id
        GalleryMediaData media = new GalleryMediaData();
        media.commonData.uniqueId = 5;
        media.serverData.serverFileId = photo.id;
        media.serverData.serverFileName = photo.name;
        List<MediaData> selected = new ArrayList<>();
        selected.add(media);
        CollectionUtil.shareMedia(home, selected, result -> { });

        LinkShareSettingActivity settings = Robolectric.buildActivity(LinkShareSettingActivity.class,
                SignIn.started(LinkShareSettingActivity.class)).setup().get();
        assertEquals(1, settings.fileDataList.size());
        assertEquals(photo.id, settings.fileDataList.get(0).fileId);
        settings.nextButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        SignIn.await(() -> settings.shareDialog);

        ShareContentActivity.startMainTab(home);
        ShareContentActivity screen = Robolectric.buildActivity(ShareContentActivity.class,
                SignIn.started(ShareContentActivity.class)).setup().get();
        ShareTabsFragment tabs = (ShareTabsFragment) screen.getCurrentPageFragment();
        ShareTabsFragment.ShareLinkListFragment links = SignIn.await(() -> {
            Fragment page = tabs.getCurrentChildFragment();
            return page instanceof ShareTabsFragment.ShareLinkListFragment
                    && ((ShareTabsFragment.ShareLinkListFragment) page).getRowCount() == 1
                    ? (ShareTabsFragment.ShareLinkListFragment) page : null;
        });
        ShareLink link = links.getRow(0).data;
        assertEquals("beach", link.title);
        assertTrue(link.url, link.url.startsWith("cloudapp://share_link/"));

        links.recyclerView.measure(0, 0);
        links.recyclerView.layout(0, 0, 1080, 1920);
        android.view.View row = links.recyclerView.getChildAt(0);
        assertEquals(link.url, ((TextView) row.findViewById(R.id.tv_link_address)).getText().toString());
        row.findViewById(R.id.btn_cancel_link).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llBtnPositive).performClick();

        SignIn.await(() -> links.getRowCount() == 0 ? true : null);

        // The Sharing tab, tapped: this user shares no folder, and the tab says so.
        AppLockSettingTest.tap(tabs.tabLayout.getChildAt(1));
        SharedFolderContentFragment sharing = SignIn.await(() -> {
            Fragment page = tabs.getCurrentChildFragment();
            View message = page instanceof SharedFolderContentFragment && page.getView() != null
                    ? page.getView().findViewById(R.id.tv_view_file_empty_title) : null;
            return message != null && message.isShown() && ((SharedFolderContentFragment) page).overlayFrame.getAlpha() == 1f
                    ? (SharedFolderContentFragment) page : null;
        });
        TextView message = sharing.getView().findViewById(R.id.tv_view_file_empty_title);
        assertEquals(sharing.getString(R.string.share_folder_sharing_not_exist_desc), message.getText().toString());
        assertTrue(message.getWidth() > 0 && message.getHeight() > 0);
    }
}
