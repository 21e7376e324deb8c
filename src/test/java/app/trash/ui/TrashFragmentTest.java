package app.trash.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

/** The trash screen, opened as the app opens it, lists the server's trash page row by row. */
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

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecycleBinActivity.class)
                .putExtra("EXTRA_PAGE_CODE", "manage.trashcan");
        RecycleBinActivity activity = Robolectric.buildActivity(RecycleBinActivity.class, intent).setup().get();
        TrashFragment trash = null;
        for (int i = 0; i < 100 && (trash == null || trash.recyclerView.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                if (page instanceof TrashFragment) {
                    trash = (TrashFragment) page;
                }
            }
        }

        assertNotNull(trash);
        RecyclerView list = trash.recyclerView;
        assertEquals(1, list.getChildCount());
        assertEquals("a.jpg", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(TrashAutoDeleteHolder.class, list.getChildViewHolder(list.getChildAt(0)).getClass());
    }
}
