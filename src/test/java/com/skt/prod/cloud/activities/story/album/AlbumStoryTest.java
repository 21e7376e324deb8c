package com.skt.prod.cloud.activities.story.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import album.view.AlbumPresenterImpl;

import app.base.AppContext;
import app.cloud.story.CloudStoryManager;
import app.di.activities.AppComponent;
import app.media.payloads.StoryRepository;
import app.startup.BaseCloudApplication;
import app.story.StoryHost;
import app.story.feed.StoryFeedFragment;
import app.story.feed.viewholder.AlbumHolder;
import app.ui.dialog.OptionBottomSheet;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.AlbumStoryImageVideoViewerActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.share.StoryAlbumLinkShareSettingActivity;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.cloud.model.story.AlbumProperty;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** An album of two chosen cloud photos: made from the story tab, listed, opened from its card and shared by link. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "com.skt.prod.cloud.activities.story.album")
public class AlbumStoryTest {

    @Test
    public void albumIsMadeOpenedAndSharedByLink() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("story-album");
        ArrayList<MediaData> photos = StoryHost.cloudPhotos("story-album", "sea.jpg", "hill.jpg");
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);

        // the tab's create menu, album: the picker hands the chosen photos to the album screen, whose Create makes it
        make(feed, photos);

        // the feed lists it; a tap on its card opens it
        StoryFeedFragment listed = StoryHost.storyTab(home, 1);
        AlbumProperty album = (AlbumProperty) StoryHost.cards(listed.getRows()).get(0);
        assertEquals(2, album.getAlbumCount());
        AlbumActivity opened = open(listed);

        // more, share: the link settings, then Next makes the link
        opened.showMoreMenu();
        shadowOf(Looper.getMainLooper()).idle();
        ((OptionBottomSheet) ShadowDialog.getLatestDialog()).contentLayout.findViewWithTag(1).performClick();
        StoryAlbumLinkShareSettingActivity share = Robolectric.buildActivity(StoryAlbumLinkShareSettingActivity.class,
                SignIn.started(StoryAlbumLinkShareSettingActivity.class)).setup().get();
        share.nextButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        String link = SignIn.await(() -> share.shareDialog == null ? null : share.shareDialog.link);
        assertTrue(link, link.startsWith("cloudapp://share_link/"));
    }

    /** A photo of the album, opened from it in the viewer, is taken out of the album on the server by the viewer's remove and Yes. */
    @Test
    @Config(instrumentedPackages = "app.imageviewer")   // a sandbox of its own (see above)
    public void aPhotoRemovedInTheViewerLeavesTheAlbum() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("album-remove");
        make(StoryHost.storyTab(home, 0), StoryHost.cloudPhotos("album-remove", "sea.jpg", "hill.jpg"));
        AlbumActivity opened = open(StoryHost.storyTab(home, 1));
        long cardId = presenterOf(opened).getAlbumProperty().getCardId();

        ((View) SignIn.<View>await(() -> opened.findViewById(R.id.image)).getParent()).performClick();
        AlbumStoryImageVideoViewerActivity viewer = Robolectric.buildActivity(AlbumStoryImageVideoViewerActivity.class,
                SignIn.started(AlbumStoryImageVideoViewerActivity.class)).setup().get();
        SignIn.<View>await(() -> viewer.getWindow().getDecorView().findViewById(39)).performClick();
        View yes = SignIn.await(() -> ShadowDialog.getLatestDialog() == null ? null
                : StoryHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), viewer.getString(R.string.common_yes)));
        ((View) yes.getParent()).performClick();

        CloudStoryManager manager = (CloudStoryManager) ((AppComponent) ((BaseCloudApplication) AppContext.application)
                .getPreferences()).storyManagerProvider.get();
        SignIn.await(() -> ((AlbumProperty) ((StoryRepository) manager.getRepository()).getApiService()
                .getFeed(manager.getAuthManager().get().getUserNo(), "album", cardId).getResponse().body()).getAlbumCount() == 1 ? true : null);
    }

    /** The album screen, made from the chosen photos through the tab's create menu (album). */
    public static void make(StoryFeedFragment feed, ArrayList<MediaData> photos) throws Exception {
        feed.onCreateTypeSelected(104);
        AlbumPickerActivity picker = Robolectric.buildActivity(AlbumPickerActivity.class,
                SignIn.started(AlbumPickerActivity.class)).setup().get();
        picker.returnSelectedMediaList(photos);
        AlbumActivity making = Robolectric.buildActivity(AlbumActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        StoryHost.withText(making.getWindow().getDecorView(), making.getString(R.string.common_create)).performClick();
        SignIn.await(() -> making.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(making).getResultCode());
    }

    /** The album of the feed's card, opened by a tap on it, once loaded. */
    static AlbumActivity open(StoryFeedFragment listed) throws Exception {
        card(listed).getThumbnail().performClick();
        AlbumActivity opened = Robolectric.buildActivity(AlbumActivity.class, SignIn.started(AlbumActivity.class)).setup().get();
        SignIn.await(() -> presenterOf(opened).getAlbumProperty());
        return opened;
    }

    /** The feed's first album card, scrolled to. */
    public static AlbumHolder card(StoryFeedFragment listed) throws Exception {
        return SignIn.await(() -> {
            for (int i = 0; i < listed.getRowCount(); i++) {
                listed.recyclerView.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = listed.recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof AlbumHolder) {
                    return (AlbumHolder) holder;
                }
            }
            return null;
        });
    }

    static AlbumPresenterImpl presenterOf(AlbumActivity album) throws Exception {
        Field presenter = AlbumActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        return (AlbumPresenterImpl) presenter.get(album);
    }
}
