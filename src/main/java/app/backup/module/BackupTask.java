/*
 * Backs up queued phone data items one at a time. For each item the backup engine exports the
 * data, the result is hashed and compared with the last recorded upload, then an upload is
 * registered with the server and the file is sent. processNext drives the queue, and the engine
 * reports back through BackupListener. Its onStopped either ends the item or hands off to
 * downloadItem, which may chain into uploadItem, and each path that ends an item calls processNext
 * again. The pending list, the cancelled flag and currentTask are shared by the listener, the
 * async tasks and execute; updateItems must be called to start the first item.
 */
package app.backup.module;

import android.util.SparseArray;

import com.cysanix.clink.api.ClinkAPIConst;
import com.cysanix.clink.api.IClinkApiEvent;
import com.cysanix.clink.api.info.BackupValues;
import com.cysanix.clink.api.info.BaseValues;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.PhoneData;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.cloud.network.NetworkType;
import app.api.request.ErrorCodes;
import app.api.request.OperationResult;
import app.cloud.phone.PhoneApi;
import app.cloud.phone.PhoneApiImpl;
import app.widget.FolderEvents;
import app.cloud.core.main.backup.module.callback.CallbackListener;
import app.cloud.core.main.backup.module.callback.ClinkCallbackAdapter;
import app.cloud.dao.PhoneDataDAO;
import app.content.model.UploadQueueItem;
import app.overquota.OverQuotaViewModel;
import app.util.Utilities;
import app.common.CollectionUtil;
import app.web.cookie.WebHelper;
import debuglog.report.ReportListener;
import app.util2.FileUtils;
import app.net.task.ApiResult;
import e.a.a.b.a.support.ExecutableTask;
import support.array.ArrayHelper;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.LinkedList;
import java.util.List;

public class BackupTask extends BaseModule {

    /**
     * Engine handle, cast to ClinkBackupApi for every backup call and also passed to
     * CollectionUtil to read results and file hash lists.
     */
    public final ModuleObserver syncEngine;
    /**
     * Holds the last uploaded hash per item type; it is read before registering and written after
     * a successful upload.
     */
    public final PhoneDataDAO localStore;
    public final PhoneApi repository;
    public final FolderEvents cloudPreferences;
    public final OverQuotaViewModel syncStatus;

    /**
     * Items not yet started, polled from the head by processNext; execute and handleFailure can
     * clear it so the run ends at the next processNext.
     */
    public LinkedList<PhoneData.Item> pending;
    /**
     * True from construction until processNext finds the queue empty; execute does nothing once it
     * is false.
     */
    public boolean running = true;
    /**
     * Set by execute. After that, progress and result notifications are suppressed, but the queue
     * still drains through processNext.
     */
    public boolean cancelled = false;

    public BackupListener backupListener;
    public SyncSchedulable callback;

    /**
     * The last async task started by downloadItem or uploadItem, kept so execute can cancel it.
     */
    public ExecutableTask currentTask;


    public BackupTask(ModuleObserver syncEngine,
                      PhoneDataDAO localStore,
                      PhoneApi repository,
                      FolderEvents cloudPreferences,
                      OverQuotaViewModel syncStatus,
                      int type,
            List<PhoneData.Item> items,
            CallbackListener<Integer> callback,
            SyncSchedulable focus) {
        super(type, items);

        this.syncEngine = syncEngine;
        this.localStore = localStore;
        this.repository = repository;
        this.cloudPreferences = cloudPreferences;
        this.syncStatus = syncStatus;

        // Copies the items so polling does not change the caller's list.
        pending = new LinkedList<>(items);
        backupListener = new BackupListener(callback);
        this.callback = focus;

        ((ClinkBackupApi) syncEngine).addListener(backupListener);
    }

    /**
     * Receives engine callbacks for the item being backed up and collects per-API results;
     * processNext sets item before each startBackup call.
     */
    public class BackupListener extends ClinkCallbackAdapter {

        public PhoneData.Item item;
        /**
         * Keyed by API id and filled by onComplete and onError; onStopped compares its size with
         * the requested backup list.
         */
        public SparseArray<IClinkApiEvent> results = new SparseArray<>();

