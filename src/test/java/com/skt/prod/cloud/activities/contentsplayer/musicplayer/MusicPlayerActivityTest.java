package com.skt.prod.cloud.activities.contentsplayer.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import app.browse.main.FileListFragment;
import app.browse.main.ListScreens;
import app.ui.secondstep.AppLockSettingTest;

import com.skt.prod.cloud.OnScreen;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.PlaylistManager;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.main.SplashActivity;
import com.skt.prod.cloud.activities.view.actionbar.TitleView;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.service.MusicPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.State;

/** Playing music files: the list handed to the player by its id, the player service started on it; a song of the Folder tab played under a readable title, paused and played again from the play button, then the next one from the player's next; the seek bar's handle shows when the bar is off. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {

    private static FileData song(String name) {
        FileData file = new FileData();
        file.fileName = name;
        return file;
    }

    /** The colour of the button's art as it shows now. */
    private static int artColour(ImageView button) {
        assertTrue(button.isShown() && button.getWidth() > 0 && button.getDrawable() != null);
        return ((GradientDrawable) button.getDrawable().getCurrent()).getColor().getDefaultColor();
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

    @Test
    public void aSongOfTheFolderTabIsFetchedAndPlaysWithItsNotification() throws Exception {
        HomeGMActivity home = SignIn.asNewUser("music");
        State state = SignIn.server().state;
        State.Disk disk = state.disks.get(state.userByLogin("music").diskId);
        synchronized (state) {
            state.newNode(disk.id, disk.rootId, false, "song.mp3").data = new byte[] {'I', 'D', '3', 1};
            state.newNode(disk.id, disk.rootId, false, "tune.mp3").data = new byte[] {'I', 'D', '3', 2};
        }
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(5000, 0));

        // the Folder tab, refreshed; a tap on the song opens the player, which starts the service
        ListScreens.idle();
        home.findViewById(R.id.folder).performClick();
        SignIn.await(() -> ListScreens.list(home, FileListFragment.class, disk.rootId, 1)).onRefresh();
        FileListFragment root = SignIn.await(() -> ListScreens.listWith(home, FileListFragment.class, disk.rootId, "song.mp3"));
        ListScreens.idle();
        ListScreens.row(root, "song.mp3").performClick();
        Intent open = SignIn.started(MusicPlayerActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class), service.onBind(null));
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();
        // until the song is in, its seek bar is off: the handle shows so
        assertFalse(player.controls.timeline.isEnabled());
        int handleOff = artColour(player.controls.timeline.thumb);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);

        // the song is fetched and plays; the notification's cover load hands its result back to the service
        ListScreens.until(() -> service.mediaPlayer.state == CloudMediaPlayer.State.STARTED
                && service.notificationHelper.coverTask != null
                && service.notificationHelper.coverTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("song.mp3", service.playbackQueue.getCurrentItem().getDisplayName());
        assertFalse(player.isFinishing());
        assertTrue(player.controls.timeline.isEnabled());
        assertNotEquals(handleOff, artColour(player.controls.timeline.thumb));

        // the bar's title reads on the screen; the play button's art is not stop's: a tap pauses the song and shows play
        shadowOf(Looper.getMainLooper()).idle();
        TitleView title = player.getTActionBar().titleView;
        OnScreen.assertReadable(title, title.textColor);
        ImageView play = player.controls.playButton;
        int stopArt = artColour(play);
        AppLockSettingTest.tap(play);
        ListScreens.until(() -> service.mediaPlayer.state == CloudMediaPlayer.State.PAUSED);
        assertNotEquals(stopArt, artColour(play));
        AppLockSettingTest.tap(play);
        ListScreens.until(() -> service.mediaPlayer.state == CloudMediaPlayer.State.STARTED);

        // the player's next, tapped on the screen, plays the folder's next song
        ImageView next = player.controls.nextButton;
        Rect window = new Rect(0, 0, player.getWindow().getDecorView().getWidth(), player.getWindow().getDecorView().getHeight());
        Rect shown = new Rect();
        assertTrue(next.isShown() && next.getGlobalVisibleRect(shown) && next.getDrawable() != null);
        assertTrue(shown + " in " + window, window.contains(shown) && shown.width() == next.getWidth() && shown.height() == next.getHeight() && shown.width() > 0);
        next.performClick();
        ListScreens.until(() -> "tune.mp3".equals(service.playbackQueue.getCurrentItem().getDisplayName()));
    }
}
