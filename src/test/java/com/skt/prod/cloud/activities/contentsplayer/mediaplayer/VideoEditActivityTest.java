package com.skt.prod.cloud.activities.contentsplayer.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import app.browse.main.ListScreens;
import app.gallery.main.GalleryScreen;
import app.gallery.main.HostMediaStore;
import app.media.gallery.MediaDataImageView;
import app.story.editor.BaseVideoDurationSelectActivity;
import app.story.editor.BaseVideoDurationSelectPresenter;
import app.ui.secondstep.AppLockSettingTest;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.CloudVideoPlayerActivityTest;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * The viewer's edit button on a phone video opens the trim screen on the video's file, which loads
 * the video for trimming; its play button shows off until the video can play there. (The trim's encoding hands the decoder's frames to the encoder through an
 * input Surface, which the host's MediaCodec does not make; that step is not run here.)
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    /** The colour of the button's art as it shows now. */
    private static int art(ImageView button) {
        return ((GradientDrawable) button.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void phoneVideoOpensInTheTrimScreenFromTheViewer() throws Exception {
        Intent started = trimOf("video-trim", "walk.mp4");
        VideoEditActivity trim = Robolectric.buildActivity(VideoEditActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // it holds the video (a video it can't play closes the screen with a toast)
        assertFalse(trim.isFinishing());
        BaseVideoDurationSelectPresenter<?> trimming = (BaseVideoDurationSelectPresenter<?>) VideoEditActivity.presenterOf(trim);
        assertEquals(started.getStringExtra("video_file_path"), trimming.getMediaPath());
        assertEquals(4_000_000L, trimming.getPlayer().getDurationUs());
        // until the video can play there, the screen's play button is off and shows so: apart from the viewer's play
        ImageView play = ((BaseVideoDurationSelectActivity<?>) trim).playerView.getPlayButton();
        assertTrue(play.isShown() && play.getWidth() > 0 && !play.isEnabled());
        assertNotEquals(viewerPlay, art(play));
    }

    /** The trim's start buttons on its black ground: rewind, off at the video's beginning, looks plainly apart from forward, which shows on the black; a tap on forward turns rewind on, drawn as forward. */
    @Test
    public void trimButtonsLookOffWhenOff() throws Exception {
        VideoEditActivity trim = Robolectric.buildActivity(VideoEditActivity.class, trimOf("video-trim-buttons", "run.mp4")).setup().get();
        // the window shows the player's surface (the host composes none, so its arrival is told here)
        trim.playerView.getSurfaceView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        ImageView rewind = trim.findViewById(R.id.btn_left_rewind);
        ImageView forward = trim.findViewById(R.id.btn_left_forward);
        ListScreens.until(() -> !rewind.isEnabled() && forward.isEnabled());
        assertTrue(ColorUtils.calculateContrast(art(forward), Color.BLACK) >= 3);
        assertTrue(ColorUtils.calculateContrast(art(forward), art(rewind)) >= 3);
        AppLockSettingTest.tap(forward);
        ListScreens.until(rewind::isEnabled);
        assertEquals(art(forward), art(rewind));
    }

    /** The colour of the viewer's play art, as the last trimOf saw it. */
    private static int viewerPlay;

    /** A new user's phone video of that name (a four-second AVC track), its viewer's edit button: the trim screen's intent, on the video's file. */
    private static Intent trimOf(String login, String name) throws Exception {
        HomeGMActivity home = SignIn.asNewUser(login);
        HostMediaStore store = GalleryScreen.phone();
        File video = store.addVideo(name, new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}, 4000, 1_700_000_000_000L);
        // the device's media framework reads a four-second AVC track from the file
        MediaFormat track = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        track.setLong(MediaFormat.KEY_DURATION, 4_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), track, new byte[64]);
        ImageVideoViewerActivity viewer = GalleryScreen.tap(GalleryScreen.open(home, 1), name);
        MediaDataImageView page = SignIn.await(() -> CloudVideoPlayerActivityTest.viewOf(viewer.getWindow().getDecorView(), MediaDataImageView.class));
        viewerPlay = SignIn.await(() -> page.playButton.isShown() && page.playButton.isEnabled() ? art(page.playButton) : null);

        // edit opens the trim screen on the video's file
        View edit = SignIn.await(() -> viewer.getWindow().getDecorView().findViewById(41));
        edit.performClick();
        Intent started = SignIn.started(VideoEditActivity.class);
        assertEquals(video.getPath(), started.getStringExtra("video_file_path"));
        return started;
    }
}
