package app.cloud.folder.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.api.request.LoopbackServer;
import app.cloud.dao.FileDao;
import app.cloud.files.api.TrashResults;

import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The folder manager as the app's component builds it (its API client, its FileDao on SQLite),
 * signed in, talking to a server on the loopback interface.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFolderManagerImplTest {

    private LoopbackServer server;
    private Map<String, String> replies;
    private Map<String, JSONObject> requests;
    private CloudFolderManagerImpl manager;
    private FileDao dao;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        replies = server.replies;
        requests = server.requests;
        manager = (CloudFolderManagerImpl) LoopbackServer.component().repositoryProvider.get();
        dao = manager.fileDao;
        dao.getWritableDatabase2().delete("file", null, null);   // the helper outlives a test
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void trashPageIsFetchedAndReplacesTheLocalTrash() throws Exception {
        FileData stale = new FileData(3);
        stale.subType = 1;
        stale.fileId = 99;
        stale.trashId = 990;
        dao.insertFile(stale);
        replies.put("GetList", "{\"MARKER_START\":2,\"TRASH_LIST\":["
                + "{\"TRASH_ID\":501,\"FILE_ID\":7,\"FILE_NAME\":\"a.jpg\",\"PARENT_FOLDER_ID\":44,\"FILE_SIZE\":10},"
                + "{\"TRASH_ID\":502,\"FOLDER_ID\":8,\"FOLDER_NAME\":\"docs\",\"PARENT_FOLDER_ID\":44}]}");

        TrashResults.FlaggedItems page = manager.fetchList(0, 2, true, true);

        assertEquals(0, page.result.code);
        JSONObject sent = requests.get("GetList");
        assertEquals("sso-key", sent.getJSONObject("HEADER").getString("AUTH_KEY"));
        assertEquals(11L, sent.getJSONObject("HEADER").getLong("USER_ID"));
        assertEquals(0, sent.getJSONObject("BODY").getInt("MARKER_START"));
        assertEquals(2, sent.getJSONObject("BODY").getInt("MARKER_COUNT"));
        assertFalse(page.recursive);                 // a full page: more may follow
        List<FileData> local = dao.getCategory3Files();
        assertEquals(2, local.size());               // the stale row is gone
        assertEquals(501L, local.get(0).trashId);
        assertEquals("a.jpg", local.get(0).fileName);
        assertEquals(2, local.get(1).subType);
        assertEquals("docs", local.get(1).fileName);

        // A short page, or the server's marker 0, ends the list.
        replies.put("GetList", "{\"MARKER_START\":0,\"TRASH_LIST\":[]}");
        assertTrue(manager.fetchList(2, 2, false, true).recursive);
        assertEquals(2, dao.getCategory3Files().size());

        // A failed call leaves the local trash empty (it was wiped first).
        replies.remove("GetList");
        assertEquals(1, manager.fetchList(0, 2, true, true).result.code);
        assertTrue(dao.getCategory3Files().isEmpty());
    }
    @Test
    public void favoritesAreFlaggedAndCopiedIntoTheFavoriteListAndRemovedAgain() throws Exception {
        FileData file = row(1, 1, 7, 44);
        FileData folder = row(1, 2, 8, 44);
        dao.insertFile(file);
        dao.insertFile(folder);
        replies.put("AddFavorites", "{\"FILE_LIST\":[{\"FILE_ID\":7,\"RET_CODE\":0}],"
                + "\"FOLDER_LIST\":[{\"FOLDER_ID\":8,\"RET_CODE\":51600}]}");   // already a favorite

        TrashResults.ItemsResult added = manager.addFavorite(List.of(file, folder));

        assertEquals(0, added.result.code);
        JSONObject body = requests.get("AddFavorites").getJSONObject("BODY");
        assertEquals(7L, body.getJSONArray("FILE_LIST").getJSONObject(0).getLong("FILE_ID"));
        assertEquals(33L, body.getJSONArray("FILE_LIST").getJSONObject(0).getLong("DISK_ID"));
        assertEquals(8L, body.getJSONArray("FOLDER_LIST").getJSONObject(0).getLong("FOLDER_ID"));
        assertEquals(2, added.files.size());
        assertTrue(dao.getSortedChildren(1, 44, null, null).stream().allMatch(f -> f.favoriteYn));
        List<String> favorites = new ArrayList<>();     // the favorite list: categories 5 and 12
        for (FileData f : dao.getSortedCategoryFiles(null, null)) {
            favorites.add(f.getFullPath());
        }
        assertEquals(List.of("5_1_7_44", "12_2_8_44"), favorites);   // each once

        // Removed again ("not a favorite" counts as removed): flags cleared, copies gone.
        replies.put("RemoveFavorites", "{\"FILE_LIST\":[{\"FILE_ID\":7,\"RET_CODE\":0}],"
                + "\"FOLDER_LIST\":[{\"FOLDER_ID\":8,\"RET_CODE\":51605}]}");
        assertEquals(0, manager.removeFavorite(List.of(file, folder)).result.code);
        assertTrue(dao.getSortedChildren(1, 44, null, null).stream().noneMatch(f -> f.favoriteYn));
        favorites.clear();
        for (FileData f : dao.getSortedCategoryFiles(null, null)) {
            favorites.add(f.getFullPath());
        }
        assertEquals(List.of(), favorites);

        // Nothing added: the first failure's code becomes the result.
        FileData other = row(1, 1, 9, 44);
        replies.put("AddFavorites", "{\"FILE_LIST\":[{\"FILE_ID\":9,\"RET_CODE\":51601}],\"FOLDER_LIST\":[]}");
        assertEquals(51601, manager.addFavorite(List.of(other)).result.code);
        assertFalse(other.favoriteYn);
    }

    @Test
    public void deletedFilesLeaveTheLocalListAndMarkTheirFolderChanged() throws Exception {
        FileData parent = row(1, 2, 44, 0);
        dao.insertFile(parent);
        dao.updateChildrenChanged(1, 44, false);
        FileData done = row(1, 1, 7, 44);
        FileData folder = row(1, 2, 8, 44);
        FileData gone = row(1, 1, 9, 44);       // already deleted on the server
        FileData kept = row(1, 1, 10, 44);      // refused by the server
        for (FileData f : List.of(done, folder, gone, kept)) {
            dao.insertFile(f);
        }
        FileData favoriteFolder = row(12, 2, 8, 44);
        dao.insertFile(favoriteFolder);
        replies.put("Delete", "{\"FOLDER_LIST\":[{\"FOLDER_ID\":8,\"RET_CODE\":0}],\"FILE_LIST\":["
                + "{\"FILE_ID\":7,\"RET_CODE\":0},{\"FILE_ID\":9,\"RET_CODE\":51305},"
                + "{\"FILE_ID\":10,\"RET_CODE\":51000}]}");

        TrashResults.ItemSplitResult result = manager.delete(List.of(done, folder, gone, kept), false);

        assertEquals(0, result.result.code);
        JSONObject body = requests.get("Delete").getJSONObject("BODY");
        assertEquals(3, body.getJSONArray("FILE_LIST").length());
        assertEquals(8L, body.getJSONArray("FOLDER_LIST").getJSONObject(0).getLong("FOLDER_ID"));
        assertFalse(body.has("FORCE_YN"));
        assertEquals(List.of(folder, done), result.files);
        assertEquals(2, result.failures.size());
        List<FileData> left = dao.getSortedChildren(1, 44, null, null);
        assertEquals(List.of(kept), left);
        assertTrue(dao.getSortedCategoryFiles(null, null).isEmpty());   // the favorite copy too
        assertTrue(dao.isChildrenChanged(1, 44));
    }

    private static FileData row(int category, int subType, long id, long parent) {
        FileData f = new FileData(category);
        f.subType = subType;
        f.parentFolderId = parent;
        if (subType == 2) {
            f.folderId = id;
        } else {
            f.fileId = id;
            f.folderId = parent;
        }
        f.fileName = "n" + id;
        return f;
    }
}
