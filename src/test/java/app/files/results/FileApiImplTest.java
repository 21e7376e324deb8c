package app.files.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import app.api.request.LoopbackServer;
import app.cloud.dao.FileDao;

import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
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
 * Moving files into and out of the hidden folder through the app's hidden-folder API client, as
 * the hidden-folder manager holds it during a session, against a server on the loopback interface.
 */
@RunWith(RobolectricTestRunner.class)
public class FileApiImplTest {

    private LoopbackServer server;
    private CloudHiddenFolderManager hidden;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        hidden = (CloudHiddenFolderManager) LoopbackServer.component().hiddenFolderManagerProvider.get();
        HiddenDisk disk = new HiddenDisk();
        disk.diskId = 900;
        disk.rootFolderId = 901;
        disk.name = "hidden";
        disk.secretToken = "secret-1";
        disk.expireTime = 3600;
        hidden.startSession(disk);
    }

    @After
    public void tearDown() {
        hidden.reset();
        server.stop();
    }

    @Test
    public void photosAreHiddenByIdWithEachOutcomeReported() throws Exception {
        server.replies.put("Hide", "{\"FOLDER_LIST\":[],\"FILE_LIST\":[{\"FILE_ID\":1,\"RET_CODE\":0},"
                + "{\"FILE_ID\":3,\"RET_CODE\":51200},{\"FILE_ID\":4,\"RET_CODE\":40000},{\"FILE_ID\":8,\"RET_CODE\":0}]}");

        ApiResults.IdListsResult result = ((FileApiImpl) hidden.remoteRepository)
                .removeFilesWithResults(hidden.token, hidden.memberId, 901L, List.of(1L, 3L, 4L), false);

        assertEquals(0, result.result.code);
        JSONObject body = server.requests.get("Hide").getJSONObject("BODY");
        assertEquals("secret-1", body.getString("SECRET_TOKEN"));
        assertEquals(901L, body.getLong("TARGET_PARENT_FOLDER_ID"));
        JSONArray files = body.getJSONArray("FILE_LIST");
        assertEquals(3, files.length());
        assertEquals(900L, files.getJSONObject(2).getLong("DISK_ID"));
        assertEquals("N", files.getJSONObject(2).getString("OVERWRITE_YN"));
        assertEquals(List.of(1L), result.ids);                   // 8 was not asked for
        assertEquals(2, result.failures.size());
        assertEquals(40000, result.failures.get(1).count);
        assertEquals(List.of(1L, 3L), result.maybeSuccesses);    // a name clash still moved it
    }

    @Test
    public void unhiddenFilesLeaveTheLocalHiddenList() throws Exception {
        FileDao dao = hidden.localDatabase;
        SQLiteDatabase db = dao.getWritableDatabase2();
        db.delete("file", null, null);
        FileData photo = hiddenRow(1, 7);
        FileData folder = hiddenRow(2, 8);
        FileData refused = hiddenRow(1, 9);
        for (FileData f : List.of(photo, folder, refused)) {
            dao.insertFile(f);
        }
        server.replies.put("Unhide", "{\"FOLDER_LIST\":[{\"FOLDER_ID\":8,\"RET_CODE\":51300}],"
                + "\"FILE_LIST\":[{\"FILE_ID\":7,\"RET_CODE\":0},{\"FILE_ID\":9,\"RET_CODE\":51000}]}");

        ApiResults.FileListsResult result = hidden.createHiddenDisk(44L, List.of(photo, folder, refused), true);

        assertEquals(0, result.result.code);
        JSONObject body = server.requests.get("Unhide").getJSONObject("BODY");
        assertEquals("secret-1", body.getString("SECRET_TOKEN"));
        assertEquals(44L, body.getLong("TARGET_PARENT_FOLDER_ID"));
        assertEquals("Y", body.getJSONArray("FOLDER_LIST").getJSONObject(0).getString("OVERWRITE_YN"));
        assertEquals(List.of(photo), result.files);
        assertEquals(2, result.folders.size());
        assertEquals(List.of(photo, folder), result.extraFiles);
        assertEquals(List.of(refused), dao.getSortedChildren(2, 901, null, null));
        assertTrue(server.requests.containsKey("Unhide"));
    }

    private static FileData hiddenRow(int subType, long id) {
        FileData f = new FileData(2);
        f.subType = subType;
        f.parentFolderId = 901;
        if (subType == 2) {
            f.folderId = id;
        } else {
            f.fileId = id;
            f.folderId = 901;
        }
        return f;
    }
}
