package app.transfer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.story.download.CloudTransferManager;
import app.story.download.TransferFactory;
import app.transfer.task.TransferTask;

import com.skt.prod.cloud.activities.transfer.TransferContentActivity;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The transfer screen's upload tab lists a file the user sent to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class UploadTabFragmentTest {

    /** The texts shown in the view and its children, in their order. */
    public static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void uploadTabShowsTheQueuedFile() throws Exception {
        CloudPreferenceManager prefs = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        prefs.saveLoginInfo(77L, 5L, 3L, 1L, "user@example.com", "auth-key", false);
        prefs.setAccessToken("token-1", null);
        File photo = new File(Files.createTempDirectory("upload").toFile(), "여행.jpg");
        Files.write(photo.toPath(), new byte[100]);
        CloudTransferManager.getInstance().enqueue(TransferTask.Kind.UPLOAD,
                List.of(TransferFactory.createDownload(photo, 1L, "/")), false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferContentActivity.class)
                .putExtra("extra_landing_tab_id", 0)
                .putExtra("com.skt.prod.cloud.extra.EXTRA_RESUME_AUTO_UPLOAD_ON_LANDING", false);
        TransferContentActivity activity = Robolectric.buildActivity(TransferContentActivity.class, intent).setup().get();
        UploadTabFragment uploads = null;
        for (int i = 0; i < 100 && (uploads == null || uploads.recyclerView.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment page : activity.tabsFragment.getChildFragmentManager().getFragments()) {
                if (page instanceof UploadTabFragment) {
                    uploads = (UploadTabFragment) page;
                }
            }
        }

        assertEquals(0, activity.tabsFragment.viewPager.getCurrentItem());
        List<String> shown = new ArrayList<>();
        texts(uploads.recyclerView, shown);
        assertTrue(shown.toString(), shown.contains("여행.jpg"));
    }
}
