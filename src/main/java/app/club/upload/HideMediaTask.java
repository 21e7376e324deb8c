/*
 * Background task that moves grouped media into the hidden folder on the server, then cleans up
 * locally. mediaGroups maps each file id to the media items sharing it, and all ids go out in one
 * request. On code 0 the returned ids are recorded in the local database inside one transaction,
 * and a server scan is requested. onSuccess gathers the media of the returned ids, hands them to
 * the UI and runs PrepareHideTask, which later calls showHideResult; with no returned ids
 * showHideResult runs directly. On an error the loading dialog is dismissed, the UI is told
 * nothing succeeded, and a toast is shown.
 */
package app.club.upload;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.request.OperationResult;
import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.cloud.serverscan.ServerScanScheduler;
import app.common.CollectionUtil;
import app.files.results.ApiResults;
import app.files.results.FileApiImpl;
import image.listener.ImageListener;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.util2.Logger;

public final class HideMediaTask extends ResultTask<OperationResult> {

    public final ImageListener manager;
    /**
     * Keys are file ids looked up as boxed longs; each value is an ArrayList of MediaData.
     */
    public final HashMap mediaGroups;
    /**
     * Sent to the server as the ignore-duplicate flag.
     */
    public final boolean force;
    public final ItemCallback ui;
    public final MediaDao uploader;
    public final BaseActivity host;
    public final List mediaList;

    public HideMediaTask(ImageListener manager, HashMap mediaGroups, boolean force, ItemCallback ui, MediaDao uploader, BaseActivity host, List mediaList) {
        this.manager = manager;
        this.mediaGroups = mediaGroups;
        this.force = force;
        this.ui = ui;
        this.uploader = uploader;
        this.host = host;
        this.mediaList = mediaList;
    }

    @Override
    public OperationResult doInBackground(Void... params) {
        // The singleton manager's memberSeq serves as the target folder id for the request and for
        // the local children-changed update.
        long secretFolderId = ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).memberSeq;
        ArrayList fileIds = new ArrayList(mediaGroups.keySet());
        boolean allowDup = force;

        CloudHiddenFolderManager hiddenFolderMgr = (CloudHiddenFolderManager) manager;
        final ApiResults api = hiddenFolderMgr.remoteRepository;
        String cmpnyCd = hiddenFolderMgr.token;
        long memberSeq = secretFolderId;
        final CloudPreferenceManager pref = (CloudPreferenceManager) hiddenFolderMgr.preferenceManager;
        final long uid = hiddenFolderMgr.memberId;
        boolean ignoreDuplicate = allowDup;
        // One request for every id; the result lists the hidden ids and any per-file failures.
        ApiResults.IdListsResult result = ((FileApiImpl) api).removeFilesWithResults(cmpnyCd, uid, memberSeq, fileIds, ignoreDuplicate);
        // Local bookkeeping happens only when the server reports code 0; the result is returned in
        // every case.
        if (result.result.code == 0) {
            SQLiteDatabase db = hiddenFolderMgr.localDatabase.getWritableDatabase2();
            try {
                // All per-id updates and the folder flag share one transaction. An exception skips
                // setTransactionSuccessful and is only logged, so the server result is still
                // returned.
                db.beginTransaction();
                for (Long staleIndexObj : result.ids) {
                    final long staleIndex = staleIndexObj;
                    hiddenFolderMgr.localDatabase.countFilesOrFolders(db, 1, staleIndex);
                }
                hiddenFolderMgr.localDatabase.updateChildrenChanged(db, 2, secretFolderId, true);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                if (Logger.isLoggable(Log.WARN)) Logger.warn("CloudHiddenFolderManager", "[hideById]", e);
            } finally {
                AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
            }

            ServerScanScheduler scheduler = (ServerScanScheduler) hiddenFolderMgr.eventTracker;
            // The scan is requested even when the local transaction threw.
            scheduler.requestScan("secret/Hide");
        } // if success
        return result;
    }

    @Override
    public void onErrorCode(int errorCode) {
        host.dismissLoadingDialog();

        ui.onDone(mediaList, null);

        // 51101 gets the hidden-storage-full message; every other code uses the generic error
        // toast.
        if (errorCode == 51101) {
            CloudToast.showResource(R.string.hidden_storage_full_desc, Toast.LENGTH_SHORT);
        }
        else CloudToast.showErrorCode(errorCode, null);
    }

    /**
     * Ends the operation by dismissing loading and reporting srcList and the hidden items to the
     * UI. A toast appears only when there are failures. For example, no hidden ids and one failure
     * show that failure's count as an error code. No hidden ids and two failures show
     * hidden_fail_desc. Some hidden ids with any failure show the partial-completion message.
     */
    public final void showHideResult(final List<MediaData> srcList, final ArrayList<MediaData> items, final ApiResults.IdListsResult result) {
        host.dismissLoadingDialog();

        ui.onDone(srcList, items);

        // show error message dialog
        if (!CollectionUtil.isEmpty(result.failures)) {
            if (CollectionUtil.isEmpty(result.ids) &&
                    CollectionUtil.size(result.failures) == 1) {
                CloudToast.showErrorCode(result.failures.get(0).count, null);
            } else if (CollectionUtil.isEmpty(result.ids)) {
                CloudToast.showResource(R.string.hidden_fail_desc, Toast.LENGTH_SHORT);
            } else {
                CloudToast.showResource(R.string.hidden_complete_except_fail_desc, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override public void onSuccess(OperationResult operationResult) {
        ApiResults.IdListsResult response = (ApiResults.IdListsResult) operationResult;
        List<Long> indexes = response.ids;
        final ArrayList items = new ArrayList();

        ArrayList list;
        // Each returned id is boxed to look up its group; ids with no group add nothing.
        for (long idx : indexes) {
            list = (ArrayList) mediaGroups.get(idx);
            if (list != null) {
                items.addAll(list);
            }
        }

        // 숨김 처리된 항목이 있으면 로컬 정리 후 결과를 표시
        if (!CollectionUtil.isEmpty(indexes)) {
            ui.onItems(items);
            // Local cleanup runs on a background thread, and PrepareHideTask calls showHideResult
            // when it finishes.
            new PrepareHideTask(this, items, response).executeDefault();
        } else {
            showHideResult(mediaList, items, response);
        }
    }
}
