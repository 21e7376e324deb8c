/*
 * Runs one restore item for a RestoreQueueTask. The background step clears backupDir, downloads
 * the item's file and, for an SMS item (type 1), unzips it into backupDir; the UI-side step then
 * starts the restore through the backup API or reports the error. Failures and cancellation call
 * processNext on the owner so the queue keeps moving.
 */
package app.backup.module;

import android.util.Log;
import android.util.Pair;

import com.cysanix.clink.api.ClinkAPIConst;
import com.skt.prod.cloud.model.PhoneData;

import app.api.request.ErrorCodes;
import app.api.request.OperationResult;
import app.cloud.phone.PhoneApiImpl;
import app.net.task.ApiResult;
import e.a.a.b.a.support.ExecutableTask;
import app.util2.FileUtils;
import app.util2.Logger;
import app.common.CollectionUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RestoreTask extends ExecutableTask {

    public final RestoreQueueTask owner;
    public final PhoneData.Item item;

    public RestoreTask(RestoreQueueTask owner, PhoneData.Item item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public Object doInBackground(Object[] params) {
        FileUtils.clearDirectory(PhoneDataManager.backupDir);

        OperationResult result;

        // Without an object URL nothing is downloaded, and the result carries code 11003.
        if (item.objectUrl == null) {
            result = new OperationResult(new ApiResult(11003, null), null);
        }
        else {
            result = ((PhoneApiImpl) owner.repository).downloadFile(item.objectUrl, item.fileId, PhoneDataManager.restoreTempFile, null);

            // Only type 1 downloads are unzipped; other types keep the temp file because
            // onPostExecute passes it to startRestore.
            if (result.result.code == 0) {
                if (item.itemType == 1) {
                    try {
                        CollectionUtil.unzip(PhoneDataManager.restoreTempFile, PhoneDataManager.backupDir);
                    } catch (Exception e) {
                        if (Logger.isLoggable(Log.WARN)) {
                            Logger.warn("RestoreModule", "[doInBackgroundPostExecute] failed to unzip.", e);
                        }
                        // An unzip failure turns a successful download into code 2, which
                        // onPostExecute reports as an error; the temp file is deleted in either
                        // case.
                        result.result.code = 2;
                    } finally {
                        FileUtils.deleteFile(PhoneDataManager.restoreTempFile);
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (!owner.cancelled) {
            owner.listener.notifyFailed(item);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // A cancelled task still moves the owner's queue on.
        owner.processNext();
    }

    @Override
    public void onPostExecute(Object object) {
        OperationResult result = (OperationResult) object;
        super.onPostExecute(result);
        if (result.result.code == 0) {
            owner.listener.notifyProgress(item, 0);
            owner.listener.item = item;
            List<Pair<Integer, String>> restoreFiles;
            // Example: type 1 restores SMS from sms.clk and MMS from mms.clk; any other type, say
            // 10, restores toApiId(10) from the downloaded temp file.
            if (item.itemType == 1) {
                restoreFiles = Arrays.asList(
                        new Pair<Integer, String>(ClinkAPIConst.API_ID.SMS, PhoneDataManager.smsBackupFile),
                        new Pair<Integer, String>(ClinkAPIConst.API_ID.MMS, PhoneDataManager.mmsBackupFile));
            }
            else {
                restoreFiles = Collections.singletonList(
                        new Pair<Integer, String>(CollectionUtil.toApiId(item.itemType), PhoneDataManager.restoreTempFile));
            }

            // When startRestore returns true, nothing here moves the queue on; when it returns
            // false, the item is reported with the system error code and the next item starts.
            if (!((ClinkBackupApi) owner.client).startRestore(restoreFiles, owner.listener)) {
                owner.listener.notifyMessage(item, ErrorCodes.Codes.systemErrorCode, null);
                owner.reportError(item, ErrorCodes.Codes.systemErrorCode, null);
                owner.processNext();
            }
        }
        else {
            // Download or unzip failures pass the result's own code and message to both the
            // listener and the owner's error report.
            owner.listener.notifyMessage(item, result.result.code, result.result.message);
            owner.reportError(item, result.result.code, result.result.message);
            owner.processNext();
        }
    }
}
