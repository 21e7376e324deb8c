package app.trash.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.api.request.LoopbackServer;
import app.trash.row.TrashAutoDeleteHolder;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.recyclebin.RecycleBinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Predicate;

/** The trash screen, opened as the app opens it, lists the server's trash page row by row, or says that the trash is empty. */
@RunWith(RobolectricTestRunner.class)
public class TrashFragmentTest {

    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void trashScreenShowsTheTrashedFileInARow() throws Exception {
        server.replies.put("GetList", "{\"MARKER_START\":0,\"TRASH_LIST\":["
                + "{\"TRASH_ID\":501,\"FILE_ID\":7,\"FILE_NAME\":\"a.jpg\",\"PARENT_FOLDER_ID\":44,\"FILE_SIZE\":10}]}");

        TrashFragment trash = open(trashFragment -> trashFragment.recyclerView.getChildCount() > 0);
        RecyclerView list = trash.recyclerView;
        assertEquals(1, list.getChildCount());
        assertEquals("a.jpg", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(TrashAutoDeleteHolder.class, list.getChildViewHolder(list.getChildAt(0)).getClass());
    }

    @Test
    public void anEmptyTrashShowsItsMessage() throws Exception {
        server.replies.put("GetList", "{\"MARKER_START\":0,\"TRASH_LIST\":[]}");

        // the message fades in over the list
        TrashFragment trash = open(shown -> {
            View message = shown.getView() == null ? null : shown.getView().findViewById(R.id.tv_view_file_empty_title);
            return message != null && message.isShown() && shown.overlayFrame.getAlpha() == 1f;
        });
        assertEquals(trash.getString(R.string.trash_empty_desc_and),
                ((TextView) trash.getView().findViewById(R.id.tv_view_file_empty_title)).getText().toString());
    }

    @Test
    public void aFailedLoadShowsItsError() throws Exception {
        // no GetList reply: the server answers the list with an error code

        TrashFragment trash = open(shown -> {
            View message = shown.getView() == null ? null : shown.getView().findViewById(R.id.tv_view_file_error_title);
            return message != null && message.isShown() && shown.overlayFrame.getAlpha() == 1f;
        });
        assertEquals(trash.getString(R.string.common_list_fail_desc),
                ((TextView) trash.getView().findViewById(R.id.tv_view_file_error_title)).getText().toString());
    }

    /** The trash screen, opened as the app opens it, once its page comes to match (2 s at most). */
    private static TrashFragment open(Predicate<TrashFragment> ready) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecycleBinActivity.class)
                .putExtra("EXTRA_PAGE_CODE", "manage.trashcan");
        RecycleBinActivity activity = Robolectric.buildActivity(RecycleBinActivity.class, intent).setup().get();
        TrashFragment trash = null;
        for (int i = 0; i < 100 && (trash == null || !ready.test(trash)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                if (page instanceof TrashFragment) {
                    trash = (TrashFragment) page;
                }
            }
        }
        assertNotNull(trash);
        assertTrue(ready.test(trash));
        return trash;
    }
}
