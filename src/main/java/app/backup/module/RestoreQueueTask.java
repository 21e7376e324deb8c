/*
 * Restores queued phone data items one at a time. processNext polls the next item and runs a
 * RestoreTask for it, and the engine reports to RestoreListener. Its onStopped reports the outcome
 * and calls processNext again until the queue is empty. The module then unregisters the listener
 * and tells the scheduler it finished. The pending list, the cancelled flag and currentTask are
 * shared by the listener, execute and processNext, and updateItems starts the first item.
 */
package app.backup.module;

import android.util.SparseArray;

import com.cysanix.clink.api.ClinkAPIConst;
import com.cysanix.clink.api.IClinkApiEvent;
import com.cysanix.clink.api.info.BaseValues;
import com.cysanix.clink.api.info.RestoreValues;
import com.cysanix.clink.libraries.UDM;
import com.skt.prod.cloud.model.PhoneData;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.api.request.ErrorCodes;
import app.api.request.OperationResult;
import app.cloud.phone.PhoneApi;
import app.cloud.core.main.backup.module.callback.CallbackListener;
import app.cloud.core.main.backup.module.callback.ClinkCallbackAdapter;
import app.web.cookie.WebHelper;
import debuglog.report.ReportListener;
import e.a.a.b.a.support.ExecutableTask;

import java.util.LinkedList;
import java.util.List;

public class RestoreQueueTask extends BaseModule {

    /**
     * Cast to ClinkBackupApi to register, cancel and remove.
     */
    public final ModuleObserver client;
    public final PhoneApi repository;

    public LinkedList<PhoneData.Item> pending;
    public boolean running = true;
    public boolean cancelled = false;

    public RestoreListener listener;
    public SyncSchedulable callback;
    public ExecutableTask currentTask;

    public RestoreQueueTask(ModuleObserver client,
                        PhoneApi repository,
                        List<PhoneData.Item> items,
                        CallbackListener<Integer> callback,
                        SyncSchedulable focus) {
        // The module type is fixed at 2 for restores.
        super(2, items);

        this.client = client;
        this.repository = repository;

        pending = new LinkedList<>(items);
        listener = new RestoreListener(callback);
        this.callback = focus;

        ((ClinkBackupApi) client).addListener(listener);
    }

    /**
     * Collects per-API restore results for the current item; every callback reads item to
     * attribute progress and results.
     */
    public class RestoreListener extends ClinkCallbackAdapter {

        public PhoneData.Item item;
        public SparseArray<IClinkApiEvent> results = new SparseArray<>();

        public RestoreListener(CallbackListener<Integer> listener) {
            super(listener);
        }

        @Override
        public void onStarted(BaseValues values) {
            super.onStarted(values);

            if (values.getTag() != this) {
                return;
            }

            // Drops results from a previous item.
            results.clear();
        }

