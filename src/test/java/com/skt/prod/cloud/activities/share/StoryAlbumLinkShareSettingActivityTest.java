package com.skt.prod.cloud.activities.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.cloud.story.CloudStoryManager;
import app.di.activities.AppComponent;
import app.media.payloads.AlbumPayload;
import app.media.payloads.StoryRepository;
import app.story.model.CreateAlbumRequest;

import com.google.gson.Gson;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.story.AlbumProperty;
import com.skt.prod.cloud.model.story.CreateDesc;
import com.skt.prod.cloud.model.story.CreationType;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Sharing a story album by link: the settings screen names the link after the album's dates. */
@RunWith(RobolectricTestRunner.class)
public class StoryAlbumLinkShareSettingActivityTest {

    /** An album card as the story server sends it. */
    private static AlbumProperty album(String start, String end, int count, String firstFile) {
        return new Gson().fromJson("{\"CARD_ID\":77,\"START_YMDT\":" + (start == null ? "null" : "\"" + start + "\"")
                + ",\"END_YMDT\":\"" + end + "\",\"ALBUM_COUNT\":" + count
                + ",\"ALBUM_FEED_LIST\":[{\"FILE_ID\":1,\"FILE_NAME\":\"" + firstFile + "\",\"SORT_YMDT\":\"" + end + "\"}]}",
                AlbumProperty.class);
    }

    private static StoryAlbumLinkShareSettingActivity open(AlbumProperty album) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryAlbumLinkShareSettingActivity.class)
                .putExtra("extra_album_property", album);
        return Robolectric.buildActivity(StoryAlbumLinkShareSettingActivity.class, intent).setup().get();
    }

    @Test
    public void linkIsNamedAfterTheAlbumsDaysAndItsSingleFilesType() {
        StoryAlbumLinkShareSettingActivity trip = open(album("2026-03-01T12:00:00+0000", "2026-03-03T12:00:00+0000", 3, "a.jpg"));
        assertFalse(trip.isFinishing());
        assertEquals("ALBUM_20260301_20260303.zip", trip.fileName);
        assertEquals("ALBUM_20260301_20260303", trip.filenameEdit.getText().toString());

        StoryAlbumLinkShareSettingActivity clip = open(album("2026-03-01T09:00:00+0000", "2026-03-01T15:00:00+0000", 1, "clip.mp4"));
        assertEquals("ALBUM_20260301.mp4", clip.fileName);
        assertEquals("ALBUM_20260301", clip.filenameEdit.getText().toString());

        assertTrue(open(album(null, "2026-03-01T15:00:00+0000", 3, "a.jpg")).isFinishing());
    }

    @Test
    public void aSignedOutUserGetsNoLinkAndAFailureMessage() {
        StoryAlbumLinkShareSettingActivity screen = open(album("2026-03-01T12:00:00+0000", "2026-03-03T12:00:00+0000", 3, "a.jpg"));
        screen.createLink("여행", "ALBUM_20260301_20260303.zip", 30, 0);
        String failure = RuntimeEnvironment.getApplication().getString(R.string.share_link_fail_desc_and);
        long deadline = System.currentTimeMillis() + 10_000;
        while (!ShadowToast.showedCustomToast(failure, R.id.tv_view_common_toast) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(ShadowToast.showedCustomToast(failure, R.id.tv_view_common_toast));
        assertFalse(screen.isFinishing());
    }

    // A sandbox of its own, as the other signed-in tests have (see DownloadToCloudActivityTest).
    @Config(instrumentedPackages = "app.media.payloads")
    @Test
    public void albumLinkOpenedFromOutsideSavesTheAlbumsFilesIntoTheReceiversCloud() throws Exception {
        SignIn.asNewUser("albumist");
        State state = SignIn.server().state;
        State.User sender = state.userByLogin("albumist");
        State.Node sea = state.newNode(sender.diskId, state.disks.get(sender.diskId).rootId, false, "sea.jpg");
        sea.data = new byte[] {4, 5, 6};
        State.Node hill = state.newNode(sender.diskId, state.disks.get(sender.diskId).rootId, false, "hill.jpg");
        hill.data = new byte[] {7, 8};

        // the sender's album of both photos, and its link made on the album's link screen with the screen's own limits
        CloudStoryManager stories = (CloudStoryManager) ((AppComponent) CloudApplication.getInstance().getPreferences()).downloaderProvider.get();
        AlbumProperty album = (AlbumProperty) ((StoryRepository) stories.getRepository()).getApiService().createAlbum(sender.id,
                new AlbumPayload(new CreateAlbumRequest(CreationType.MANUAL, 0L, State.date(System.currentTimeMillis()), null, null,
                        Arrays.asList(new CreateDesc(sea.id), new CreateDesc(hill.id)), null, null, "trip"))).getResponse().body();
        StoryAlbumLinkShareSettingActivity settings = open(album);
        settings.nextButton.findViewById(R.id.tv_view_actionbar_text_button).performClick();
        String url = SignIn.await(() -> settings.shareDialog).link;

        State.Node saved = DownloadToCloudActivityTest.savedByReceiver(url, "albumfriend", "sea.jpg");
        assertArrayEquals(sea.data, saved.data);
        assertArrayEquals(hill.data, state.children(saved.parentId).stream().filter(n -> n.name.equals("hill.jpg"))
                .findFirst().get().data);
    }
}
