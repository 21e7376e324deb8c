package com.skt.prod.cloud.activities.main;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.skt.prod.cloud.SignIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.CloudServer;
import server.State;

/** A file shared from another app into a folder of the user's own cloud, picked in the folder picker, is uploaded there. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the app's singletons are made with the first application of a sandbox.
@Config(instrumentedPackages = "com.skt.prod.cloud.activities.main")
public class SendToCloudFolderTest {

    @Test
    public void aSharedFileIsUploadedIntoThePickedFolderOfTheCloud() throws Exception {
        CloudServer server = SignIn.server();
        HomeGMActivity home = SignIn.asNewUser("sharer");
        Application app = home.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS");
        File receipt = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "receipt.pdf");
        receipt.getParentFile().mkdirs();
        byte[] bytes = "%PDF-1.4 a receipt".getBytes("UTF-8");
        Files.write(receipt.toPath(), bytes);

        // another app shares the file; the share entry opens SendTo, which asks for a folder
        Intent shared = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(receipt));
        SendTo screen = Robolectric.buildActivity(SendTo.class,
                SendTo.createSendToIntent(app, shared).putExtras(SendTo.createSendExtras(shared))).setup().get();
        SignIn.pickRootFolder(screen);

        // the file lands in the cloud's root folder
        State.Disk disk = server.state.disks.get(server.state.userByLogin("sharer").diskId);
        State.Node uploaded = SignIn.await(() -> {
            synchronized (server.state) {
                State.Node node = server.state.child(disk.rootId, "receipt.pdf", false);
                return node != null && node.size() == bytes.length ? node : null;
            }
        });
        assertArrayEquals(bytes, uploaded.data);
    }
}
