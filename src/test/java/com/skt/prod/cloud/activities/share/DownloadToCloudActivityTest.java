package com.skt.prod.cloud.activities.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.cloud.link.FileApiImpl;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import server.State;

/** A link address opened from another app: the receiver picks a folder and the linked files are saved into it. */
// Signed-in tests get a sandbox of their own: the app keeps singletons (CloudLaunchManager) made
// with the first application of a sandbox, which later sign-ins in that sandbox would share.
@Config(instrumentedPackages = "app.cloud.link")
@RunWith(RobolectricTestRunner.class)
public class DownloadToCloudActivityTest {

    @Test
    public void openedLinkSavesItsFileIntoTheReceiversCloud() throws Exception {
        SignIn.asNewUser("sender");
        State state = SignIn.server().state;
        State.User sender = state.userByLogin("sender");
        State.Node photo = state.newNode(sender.diskId, state.disks.get(sender.diskId).rootId, false, "beach.jpg");
        photo.data = new byte[] {1, 2, 3};
        List<Long> files = new ArrayList<>();
        files.add(photo.id);
        String url = new FileApiImpl().createItem(sender.diskId, new ArrayList<>(), files, "beach", "beach.jpg", 7, 0).getUrl();

        State.Node saved = savedByReceiver(url, "receiver", "beach.jpg");
        assertArrayEquals(photo.data, saved.data);
        Intent folder = SignIn.started(HomeGMActivity.class);
        assertEquals(HomeGMActivity.TargetActivity.FOLDER, folder.getSerializableExtra("com.skt.prod.cloud.intent.extra.target_activity"));
    }

    /**
     * The receiver, on another phone, signs in and taps the link address in a message; ShareSchemeActivity hands it
     * to DownloadToCloudActivity, whose picker's root folder is chosen. Returns the saved item of that name there.
     */
    static State.Node savedByReceiver(String url, String login, String name) throws Exception {
        State state = SignIn.server().state;
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .put(CloudPreferenceManager.PreferenceKey.USER_ID.toString(), -1L);
        SignIn.asNewUser(login);
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0);
        assertEquals(ShareSchemeActivity.class.getName(), handler.activityInfo.name);
        Robolectric.buildActivity(ShareSchemeActivity.class, tap).create();
        Robolectric.buildActivity(HomeGMActivity.class, SignIn.started(HomeGMActivity.class)).setup();
        DownloadToCloudActivity save = Robolectric.buildActivity(DownloadToCloudActivity.class,
                SignIn.started(DownloadToCloudActivity.class)).setup().get();

        SignIn.pickRootFolder(save);

        State.User receiver = state.userByLogin(login);
        return SignIn.await(() -> {
            for (State.Node node : state.children(state.disks.get(receiver.diskId).rootId)) {
                if (node.name.equals(name)) {
                    return node;
                }
            }
            return null;
        });
    }
}
