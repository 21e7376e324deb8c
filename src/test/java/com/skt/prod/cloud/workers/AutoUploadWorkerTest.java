package com.skt.prod.cloud.workers;

import static app.ui.secondstep.AppLockSettingTest.settingRow;
import static app.ui.secondstep.AppLockSettingTest.settingsOf;
import static app.ui.secondstep.AppLockSettingTest.slide;
import static app.ui.secondstep.AppLockSettingTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.gallery.main.HostMediaStore;
import app.story.download.CloudTransferManager;
import app.story.download.TransferStatus;
import app.transfer.task.TransferTask;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.CloudServer;
import server.State;

/** Auto-backup: a photo taken on the phone after photo backup was turned on in its settings page reaches the cloud, and so does one taken after that round. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the scan and upload managers are singletons made with the first application of a sandbox.
@Config(instrumentedPackages = "com.skt.prod.cloud.workers", shadows = ShadowWifiNetwork.class)
public class AutoUploadWorkerTest {

    @Test
    public void aNewPhotoIsUploadedByAutoBackup() throws Exception {
        CloudServer server = SignIn.server();
        photoBackupOn(SignIn.asNewUser("backup"));

        // the camera leaves a new photo in the media store; its change trigger (TriggerWorker) forgets the
        // last scan's marker and runs the media scan
        File photo = HostMediaStore.install().addPicture("IMG_0001.jpg", 64, 48, 0x3366cc, System.currentTimeMillis() + 2000);
        long disk = server.state.userByLogin("backup").diskId;
        assertUploaded(server, disk, photo);

        // a second photo, taken after that round, is backed up by the next scan
        File second = HostMediaStore.install().addPicture("IMG_0002.jpg", 64, 48, 0xcc6633, System.currentTimeMillis() + 4000);
        assertUploaded(server, disk, second);
    }

    @Test
    @Config(instrumentedPackages = "app.autosave.dialog")   // a sandbox of its own (see above)
    public void settingsShowTheLastAutoUploadRoundsTime() throws Exception {
        CloudServer server = SignIn.server();
        HomeGMActivity home = SignIn.asNewUser("backup-time");
        photoBackupOn(home);
        long before = System.currentTimeMillis();
        File photo = HostMediaStore.install().addPicture("IMG_0001.jpg", 64, 48, 0x3366cc, before + 2000);
        assertUploaded(server, server.state.userByLogin("backup-time").diskId, photo);
        SignIn.await(() -> CloudTransferManager.getInstance().getTransfers(TransferTask.Kind.AUTO_UPLOAD).values().stream()
                .allMatch(upload -> upload.state == TransferStatus.SUCCESS) ? true : null);
        long after = System.currentTimeMillis();

        // More → Settings: the Auto upload row tells when that round ran, to the minute
        SettingActivity settings = settingsOf(home);
        String shown = ((SettingItemView) settings.findViewById(R.id.siv_fragment_setting_main_auto_save_network))
                .viewHolder.descriptionView.getText().toString();
        long minute = new SimpleDateFormat(settings.getString(R.string.setting_save_auto_history_date_format_and)).parse(shown).getTime();
        assertTrue(shown, minute > before - 60_000 && minute <= after);
    }

    /** Photo backup turned on as a person does, on Wi-Fi. */
    private static void photoBackupOn(HomeGMActivity home) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // photo backup turned on as a person does: the auto-save notice opens the auto-save settings
        // (settings' own row shows the goodbye notice), then photos and videos → the photos row's switch
        home.onNewIntent(HomeGMActivity.createTargetIntent(home, HomeGMActivity.TargetActivity.AUTO_SAVE_SETTING, null));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, SignIn.started(SettingActivity.class)).setup().get();
        tap(settingRow(settings.getCurrentPageFragment(), R.string.common_media));
        slide(settings);
        tap(settingRow(settings.getCurrentPageFragment(), R.string.common_photo).viewHolder.switchView);
        // backup waits for Wi-Fi unless mobile data is allowed
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void assertUploaded(CloudServer server, long disk, File photo) throws Exception {
        byte[] bytes = Files.readAllBytes(photo.toPath());
        State.Node uploaded = SignIn.await(() -> {
            synchronized (server.state) {
                for (State.Node node : server.state.nodes.values()) {
                    if (node.diskId == disk && photo.getName().equals(node.name) && node.size() == bytes.length) {
                        return node;
                    }
                }
            }
            return null;
        });
        assertArrayEquals(bytes, uploaded.data);
    }
}
