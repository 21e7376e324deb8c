package app.cloud.files.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.api.request.LoopbackServer;
import app.api.request.OperationResult;
import app.cloud.files.CloudEntry;

import com.skt.prod.cloud.model.FileData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The trash calls of the app's file API client (as the trash screen makes them), signed in,
 * against a server on the loopback interface.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFileApiClientTest {

    private LoopbackServer server;
    private CloudFileApiClient api;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        api = (CloudFileApiClient) LoopbackServer.component().trashResultsProvider.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void restoreChecksForClashesThenRestoresWithTheOverwriteChoice() throws Exception {
        FileData photo = trash(501, 1, "a.jpg");
        FileData folder = trash(502, 2, "docs");
        FileData samePhoto = trash(503, 1, "a.jpg");   // clashes with photo within the request
        List<FileData> selected = List.of(photo, folder, samePhoto);
        server.replies.put("CheckDuplicate", "{\"FOLDER_LIST\":[{\"TRASH_ID\":502,\"RET_CODE\":51300,\"FOLDER_NAME\":\"docs\"}],"
                + "\"FILE_LIST\":[{\"TRASH_ID\":501,\"RET_CODE\":0}]}");

        TrashResults.EntryListResult check = api.fetchFileDetails(selected);

        assertEquals(0, check.result.code);
        JSONObject body = server.requests.get("CheckDuplicate").getJSONObject("BODY");
        assertEquals(502L, body.getJSONArray("FOLDER_LIST").getJSONObject(0).getLong("TRASH_ID"));
        assertEquals(44L, body.getJSONArray("FILE_LIST").getJSONObject(0).getLong("TARGET_PARENT_FOLDER_ID"));
        assertEquals(2, check.entries.size());
        CloudEntry byServer = check.entries.get(0);
        assertEquals("docs", byServer.name);
        assertFalse(byServer.isFile);
        CloudEntry byRequest = check.entries.get(1);
        assertSame(samePhoto, byRequest.file);
        assertTrue(byRequest.isFile);

        // The user chose to overwrite: every item carries the choice; one still fails.
        server.replies.put("Restore", "{\"FOLDER_LIST\":[{\"TRASH_ID\":502,\"RET_CODE\":0}],"
                + "\"FILE_LIST\":[{\"TRASH_ID\":501,\"RET_CODE\":0},{\"TRASH_ID\":503,\"RET_CODE\":51200}]}");

        TrashResults.ItemsPairResult restored = api.fetchItemsWithFlag(selected, true);

        assertEquals(0, restored.result.code);
        body = server.requests.get("Restore").getJSONObject("BODY");
        JSONArray files = body.getJSONArray("FILE_LIST");
        assertEquals(2, files.length());
        assertEquals("Y", files.getJSONObject(1).getString("OVERWRITE_YN"));
        assertEquals("Y", body.getJSONArray("FOLDER_LIST").getJSONObject(0).getString("OVERWRITE_YN"));
        assertEquals(List.of(folder, photo), restored.successes);
        assertEquals(1, restored.items.size());
        assertSame(samePhoto, restored.items.get(0).file);
        assertEquals(51200, restored.items.get(0).count);

        // A refused request restores nothing.
        server.failures.put("Restore", 51000);
        TrashResults.ItemsPairResult refused = api.fetchItemsWithFlag(selected, false);
        assertEquals(51000, refused.result.code);
        assertTrue(refused.successes.isEmpty());
        assertNull(refused.items);
    }

    @Test
    public void autoDeletionCycleIsReadAndSetInDays() throws Exception {
        server.replies.put("GetRecyclerProperty", "{\"AUTO_DELETION_CYCLE\":10}");
        assertEquals(AutoDeletionCycle.AFTER_10_DAYS, api.fetchCycle(33L).payload);
        assertEquals(33L, server.requests.get("GetRecyclerProperty").getJSONObject("BODY").getLong("DISK_ID"));

        server.replies.put("GetRecyclerProperty", "{\"AUTO_DELETION_CYCLE\":0}");
        assertEquals(AutoDeletionCycle.NEVER, api.fetchCycle(33L).payload);
        server.replies.put("GetRecyclerProperty", "{\"AUTO_DELETION_CYCLE\":7}");   // unknown to the app
        assertNull(api.fetchCycle(33L).payload);

        server.replies.put("SetRecyclerProperty", "{}");
        OperationResult set = api.setCycle(33L, AutoDeletionCycle.AFTER_30_DAYS);
        assertEquals(0, set.result.code);
        assertEquals(30L, server.requests.get("SetRecyclerProperty").getJSONObject("BODY").getLong("AUTO_DELETION_CYCLE"));
    }

    private static FileData trash(long trashId, int subType, String name) {
        FileData f = new FileData(3);
        f.trashId = trashId;
        f.subType = subType;
        f.parentFolderId = 44;
        f.fileName = name;
        return f;
    }
}