        @Override
        public void onProgress(IClinkApiEvent event) {
            super.onProgress(event);

            if (event.getBaseValues().getTag() != this) {
                return;
            }

            int percent = event.getPercent();

            // SMS/MMS restore: SMS covers the first 30%, MMS the remaining 70%
            if (item.itemType == 1) {
                if (event.getApiId() == ClinkAPIConst.API_ID.SMS) {
                    percent = Math.round(event.getPercent() * 0.3f);
                } else {
                    percent = Math.round(event.getPercent() * 0.7f) + 30;
                }
            }
            // Capped at 99 so that 100 is sent only by onComplete once every requested API has
            // reported; MMS at 100% gives round(70.0) + 30 = 100, which becomes 99.
            if (percent == 100) {
                percent = 99;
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

            // Keyed by API id, so results.size counts the distinct APIs that finished.
            results.put(event.getApiId(), event);

            if (!cancelled) {
                RestoreValues info = (RestoreValues)event.getBaseValues();
                if (results.size() == info.getRestoreList().size()) {
                    notifyProgress(item, 100);
                }
            }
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

            RestoreValues info = (RestoreValues)values;
            // Fewer results than requested restores mean the item is reported with the base code
            // 200000.
            if (results.size() == info.getRestoreList().size()) {
                if (item.itemType != 1) {
                    IClinkApiEvent event = results.valueAt(0);
                    // Success removes the item; otherwise the code is offset by 200000, so a
                    // result code of 5 becomes 200005.
                    if (event.getResultCode() == UDM.RESULT_CODE.SUCCESS.getId()) {
                        if (!cancelled) {
                            notifyRemoved(item);
                        }
                    } else {
                        if (!cancelled) {
                            int errorCode = 200000 + event.getResultCode();
                            notifyMessage(item, errorCode, event.getResultMessage());
                            reportError(item, errorCode, event.getResultMessage());
                        }
                    }
                } else {
                    IClinkApiEvent smsEvent = results.get(ClinkAPIConst.API_ID.SMS);
                    IClinkApiEvent mmsEvent = results.get(ClinkAPIConst.API_ID.MMS);

                    // a missing backup file counts as success
                    int smsCode = smsEvent.getResultCode();
                    if (smsCode == UDM.RESULT_CODE.ERROR_NO_FILE.getId().intValue()) {
                        smsCode = UDM.RESULT_CODE.SUCCESS.getId();
                    }
                    int mmsCode = mmsEvent.getResultCode();
                    if (mmsCode == UDM.RESULT_CODE.ERROR_NO_FILE.getId().intValue()) {
                        mmsCode = UDM.RESULT_CODE.SUCCESS.getId();
                    }

                    // The item is removed only if both codes are success after the remapping.
                    if (smsCode == UDM.RESULT_CODE.SUCCESS.getId()
                            && mmsCode == UDM.RESULT_CODE.SUCCESS.getId()) {
                        if (!cancelled) {
                            notifyRemoved(item);
                        }
                    } else {
                        if (!cancelled) {
                            // This reports the raw result code. The SMS code and message win
                            // whenever the remapped SMS code was not SUCCESS; otherwise the MMS
                            // code is used.
                            int errorCode = 200000 + (smsCode != UDM.RESULT_CODE.SUCCESS.getId() ? smsEvent.getResultCode() : mmsEvent.getResultCode());
                            String message = smsCode != UDM.RESULT_CODE.SUCCESS.getId() ? smsEvent.getResultMessage() : mmsEvent.getResultMessage();
                            notifyMessage(item, errorCode, message);
                            reportError(item, errorCode, message);
                        }
                    }
                }
                // The next item follows whatever the outcome, including when cancelled.
                processNext();
            } else {
                if (!cancelled) {
                    notifyMessage(item, 200000, null);
                }
                processNext();
            }
        }
    }

    /**
     * Logs a debug report for codes from 200000 to maxCode, showing the code minus 200000. Unlike
     * the backup module it applies to every module and attaches a new Exception for a stack trace.
     */
    public final void reportError(PhoneData.Item item, int errorCode, String message) {
        if (errorCode >= 200000 && errorCode <= ErrorCodes.Codes.maxCode) {
            ReportListener reporter = WebHelper.debugLogReporter;
            ((TDebugLogManager) reporter).requestReportDebugLog("PHONE_DATA",
                    "failed to restore phone data. item type : "
                            + (item != null ? item.itemType : -1)
                            + ", clink errorCode : "
                            + (errorCode - 200000)
                            + ", message : "
                            + message,
                            new Exception());
        }
    }

    @Override
    public void execute() {
        // Acts once and only while running; clearing pending first lets the next processNext
        // finish the module.
        if (running && !cancelled) {
            pending.clear();
            cancelled = true;

            ((ClinkBackupApi) client).cancelCurrentTask();

            if (currentTask != null) {
                currentTask.cancel(true);
                // The reference is dropped after cancelling so the task is not cancelled again.
                currentTask = null;
            }
        }
    }

    @Override
    public void updateItems(List<PhoneData.Item> items) {
        // Ignores the passed list and starts draining the constructor's queue.
        processNext();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public final void processNext() {
        PhoneData.Item item = pending.poll();
        if (item != null) {
            // notifyCompleted is sent as each item starts, unless cancelled.
            if (!cancelled) {
                listener.notifyCompleted(item);
            }
            ExecutableTask<Void, Void, OperationResult> task = new RestoreTask(this, item);
            task.executeDefault();
            currentTask = task;
        } else {
            // On an empty queue: marks the module not running, sends notifyFinished only if
            // cancelled, unregisters the listener and notifies the scheduler.
            running = false;

            if (cancelled) {
                listener.notifyFinished();
            }

            ((ClinkBackupApi) client).removeListener(listener);

            ((SyncScheduler) callback).onModuleFinished(this);
        }
    }
}
