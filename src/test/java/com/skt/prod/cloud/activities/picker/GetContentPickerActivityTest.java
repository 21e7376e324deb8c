package com.skt.prod.cloud.activities.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.SignIn;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;

import app.cloud.api.file.GetFileByIdApi;
import album.folder.picker.PickerTabsFragment;

import app.picker.ContentPickerCallbackAdapter;
import app.ui.network.DownloadResultListener;
import app.ui.network.ExternalPickerPresenter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;
import server.State;

/** Another app asks for content: pictures go to the gallery picker, other files come back as the picked files. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the download folder (StoragePaths) keeps the first application of a sandbox, and the file
// provider hands out only this application's folders.
@Config(instrumentedPackages = "com.skt.prod.cloud.provider")
public class GetContentPickerActivityTest {

    /**
     * androidx's FileProvider keeps each authority's roots in a static map, filled from the first
     * application of this JVM; Robolectric gives every test application other folders (on a phone
     * there is one application a process), so the map is emptied for this test's folders.
     */
    @Before
    public void forgetEarlierApplicationsFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void pictureRequestsAreForwardedToTheGalleryPicker() {
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        GetContentPickerActivity activity = Robolectric.buildActivity(GetContentPickerActivity.class, request).create().get();

        assertTrue(activity.isFinishing());
        Intent forwarded = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalGalleryPickerActivity.class.getName(), forwarded.getComponent().getClassName());
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    @Test
    public void downloadedFilesAreReturnedAndEncryptedOnesRefused() throws Exception {
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .saveLoginInfo(77L, 5L, 9L, 100L, "user@example.com", "auth-key", true);
        File one = file("report.pdf");
        File two = file("notes.txt");

        GetContentPickerActivity single = open(false);
        assertFalse(single.isFinishing());
        FileData locked = new FileData();
        locked.encryptedYn = true;
        single.onFilesChosen(Collections.singletonList(locked));
        assertEquals(single.getString(R.string.file_execute_fail_encrypted_desc),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_view_common_toast)).getText().toString());            // refused, no download started
        ContentPickerCallbackAdapter downloads = new ContentPickerCallbackAdapter(single, new ArrayList<File>());
        downloads.onFileDownloaded(one);
        downloads.onSuccess();
        assertTrue(single.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        assertEquals("com.skt.prod.cloud.fileprovider", shadowOf(single).getResultIntent().getData().getAuthority());
        assertTrue(shadowOf(single).getResultIntent().getData().getPath().endsWith("report.pdf"));

        GetContentPickerActivity multiple = open(true);
        downloads = new ContentPickerCallbackAdapter(multiple, new ArrayList<File>());
        downloads.onFileDownloaded(one);
        downloads.onFileDownloaded(two);
        downloads.onSuccess();
        Intent result = shadowOf(multiple).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(multiple).getResultCode());
        ClipData clip = result.getClipData();
        assertEquals(2, clip.getItemCount());
        assertEquals("content", clip.getItemAt(0).getUri().getScheme());
        assertEquals("com.skt.prod.cloud.fileprovider", clip.getItemAt(1).getUri().getAuthority());
        assertTrue(clip.getItemAt(1).getUri().getPath().endsWith("notes.txt"));
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        GetContentPickerActivity nothing = open(false);
        new ContentPickerCallbackAdapter(nothing, new ArrayList<File>()).onSuccess();
        assertTrue(nothing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nothing).getResultCode());
        assertNull(shadowOf(nothing).getResultIntent());
    }

    @Test
    public void anotherAppGetsACloudFileBack() throws Exception {
        CloudServer server = SignIn.server();
        SignIn.asNewUser("lender");
        State.User user = server.state.userByLogin("lender");
        byte[] bytes = "minutes of the meeting".getBytes("UTF-8");
        State.Node notes;
        synchronized (server.state) {
            notes = server.state.newNode(user.diskId, server.state.disks.get(user.diskId).rootId, false, "minutes.txt");
            notes.data = bytes;
        }
        GetFileByIdApi lookup = new GetFileByIdApi(user.diskId, notes.id);    // the file as the picker's list gives it
        lookup.run();

        GetContentPickerActivity picker = open(false);
        picker.onFilesChosen(Collections.singletonList(lookup.file));
        SignIn.await(() -> picker.isFinishing() ? picker : null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertArrayEquals(bytes, picker.getContentResolver().openInputStream(shadowOf(picker).getResultIntent().getData()).readAllBytes());
    }

    @Test
    public void aPictureThatTheGalleryPickerGetsComesBackAsAContentAddress() throws Exception {
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance())
                .saveLoginInfo(77L, 5L, 9L, 100L, "user@example.com", "auth-key", true);
        File photo = file("photo.jpg");
        ExternalGalleryPickerActivity picker = Robolectric.buildActivity(ExternalGalleryPickerActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")).setup().get();
        PickerTabsFragment tabs = (PickerTabsFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fl_activity_base_app_compat_content);

        DownloadResultListener downloads = new DownloadResultListener((ExternalPickerPresenter) tabs.getListener(), new ArrayList<File>());
        downloads.onFileDownloaded(photo);
        downloads.onSuccess();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("content", result.getData().getScheme());    // the platform refuses a file:// address since Android 7
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = picker.getContentResolver().openInputStream(result.getData())) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
    }

    private static GetContentPickerActivity open(boolean multiple) {
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        return Robolectric.buildActivity(GetContentPickerActivity.class, request).create().get();
    }

    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }
}
