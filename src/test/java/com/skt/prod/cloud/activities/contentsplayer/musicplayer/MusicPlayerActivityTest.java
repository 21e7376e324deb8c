package com.skt.prod.cloud.activities.contentsplayer.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.PlaylistManager;
import com.skt.prod.cloud.activities.main.SplashActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.service.MusicPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Playing music files: the list handed to the player by its id, the player service started on it. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {

    private static FileData song(String name) {
        FileData file = new FileData();
        file.fileName = name;
        return file;
    }

    @Test
    public void playerOpensOnTheHandedOverPlaylistAndAStaleIdGoesBackToTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).saveLoginInfo(1001L, 5L, 3L, 100L, "user", "key", false);
        PlaylistManager manager = PlaylistManager.InstanceHolder.instance;
        PlaylistManager.Playlist list = manager.newPlaylist();
        list.addFile(song("a.mp3"));
        list.addFile(song("b.mp3"));
        list.currentIndex = 1;
        int id = manager.addPlaylist(list);
        list.items.clear();                        // the player keeps its own copy

        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class), service.onBind(null));
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class,
                new Intent(app, MusicPlayerActivity.class).putExtra("extra_playlist_id", id)).setup().get();
        assertFalse(player.isFinishing());
        assertEquals(2, player.playlist.size());
        assertEquals("2", player.controls.currentIndexText.getText().toString());
        assertEquals("/2", player.controls.totalCountText.getText().toString());
        assertTrue(player.controls.prevButton.isEnabled());
        assertFalse(player.controls.nextButton.isEnabled());   // the last song is playing
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(MusicPlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("extra_playlist_id", -1));
        assertTrue(started.getBooleanExtra("request_instance_play", false));

        manager.addPlaylist(manager.newPlaylist());  // only the newest playlist is kept
        MusicPlayerActivity stale = Robolectric.buildActivity(MusicPlayerActivity.class,
                new Intent(app, MusicPlayerActivity.class).putExtra("extra_playlist_id", id)).create().get();
        assertTrue(stale.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
