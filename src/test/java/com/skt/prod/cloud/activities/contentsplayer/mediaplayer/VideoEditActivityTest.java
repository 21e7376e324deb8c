package com.skt.prod.cloud.activities.contentsplayer.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.media.MediaFormat;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.browse.main.ListScreens;
import app.gallery.main.GalleryScreen;
import app.gallery.main.HostMediaStore;
import app.media.gallery.MediaDataImageView;
import app.story.editor.BaseVideoDurationSelectActivity;
import app.story.editor.BaseVideoDurationSelectPresenter;
import app.transfer.mapping.TexturePlayer;
import app.ui.secondstep.AppLockSettingTest;

import com.skt.prod.cloud.OnScreen;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The viewer's edit button on a phone video opens the trim screen on the video's file, which loads
 * the video for trimming; its play button shows off until the video can play there. (The trim's encoding hands the decoder's frames to the encoder through an
 * input Surface, which the host's MediaCodec does not make; that step is not run here.)
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    /** The colour of the button's art as it shows now (a plain shape's, or a vector's tint for its state). */
    private static int art(ImageView button) {
        Drawable shown = button.getDrawable().getCurrent();
        if (shown instanceof VectorDrawable) {
            ColorStateList tint = ReflectionHelpers.getField(ReflectionHelpers.getField(shown, "mVectorState"), "mTint");
            return tint.getColorForState(shown.getState(), tint.getDefaultColor());
        }
        return ((GradientDrawable) shown).getColor().getDefaultColor();
    }

    /** What the button's art draws, as the host tells it (it paints no pixels): a plain square, or the vector it is drawn from. */
    private static Object drawing(ImageView button) {
        Drawable shown = button.getDrawable().getCurrent();
        return shown instanceof GradientDrawable ? "square" : shown.getConstantState();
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
        VideoEditActivity trim = shown("video-trim-buttons", "run.mp4");
        ImageView rewind = trim.findViewById(R.id.btn_left_rewind);
        ImageView forward = trim.findViewById(R.id.btn_left_forward);
        ListScreens.until(() -> !rewind.isEnabled() && forward.isEnabled());
        assertTrue(ColorUtils.calculateContrast(art(forward), Color.BLACK) >= 3);
        assertTrue(ColorUtils.calculateContrast(art(forward), art(rewind)) >= 3);
        AppLockSettingTest.tap(forward);
        ListScreens.until(rewind::isEnabled);
        assertEquals(art(forward), art(rewind));
    }

    /** The trim screen, taller than wide, shows a 320x240 video's picture in the video's shape, not stretched to its own. */
    @Test
    public void trimPictureKeepsTheVideosShape() throws Exception {
        VideoEditActivity trim = shown("video-trim-shape", "ride.mp4");
        View picture = trim.playerView.getSurfaceView();
        ListScreens.until(() -> trim.rightRewindButton.isEnabled() && picture.getWidth() > 0);
        assertEquals(picture.getWidth() * 240 / 320, picture.getHeight());
    }

    /** The trim's play button, hidden by a tap on the picture once its fade-out ends, shows again when the window gets its focus back. */
    @Test
    public void playButtonHiddenByATapShowsAgainOnRegainedFocus() throws Exception {
        VideoEditActivity trim = shown("video-trim-focus", "hop.mp4");
        ImageView play = trim.playerView.getPlayButton();
        ListScreens.until(() -> trim.rightRewindButton.isEnabled() && play.isShown());
        for (int i = 0; i < 2 && play.isShown(); i++) {
            trim.playerView.performClick();
            ListScreens.idle();
        }
        assertFalse(play.isShown());
        View window = trim.getWindow().getDecorView();
        window.dispatchWindowFocusChanged(false);
        window.dispatchWindowFocusChanged(true);
        ListScreens.idle();
        assertTrue(play.isShown() && play.getAlpha() == 1f);
    }

    /** On the video Edit's black ground, its four buttons move the range's ends and its times read. */
    @Test
    public void trimButtonsMoveTheRangeAndItsTimesRead() throws Exception {
        buttonsMoveTheRangeAndTextsRead(shown("video-trim-range", "swim.mp4"));
    }

    /** The start moved forward until the range is at its least at the video's end: start forward turns off, the screen stays shown. */
    @Test
    public void startForwardTurnsOffAtTheLeastRangeAndTheScreenStays() throws Exception {
        VideoEditActivity trim = shown("video-trim-least", "dive.mp4");
        BaseVideoDurationSelectPresenter<?> range = (BaseVideoDurationSelectPresenter<?>) trim.action;
        ListScreens.until(() -> trim.leftForwardButton.isEnabled() && !trim.rightForwardButton.isEnabled());
        for (int i = 0; i < 40 && trim.leftForwardButton.isEnabled(); i++) {
            AppLockSettingTest.tap(trim.leftForwardButton);
        }
        assertFalse(trim.leftForwardButton.isEnabled());
        assertEquals(range.getSelectEnd() - range.getMinSelectionDuration(), range.getSelectStart());
        assertTrue(trim.getWindow().getDecorView().getVisibility() == View.VISIBLE && trim.durationSelector.isShown());
    }

    /** Leaving the trim screen lets its player go: the player's threads end. */
    @Test
    public void leavingTheTrimScreenEndsItsPlayersThreads() throws Exception {
        ActivityController<VideoEditActivity> screen = Robolectric.buildActivity(VideoEditActivity.class, trimOf("video-trim-leave", "jog.mp4")).setup();
        VideoEditActivity trim = screen.get();
        trim.playerView.getSurfaceView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        TexturePlayer player = ((BaseVideoDurationSelectPresenter<?>) trim.action).getPlayer();
        ListScreens.until(() -> trim.rightRewindButton.isEnabled());
        screen.pause().stop().destroy();
        HandlerThread[] threads = {player.getInputThread(), player.getOutputThread(), player.getRenderThread(), player.getSyncThread(), player.getCommandThread()};
        ListScreens.until(() -> java.util.Arrays.stream(threads).noneMatch(Thread::isAlive));
    }

    /**
     * On the trim screen, its start's pair of buttons by the strip's start and its end's pair by the strip's end, each
     * on its own spot, on drawn plainly apart from off, rewind drawn apart from forward, all below the clip's picture; a tap
     * on each moves its end of the range one step; the times, the caption and the time shown while a bar is dragged (by
     * the strip, over no other text) read on the screen's ground.
     */
    public static void buttonsMoveTheRangeAndTextsRead(BaseVideoDurationSelectActivity<?> trim) throws Exception {
        BaseVideoDurationSelectPresenter<?> range = (BaseVideoDurationSelectPresenter<?>) trim.action;
        ImageView[] buttons = {trim.leftForwardButton, trim.leftRewindButton, trim.rightRewindButton, trim.rightForwardButton};
        // at the video's end, forward there is off
        ListScreens.until(() -> buttons[2].isEnabled() && !buttons[3].isEnabled());
        assertTrue(ColorUtils.calculateContrast(art(buttons[2]), OnScreen.behind(buttons[2])) >= 3);
        assertTrue(ColorUtils.calculateContrast(art(buttons[2]), art(buttons[3])) >= 3);
        View strip = trim.findViewById(R.id.seek_bar_container);
        // the row of the range's times, over the strip
        Rect times = new Rect();
        Rect endTime = new Rect();
        trim.startDurationText.getHitRect(times);
        trim.endDurationText.getHitRect(endTime);
        times.union(endTime);
        // the clip's picture ends above the buttons and the times
        int[] clip = new int[2];
        trim.playerView.getSurfaceView().getLocationInWindow(clip);
        int clipBottom = clip[1] + trim.playerView.getSurfaceView().getHeight();
        for (View below : new View[] {buttons[0], buttons[1], buttons[2], buttons[3], trim.startDurationText, trim.endDurationText}) {
            below.getLocationInWindow(clip);
            assertTrue(clipBottom + " over " + below + " at " + clip[1], clipBottom <= clip[1]);
        }
        assertNotEquals(drawing(buttons[1]), drawing(buttons[0]));
        Rect[] at = new Rect[4];
        for (int i = 0; i < 4; i++) {
            at[i] = new Rect();
            buttons[i].getHitRect(at[i]);
            assertTrue(i < 2 ? at[i].right < strip.getLeft() + strip.getWidth() / 2 : at[i].left > strip.getLeft() + strip.getWidth() / 2);
            assertFalse(OnScreen.covered(buttons[i]) || Rect.intersects(at[i], times));
            long start = range.getSelectStart();
            long end = range.getSelectEnd();
            AppLockSettingTest.tap(buttons[i]);
            long moved = i < 2 ? range.getSelectStart() - start : range.getSelectEnd() - end;
            assertTrue(i == 1 || i == 2 ? moved < 0 : moved > 0);
        }
        assertFalse(Rect.intersects(at[0], at[1]) || Rect.intersects(at[2], at[3]));
        // a finger on the range's start bar, moved: the bar's time shows while it is dragged
        int[] bar = new int[2];
        trim.durationSelector.getLocationInWindow(bar);
        float x = bar[0] + trim.durationSelector.getLeftBarPosition();
        float y = bar[1] + trim.durationSelector.getHeight() / 2f;
        View window = trim.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + 40, y, 0));
        ListScreens.idle();
        Rect dragged = new Rect();
        trim.draggingBarText.getHitRect(dragged);
        assertTrue(dragged + " by " + strip.getTop(), dragged.bottom <= strip.getTop() && strip.getTop() - dragged.bottom <= 48);
        for (TextView text : new TextView[] {trim.maxSelectableTimeTextView, trim.startDurationText, trim.endDurationText}) {
            Rect other = new Rect();
            text.getHitRect(other);
            assertFalse(text.length() > 0 && Rect.intersects(dragged, other));
        }
        for (TextView text : new TextView[] {trim.maxSelectableTimeTextView, trim.startDurationText, trim.endDurationText, trim.draggingBarText}) {
            if (text.length() > 0) {
                OnScreen.assertReadable(text, text.getCurrentTextColor());
            }
        }
        assertTrue(trim.draggingBarText.length() > 0 && trim.startDurationText.length() > 0 && trim.endDurationText.length() > 0);
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + 40, y, 0));
    }

    /** The trim screen opened from the viewer's edit on a new user's phone video of that name, the player's surface shown on its window. */
    private static VideoEditActivity shown(String login, String name) throws Exception {
        VideoEditActivity trim = Robolectric.buildActivity(VideoEditActivity.class, trimOf(login, name)).setup().get();
        // the window shows the player's surface (the host composes none, so its arrival is told here)
        trim.playerView.getSurfaceView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        return trim;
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