        public BackupListener(CallbackListener<Integer> callback) {
            super(callback);
        }

        @Override
        public void onStarted(BaseValues values) {
            super.onStarted(values);

            // Events whose tag is not this listener are ignored; the same check opens every
            // callback.
            if (values.getTag() != this) {
                return;
            }

            // Clears results left over from the previous item.
            results.clear();

            // For SMS/MMS items (itemType 1), the MMS working directory is emptied before a new
            // export.
            if (item.itemType == 1) {
                FileUtils.deleteRecursive(new File(PhoneDataManager.mmsDir));
            }
        }

        @Override
        public void onProgress(IClinkApiEvent event) {
            super.onProgress(event);

            if (event.getBaseValues().getTag() != this) {
                return;
            }

            // SMS/MMS backup: SMS covers the first 30%, MMS the remaining 70%
            int percent;
            // Example for itemType 1: SMS at 50% gives round(15.0) = 15, and MMS at 50% gives
            // round(35.0) + 30 = 65.
            if (item.itemType == 1) {
                if (event.getApiId() == ClinkAPIConst.API_ID.SMS) {
                    percent = Math.round(event.getPercent() * 0.3f);
                } else {
                    percent = Math.round(event.getPercent() * 0.7f) + 30;
                }
            } else {
                percent = event.getPercent();
            }

            if (!cancelled) {
                notifyProgress(item, percent);
            }
        }

        @Override
        public void onComplete(IClinkApiEvent event) {
            super.onComplete(event);

            if (event.getBaseValues().getTag() != this) {
                return;
            }

            // Stores the event by API id; a later event for the same API overwrites it, so
            // results.size counts distinct APIs.
            results.put(event.getApiId(), event);
        }

        @Override
        public void onError(IClinkApiEvent event) {
            super.onError(event);

            if (event.getBaseValues().getTag() != this) {
                return;
            }

            results.put(event.getApiId(), event);
        }

        @Override
        public void onStopped(BaseValues values) {
            super.onStopped(values);

            if (values.getTag() != this) {
                return;
            }

            BackupValues info = (BackupValues)values;
            // Results are read only when every requested API has reported; otherwise the item gets
            // the base code 200000 and the queue moves on.
            if (results.size() == info.getBackupList().size()) {
                if (!cancelled) {
                    if (item.itemType != 1) {
                        // A single-API item carries exactly one result, taken by index.
                        IClinkApiEvent event = results.valueAt(0);

                        // Removes any leftover temp file so getResource writes a fresh one.
                        FileUtils.deleteFile(PhoneDataManager.clinkTempFile);

                        ClinkResult result = CollectionUtil.getResource(syncEngine, event, new File(PhoneDataManager.clinkTempFile));

                        // If the copy succeeds, the event's total count becomes the count stored
                        // with the upload record.
                        if (result.copy()) {
                            downloadItem(item, event.getTotalCount());
                        } else {
                            notifyMessage(item, result.errorCode, result.message);
                            reportError(item, result.errorCode, result.message);

                            processNext();
                        }
                    } else {
                        IClinkApiEvent smsEvent = results.get(ClinkAPIConst.API_ID.SMS);
                        IClinkApiEvent mmsEvent = results.get(ClinkAPIConst.API_ID.MMS);

                        ClinkResult smsResult = CollectionUtil.getResource(syncEngine, smsEvent, new File(PhoneDataManager.smsBackupFile));
                        ClinkResult mmsResult = CollectionUtil.getResource(syncEngine, mmsEvent, new File(PhoneDataManager.mmsBackupFile));

                        if (smsResult.copy() && mmsResult.copy()) {
                            // The two timestamp values are summed and passed on as the count; a
                            // sum of zero ends the item with initNoDataCode.
                            if ((smsResult.timestamp + mmsResult.timestamp) > 0) {
                                downloadItem(item, smsResult.timestamp + mmsResult.timestamp);
                            } else {
                                int errorCode = ErrorCodes.Codes.initNoDataCode;
                                String message = "no data.";

                                notifyMessage(item, errorCode, message);
                                reportError(item, errorCode, message);

                                processNext();
                            }

                        } else {
                            // If the SMS copy succeeded, the MMS error is reported; otherwise the
                            // SMS error is reported, even when both failed.
                            int errorCode = smsResult.copy() ? mmsResult.errorCode : smsResult.errorCode;
                            String message = smsResult.copy() ? mmsResult.message : smsResult.message;

                            notifyMessage(item, errorCode, message);
                            reportError(item, errorCode, message);

                            processNext();
                        }
                    }
                } else {
                    // When cancelled, the results are discarded and the queue drains.
                    processNext();
                }
            } else {
                if (!cancelled) {
                    // An incomplete result set is reported with the base code 200000 only while
                    // not cancelled; processNext runs either way.
                    notifyMessage(item, 200000, null);
                }

                processNext();
            }
        }

    }

