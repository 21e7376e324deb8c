package com.skt.prod.cloud.util.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.gallery.main.GalleryMainFragment;
import app.gallery.main.GalleryScreen;
import app.gallery.main.HostMediaStore;

import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.picker.GalleryPickerActivity;
import com.skt.prod.cloud.activities.main.SplashActivity;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.xmlpull.v1.XmlPullParser;

import server.State;

/** The launcher's shortcuts, as the launcher reads them from the launcher activity, open their screens; "Upload photos" opens the picker once storage is allowed, its Photos tab's first day below the header. */
@RunWith(RobolectricTestRunner.class)
// a sandbox of its own: the app's singletons keep the first application of a sandbox
@Config(instrumentedPackages = "com.skt.prod.cloud.util.shortcut")
public class AppShortcutActivityTest {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** The published shortcuts' intents, as the launcher reads them; their labels go into labels. */
    private static List<Intent> shortcuts(List<String> labels) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int xml = app.getPackageManager().getActivityInfo(new ComponentName(app, SplashActivity.class),
                PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts");

        List<Intent> shortcuts = new ArrayList<>();
        XmlResourceParser parser = app.getResources().getXml(xml);
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("shortcut")) {
                labels.add(app.getString(parser.getAttributeResourceValue(ANDROID, "shortcutShortLabel", 0)));
            } else if (event == XmlPullParser.START_TAG && parser.getName().equals("intent")) {
                shortcuts.add(new Intent(parser.getAttributeValue(ANDROID, "action")).setClassName(
                        parser.getAttributeValue(ANDROID, "targetPackage"),
                        parser.getAttributeValue(ANDROID, "targetClass")));
            }
        }
        return shortcuts;
    }

    @Test
    public void theFourPublishedShortcutsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> labels = new ArrayList<>();
        List<Intent> shortcuts = shortcuts(labels);
        assertEquals(Arrays.asList("Upload photos", "Search", "Folders", "Favorites"), labels);

        List<HomeGMActivity.TargetActivity> opened = new ArrayList<>();
        for (Intent shortcut : shortcuts) {
            Robolectric.buildActivity(AppShortcutActivity.class, shortcut).create();
            Intent home = shadowOf(app).getNextStartedActivity();
            assertEquals(HomeGMActivity.class.getName(), home.getComponent().getClassName());
            opened.add((HomeGMActivity.TargetActivity) home.getSerializableExtra("com.skt.prod.cloud.intent.extra.target_activity"));
        }
        assertEquals(Arrays.asList(HomeGMActivity.TargetActivity.GALLERY_PHOTO_UPLOAD, HomeGMActivity.TargetActivity.SEARCH,
                HomeGMActivity.TargetActivity.ROOT_FOLDER, HomeGMActivity.TargetActivity.FAVORITE), opened);
    }

    @Test
    public void uploadPhotosOpensThePickerOnceStorageIsAllowedOnItsFirstUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignIn.asNewUser("shortcut-upload");
        // a photo already in the cloud
        State state = SignIn.server().state;
        synchronized (state) {
            State.Disk disk = state.disks.get(state.userByLogin("shortcut-upload").diskId);
            State.Node node = state.newNode(disk.id, disk.rootId, false, "cloud.jpg");
            node.data = HostMediaStore.jpeg(160, 120, 0x204080);
            state.logChange(node, 1);
        }
        HostMediaStore.install();
        GalleryScreen.scan();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the sign-in started
        }
        Robolectric.buildActivity(AppShortcutActivity.class, shortcuts(new ArrayList<>()).get(0)).create();
        ActivityController<HomeGMActivity> home = Robolectric.buildActivity(HomeGMActivity.class, SignIn.started(HomeGMActivity.class)).setup();

        // the Photos tab asks for storage; the person allows it in the system's dialog
        ShadowActivity.PermissionsRequest asked = SignIn.await(() -> shadowOf(home.get()).getLastRequestedPermission());
        // behind the system's dialog, the Photos tab's first day shows below its header's squares
        TorvoTroView grid = SignIn.await(() -> {
            for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
                for (Fragment g : f.getChildFragmentManager().getFragments()) {
                    if (g instanceof GalleryMainFragment && ((GalleryMainFragment) g).imagesContainer.isShown()
                            && ((GalleryMainFragment) g).torvoTro.visibleThumbnails.size() > 0) {
                        return ((GalleryMainFragment) g).torvoTro;
                    }
                }
            }
            return null;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] header = new int[2];
        int[] day = new int[2];
        grid.headerView.getLocationInWindow(header);
        grid.visibleThumbnails.valueAt(0).getLocationInWindow(day);
        assertTrue(day[1] >= header[1] + grid.headerView.getHeight());
        home.pause();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        home.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        home.resume();
        assertNotNull(SignIn.started(GalleryPickerActivity.class));
    }
}
