package app.picker.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.View;

import app.base.AppContext;
import app.di.activities.AppComponent;
import app.gallery.main.GalleryScreen;
import app.gallery.thumbnail.ThumbnailContainer;
import app.media.cursor.source.GalleryMediaCursor;
import app.startup.BaseCloudApplication;
import app.story.StoryHost;
import app.story.download.FileDownloader;
import app.story.feed.StoryFeedFragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.VideoEditActivityTest;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.picker.AnimateStoryVideoPickerActivity;
import com.skt.prod.cloud.activities.story.animate.GifDurationSelectActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.model.FileData;

import e.a.a.a.config.StoragePaths;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import server.State;

/** The story tab's GIF: a 4 s cloud video chosen in the video picker is taken (not refused for its length), fetched, and opens the trim step, its times at the strip's ends. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "app.picker.gif")
public class CloudVideoGifTest {

    @Test
    public void cloudVideoOpensTheGifTrimStep() throws Exception {
        GifDurationSelectActivity trim = trimOf("gif-video");
        assertTrue(trim.durationSelector.isShown() && trim.durationSelector.getWidth() > 0 && trim.durationSelector.getHeight() > 0);
        // the start and end times sit on the strip's two ends, clear of the prompt at the top
        View strip = trim.findViewById(R.id.seek_bar_container);
        Rect start = bounds(trim.findViewById(R.id.tv_duration_start));
        Rect end = bounds(trim.findViewById(R.id.tv_duration_end));
        Rect prompt = bounds(trim.findViewById(R.id.tv_max_selectable_time));
        assertTrue(start.width() > 0 && start.left == strip.getLeft() && start.bottom == strip.getTop());
        assertTrue(end.width() > 0 && end.right == strip.getRight() && end.bottom == strip.getTop());
        assertFalse(Rect.intersects(start, prompt) || Rect.intersects(end, prompt) || Rect.intersects(start, end));
    }

    /** On the GIF's trim step (its light ground), its four buttons move the range's ends and its times and prompt read. */
    @Test
    public void gifTrimButtonsMoveTheRangeAndItsTimesRead() throws Exception {
        VideoEditActivityTest.buttonsMoveTheRangeAndTextsRead(trimOf("gif-range"));
    }

    /** A new user's 4 s cloud video, chosen for the story tab's GIF and fetched: its trim step, its player's surface shown. */
    private static GifDurationSelectActivity trimOf(String login) throws Exception {
        HomeGMActivity home = SignIn.asNewUser(login);
        GalleryScreen.phone();
        // a 4 s MP4 in the cloud: its movie header (mvhd) gives 4000 units of a 1000-a-second time scale
        ByteBuffer mp4 = ByteBuffer.allocate(24 + 8 + 108);
        mp4.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
        mp4.putInt(8 + 108).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(4000);
        State state = SignIn.server().state;
        synchronized (state) {
            State.User user = state.userByLogin(login);
            State.Node node = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "walk.mp4");
            node.data = mp4.array();
            state.logChange(node, 1);
        }
        GalleryScreen.scan();

        // the story tab's GIF: the video picker lists the cloud video; where the picker downloads it
        StoryFeedFragment feed = StoryHost.storyTab(home, 0);
        feed.onCreateTypeSelected(103);
        AnimateStoryVideoPickerActivity picker = Robolectric.buildActivity(AnimateStoryVideoPickerActivity.class,
                SignIn.started(AnimateStoryVideoPickerActivity.class)).setup().get();
        TorvoTroView grid = SignIn.await(() -> picker.fragment.browserView != null
                && picker.fragment.browserView.getMediaCount() > 0 ? picker.fragment.browserView : null);
        ThumbnailContainer cell = SignIn.await(() -> {
            for (int i = 0; i < grid.visibleThumbnails.size(); i++) {
                ThumbnailContainer c = grid.visibleThumbnails.valueAt(i);
                if (c.getThumbnailSlot() != null && c.getThumbnailSlot().media != null && "walk.mp4".equals(c.getThumbnailSlot().media.getFileName())) {
                    return c;
                }
            }
            return null;
        });
        AppComponent component = (AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences();
        FileData file = new GalleryMediaCursor(component.databaseModule.createMediaFileDao().dbHelper).loadWindow(0).get(0).getFileData();
        String path = StoragePaths.tempDownloadDir + FileDownloader.buildCacheId(FileDownloader.DownloadKind.FILE, file)
                + File.separator + FileDownloader.getFileName(FileDownloader.DownloadKind.FILE, file);
        // what a phone's codecs read from the clip: a 4 s H.264 track, 64x48, its first frame; an H.264 encoder and decoder
        MediaFormat track = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48);
        track.setLong(MediaFormat.KEY_DURATION, 4_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), track, new byte[64]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(track).setIsEncoder(true)
                .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));

        // the video chosen, Next: its length (4 s) passes the GIF's minimum
        grid.onCellClicked(cell);
        picker.completeButton.performClick();
        // on the phone's cellular network it asks first; Yes downloads
        View yes = SignIn.await(() -> ShadowDialog.getLatestDialog() == null ? null
                : StoryHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), picker.getString(R.string.common_yes)));
        ((View) yes.getParent()).performClick();
        // it is fetched for the trim step, which opens on that file
        File fetched = new File(path);
        SignIn.await(() -> fetched.length() == mp4.capacity() ? true : null);
        assertArrayEquals(mp4.array(), Files.readAllBytes(fetched.toPath()));
        Intent trimIntent = SignIn.started(GifDurationSelectActivity.class);
        assertEquals(path, trimIntent.getStringExtra("video_file_path"));
        GifDurationSelectActivity trim = Robolectric.buildActivity(GifDurationSelectActivity.class, trimIntent).setup().visible().get();
        // the player's surface arrives (the host composes none): the trim control shows
        trim.playerView.getSurfaceView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        SignIn.await(() -> trim.nextButton.isEnabled() ? true : null);
        return trim;
    }

    /** Where the view lies in its parent. */
    private static Rect bounds(View view) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        return rect;
    }
}
