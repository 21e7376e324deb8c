package com.skt.prod.cloud.activities.contentsplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.gallery.main.GalleryScreen;
import app.player.controls.CloudVideoPlayView;
import app.ui.secondstep.AppLockSettingTest;
import app.media.gallery.MediaDataImageView;
import app.story.StoryHost;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer;
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.model.PlayItem;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.State;

/**
 * A video opened in the player plays once it is prepared (it closed with "play failed" before); a
 * cloud video plays from the stream address the server gives, and its pause and back, clear of its name, pause it and close it;
 * paused, its button shows play, and a drag along its bar seeks.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudVideoPlayerActivityTest {

    /** The first view of that type under this one, or null. */
    public static <T extends View> T viewOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = viewOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The surface appears, as the window system makes it; preparing starts then. */
    private static void showSurface(CloudVideoPlayerActivity player) {
        SurfaceView surface = viewOf(player.getWindow().getDecorView(), SurfaceView.class);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 360);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localVideoStartsPlayingWhenPrepared() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(5000, 0));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudVideoPlayerActivity.class)
                .putExtra(CloudVideoPlayerActivity.Companion.getExtraPlaylistItemKey(), PlayItem.Companion.newLocalFile(video.getPath(), -1L, 0L));
        ActivityController<CloudVideoPlayerActivity> controller = Robolectric.buildActivity(CloudVideoPlayerActivity.class, intent).setup();
        CloudVideoPlayerActivity player = controller.get();

        showSurface(player);

        // ready: the player stays open and names the clip (on failure it toasts and closes)
        assertFalse(player.isFinishing());
        assertNotNull(StoryHost.withText(player.getWindow().getDecorView(), "clip.mp4"));
    }

    /**
     * Signed in as a new user with the clip in the cloud: the gallery's cloud video, opened in the viewer, its play
     * button opens the player; the addresses it plays from are added to played.
     */
    private static CloudVideoPlayerActivity playFromTheGallery(String login, byte[] clip, List<String> played) throws Exception {
        HomeGMActivity home = SignIn.asNewUser(login);
        State state = SignIn.server().state;
        synchronized (state) {
            State.User user = state.userByLogin(login);
            State.Node node = state.newNode(user.diskId, state.disks.get(user.diskId).rootId, false, "trip.mp4");
            node.data = clip;
            state.logChange(node, 1);
        }
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            played.add(address(source));
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });

        GalleryScreen.phone();
        ImageVideoViewerActivity viewer = GalleryScreen.tap(GalleryScreen.open(home, 1), "trip.mp4");
        MediaDataImageView page = SignIn.await(() -> playable(viewer.getWindow().getDecorView()));
        page.playButton.performClick();
        CloudVideoPlayerActivity player = Robolectric.buildActivity(CloudVideoPlayerActivity.class,
                SignIn.started(CloudVideoPlayerActivity.class)).setup().get();
        SignIn.await(() -> played.isEmpty() ? null : true);
        // the host's surface holder has no surface, so only its callback starts preparing: it appears now
        showSurface(player);
        return player;
    }

    @Test
    public void cloudVideoOfTheGalleryStreamsFromTheServersAddress() throws Exception {
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        List<String> played = new ArrayList<>();
        CloudVideoPlayerActivity player = playFromTheGallery("video-stream", clip, played);

        // it asked the server for the stream's address and plays from there: the video's bytes
        assertTrue(played.get(0), played.get(0).startsWith(SignIn.server().baseUrl()));
        try (InputStream in = new URL(played.get(0)).openStream()) {
            assertArrayEquals(clip, in.readAllBytes());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isFinishing());
        View name = StoryHost.withText(player.getWindow().getDecorView(), "trip.mp4");
        assertNotNull(name);

        // the player's pause and back show, clear of the file name, and answer a tap: the video pauses, the player closes
        CloudVideoPlayView view = viewOf(player.getWindow().getDecorView(), CloudVideoPlayView.class);
        assertEquals(CloudMediaPlayer.State.STARTED, view.controller.mediaPlayer.state);
        Rect nameShown = shown(name);
        for (View control : new View[] {view.getPlayButton(), view.getBackButton(), view.findViewById(R.id.ll_playtime), view.getSeekBar()}) {
            assertTrue(control + " shows no art", !(control instanceof ImageView) || ((ImageView) control).getDrawable() != null);
            assertFalse(control + " lies on the file name", Rect.intersects(shown(control), nameShown));
        }
        AppLockSettingTest.tap(view.getPlayButton());
        assertEquals(CloudMediaPlayer.State.PAUSED, view.controller.mediaPlayer.state);
        // paused, the button shows the play art
        assertEquals(R.drawable.video_btn_play_selector, shadowOf(view.getPlayButton().getDrawable()).getCreatedFromResId());

        // a finger drawn along the bar, across the screen, from its left end to its middle: the video goes to its middle
        Rect bar = shown(view.getSeekBar());
        assertTrue(bar.toShortString(), bar.width() > player.getWindow().getDecorView().getWidth() / 2);
        View decor = player.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.left + 1, bar.centerY(), 0));
        for (int i = 1; i <= 10; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, bar.left + 1 + (bar.width() / 2f - 1) * i / 10, bar.centerY(), 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, bar.centerX(), bar.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        int position = view.controller.mediaPlayer.getCurrentPosition();
        assertTrue(position + " ms", position > 2000 && position < 3000);
        AppLockSettingTest.tap(view.getBackButton());
        assertTrue(player.isFinishing());
    }

    private static Rect shown(View view) {
        Rect rect = new Rect();
        assertTrue(view + " is not on the screen", view.isShown() && view.getGlobalVisibleRect(rect) && rect.width() > 0 && rect.height() > 0);
        return rect;
    }

    /** The page of the viewer whose play button shows and answers a tap (it shows once laid out, its tap is joined when the picture is in). */
    private static MediaDataImageView playable(View view) {
        if (view instanceof MediaDataImageView && ((MediaDataImageView) view).playButton.getVisibility() == View.VISIBLE
                && ((MediaDataImageView) view).playButton.hasOnClickListeners()) {
            return (MediaDataImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MediaDataImageView found = playable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The address a data source names (the host's DataSource keeps it private). */
    private static String address(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
