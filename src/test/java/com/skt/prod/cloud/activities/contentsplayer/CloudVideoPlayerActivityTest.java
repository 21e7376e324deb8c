package com.skt.prod.cloud.activities.contentsplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skt.prod.cloud.model.PlayItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A video opened in the player plays once it is prepared (it closed with "play failed" before). */
@RunWith(RobolectricTestRunner.class)
public class CloudVideoPlayerActivityTest {

    private static SurfaceView surfaceOf(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = surfaceOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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

        // the surface appears, as the window system makes it; preparing starts then
        SurfaceView surface = surfaceOf(player.getWindow().getDecorView());
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 360);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // ready: the player stays open and names the clip (on failure it toasts and closes)
        assertFalse(player.isFinishing());
        assertTrue(hasText(player.getWindow().getDecorView(), "clip.mp4"));
    }
}