    /**
     * Logs a debug report only when the module type is 1 and the code lies between 200000 and
     * maxCode. The logged engine code is errorCode minus 200000, so 200017 logs 17; a null item
     * logs type -1.
     */
    public final void reportError(PhoneData.Item item, int errorCode, String message) {
        if (type == 1 &&
                errorCode >= 200000 &&
                errorCode <= ErrorCodes.Codes.maxCode) {
            ReportListener reporter = WebHelper.debugLogReporter;
            ((TDebugLogManager) reporter).requestReportDebugLog("PHONE_DATA",
                   "failed to save phone data. item type : "
                            + (item != null ? item.itemType : -1)
                            + ", clink errorCode : "
                            + (errorCode - 200000)
                            + ", message : "
                            + message,
                    null);
        }
    }

    @Override
    public void execute() {
        // The guard makes cancellation act once and only while running.
        if (running && !cancelled) {
            // Pending is cleared before cancelling, so the processNext called from the stopped or
            // cancelled callback finds nothing and finishes the module.
            pending.clear();
            cancelled = true;

            ((ClinkBackupApi) syncEngine).cancelCurrentTask();

            if (currentTask != null) {
                currentTask.cancel(true);
            }
        }
    }

    /**
     * Ignores the given list and only starts draining the queue built in the constructor.
     */
    @Override
    public void updateItems(List<PhoneData.Item> items) {
        processNext();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Takes the next item and starts an engine backup for it, or finishes the module when the
     * queue is empty.
     */
    public final void processNext() {
        PhoneData.Item item = pending.poll();
        if (item != null) {
            // The item must be set before startBackup so that callbacks attribute progress and
            // results to it.
            backupListener.item = item;
            if (!cancelled) {
                backupListener.notifyCompleted(item);
            }

            Integer[] ids;
            // Other item types map to a single API id; itemType 1 requests SMS and MMS together.
            if (item.itemType != 1) {
                ids = new Integer[] { CollectionUtil.toApiId(item.itemType) };
                ArrayHelper.validate(ids);
            } else {
                ids = new Integer[] { ClinkAPIConst.API_ID.SMS, ClinkAPIConst.API_ID.MMS };
                ArrayHelper.validate(ids);
            }

            // If the engine refuses to start, the item is reported as a system error and the next
            // item is tried at once by recursion.
            if (!((ClinkBackupApi) syncEngine).startBackup(ids, backupListener)) {
                if (!cancelled) {
                    backupListener.notifyMessage(item, ErrorCodes.Codes.systemErrorCode, null);
                    reportError(item, ErrorCodes.Codes.systemErrorCode, null);
                }
                processNext();
            }
        } else {
            // On an empty queue: marks the module not running, sends notifyFinished only on a
            // cancelled run, unregisters the listener and returns control to the scheduler.
            running = false;

            if (cancelled) {
                backupListener.notifyFinished();
            }

            ((ClinkBackupApi) syncEngine).removeListener(backupListener);

            ((SyncScheduler) callback).onModuleFinished(this);
        }
    }

    /**
     * Runs in the background to hash the exported data, compare it with the stored record and
     * register an upload; onPostExecute picks the next step from resultCode.
     */
    public final void downloadItem(final PhoneData.Item item, final long count) {
        currentTask = new ExecutableTask<Void, Void, OperationResult>() {
            public String hash = null;
            public String token;
            public int resultCode;

            @Override
            public OperationResult doInBackground(Void... params) {
                try {
                    if (item.itemType != 1) {
                        File uploadFile = new File(PhoneDataManager.clinkTempFile);
                        // For non-SMS items the hash starts at the offset returned by
                        // getHeaderSize, skipping the engine's header.
                        hash = Utilities.getFileHashFromOffset(uploadFile, ((ClinkBackupApi) syncEngine).getHeaderSize(PhoneDataManager.clinkTempFile));
                    } else {
                        FileHashList fileHashList = CollectionUtil.getFileHashList(syncEngine);
                        // For SMS/MMS, the exported files are zipped into the same temp file that
                        // the upload sends.
                        CollectionUtil.zipPhoneData(fileHashList.getFiles(), PhoneDataManager.clinkTempFile);

                        File zipFile = new File(PhoneDataManager.clinkTempFile);
                        if (zipFile.length() > 0) {
                            try {
                                boolean valid = CollectionUtil.isValidZip(PhoneDataManager.clinkTempFile);
                                // An invalid zip, or a check that throws, is only logged and the
                                // upload still proceeds.
                                if (valid == false) {
                                    ((TDebugLogManager) WebHelper.debugLogReporter).requestReportDebugLog("PHONE_DATA", "zip not valid", null);
                                }
                            } catch (InterruptedIOException t) {
                                // Rethrown past the generic catch to the outer catch, which ends
                                // with resultCode 2.
                                throw t;
                            } catch(Throwable t) {
                                ((TDebugLogManager) WebHelper.debugLogReporter).requestReportDebugLog("PHONE_DATA", "zip check throws exception", new Exception(t));
                            }
                            // Once zipped, the source files and the MMS directory are deleted.
                            FileUtils.deleteFile(PhoneDataManager.smsBackupFile);
                            FileUtils.deleteFile(PhoneDataManager.mmsBackupFile);
                            FileUtils.deleteRecursive(new File(PhoneDataManager.mmsDir));
                            hash = fileHashList.getFileHash();
                        } else {
                            // An empty zip, or any exception while preparing, sets resultCode 2,
                            // which onPostExecute passes to handleFailure.
                            resultCode = 2;
                            return null;
                        }
                    }
                } catch (Exception e) {
                    resultCode = 2;
                    return null;
                }

                // same data already uploaded: check the server state before registering again
                UploadQueueItem queueItem = localStore.getPhoneDataByType(item.itemType);
                // On a hash match, server status 0 is turned into 100001 (success with no upload)
                // and the server time is saved. Any code other than 61001 ends here after clearing
                // the backup directory; 61001 falls through to registration.
                if (queueItem != null && hash.equals(queueItem.hash)) {
                    PhoneApi.StatusResult statusResult = ((PhoneApiImpl) repository).getPhoneStatus(CollectionUtil.toDataType(item.itemType), item.itemType);
                    resultCode = statusResult.result.code;
                    if (resultCode == 0) {
                        String time = statusResult.getStatus();
                        ((CloudPreferenceManager) cloudPreferences).setLastPhoneDataBackupSucceededServerTime(time);
                        resultCode = 100001;
                        CloudApplication.getInstance().appComponent.getPhoneDataState().setDirty(true);
                    }
                    if (resultCode != 61001) {
                        FileUtils.clearDirectory(PhoneDataManager.backupDir);
                        return null;
                    }
                }

                File file = new File(PhoneDataManager.clinkTempFile);

                // Sends the disk id, data type, item type and temp file size; a code of 0 yields
                // the token used by uploadItem.
                PhoneApi.RegistrationResult registrationResult = ((PhoneApiImpl) repository).getRegistration(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId(), CollectionUtil.toDataType(item.itemType), item.itemType, file.length());
                resultCode = registrationResult.result.code;
                if (resultCode == 0) {
                    token = registrationResult.getToken();
                    resultCode = 0;
                }

                return null;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();

                // notifyFailed is called before the background work starts, unless cancelled.
                if (!cancelled) {
                    backupListener.notifyFailed(item);
                }
            }

            @Override
            public void onCancelled() {
                super.onCancelled();

                // A cancelled task still advances the queue.
                processNext();
            }

            @Override
            public void onPostExecute(OperationResult operationResult) {
                super.onPostExecute(operationResult);

                // Code 0 leads to the upload, 100001 counts as success, and any other code goes to
                // handleFailure with no message.
                if (resultCode == 0) {
                    uploadItem(token, item, hash, count);

                } else if (resultCode == 100001){
                    handleSuccess(BackupTask.this, item);

                } else {                    int errorCode = resultCode;
                    handleFailure(BackupTask.this, item, errorCode, null);
                }
            }
        };
        currentTask.executeDefault();
    }

    /**
     * Uploads the temp file with the token in the background and records the hash on success, then
     * ends the item through handleSuccess or handleFailure.
     */
    public final void uploadItem(String token, final PhoneData.Item item, final String hash, final long count) {
        final String path = PhoneDataManager.clinkTempFile;
        final File file = new File(path);

        ExecutableTask<Void, Void, OperationResult> task = new ExecutableTask<Void, Void, OperationResult>() {
            @Override
            public PhoneApi.UploadResult doInBackground(Void... params) {
                try {
                    // A missing token returns a result with code 11003 without calling the server.
                    if (token == null) {
                        return new PhoneApi.UploadResult(new ApiResult(11003, null), null);
                    }

                    PhoneApi.UploadResult uploadResult = ((PhoneApiImpl) repository).uploadFile(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId(),
                            token,
                            file.getAbsolutePath(),
                            Utilities.getPhoneId(),
                            CollectionUtil.toDataType(item.itemType),
                            item.itemType,
                            count,
                            false,
                            NetworkType.ANY,
                            0l,
                            null);

                    // On success, the upload id is saved as the last successful backup server
                    // time. A SUCCESS record with hash and count is stored for the next run's hash
                    // check, and the quota is refreshed.
                    if (uploadResult.result.code == 0) {
                        String time = uploadResult.getUploadId();
                        ((CloudPreferenceManager) cloudPreferences).setLastPhoneDataBackupSucceededServerTime(time);

                        UploadQueueItem queueItem = new UploadQueueItem(item.itemType, hash, count);
                        queueItem.state = UploadQueueItem.UploadState.SUCCESS;
                        queueItem.createTime = System.currentTimeMillis();
                        localStore.insertPhoneData(queueItem);

                        syncStatus.updateQuota(true);
                    }

                    return uploadResult;

                } finally {
                    // The backup directory is cleared whether the upload succeeds, fails or
                    // throws.
                    FileUtils.clearDirectory(PhoneDataManager.backupDir);
                }
            }

            @Override
            public void onCancelled() {
                super.onCancelled();

                processNext();
            }

            @Override
            public void onPostExecute(OperationResult operationResult) {
                super.onPostExecute(operationResult);

                if (operationResult.result.code == 0) {
                    handleSuccess(BackupTask.this, item);
                } else {
                    handleFailure(BackupTask.this, item, operationResult.result.code, operationResult.result.message);
                }
            }
        };
        task.executeDefault();
        // Kept so execute can cancel the upload.
        currentTask = task;
    }

    /**
     * Reports the error unless cancelled; codes 51101 and 16000 also empty the queue, so no
     * further items are tried.
     */
    public static void handleFailure(BackupTask task, PhoneData.Item item, int errorCode, String message) {
        if (!task.cancelled) {
            task.backupListener.notifyMessage(item, errorCode, message);
            task.reportError(item, errorCode, message);
        }

        if (errorCode == 51101
                || errorCode == 16000) {
            task.pending.clear();
        }
        task.processNext();
    }

    /**
     * Marks the item done through notifyPaused and notifyRemoved unless cancelled, then moves on
     * to the next item.
     */
    public static void handleSuccess(BackupTask task, PhoneData.Item item) {
        if (!task.cancelled) {
            task.backupListener.notifyPaused(item);
            task.backupListener.notifyRemoved(item);
        }

        task.processNext();
    }
}
