/*
 * Backs up each requested data type in turn. For each API, run checks permissions, creates a
 * component through the factory, registers a context for it in apiProcessMap under the API id, and
 * asks the component for its items with progressListener. The listener finds that context again by
 * component id, forwards progress and records errors. On completion it writes a header and the
 * items into a .clk file in the backup directory, encrypting through a temporary .crypto file for
 * types that need it. A run begins with a started event and stops early when its thread is
 * interrupted.
 */
package com.cysanix.clink.api.internal.link;

import android.content.Context;

import com.cysanix.clink.api.ClinkAPIConst;
import com.cysanix.clink.api.ClinkUtils;
import com.cysanix.clink.api.info.BackupValues;
import com.cysanix.clink.api.internal.common.ClinkPreferences;
import com.cysanix.clink.libraries.ComponentFactory;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.HeaderData;
import com.cysanix.clink.libraries.HeaderIO;
import com.cysanix.clink.libraries.IBaseComponent;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.mms.MmsImpl;
import com.cysanix.clink.libraries.utils.DateUtil;
import com.cysanix.clink.libraries.utils.FileEncryptor;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Execute backup API
 */
public class BackupExecutor extends BaseExecutor implements Runnable {

    /** Component progress listener */
    public IProgressListener progressListener = new IProgressListener() {

        // Each path that finds a context ends in exactly one complete event; failures send an
        // error event first and leave no backup path set. A null item set completes without
        // writing any file or changing the result code.
        @Override
        public void onComplete(UDM.COMPONENT_ID id, UDM.PROGRESS_TYPE type, ComponentItems componentItems) {
            MLog.i("BackupExecutor <- onComplete id:" + id + ", type:" + type);
            ApiProcessContext context = apiProcessMap.get(id.getId().intValue());
            if (context == null) {
                MLog.e("BackupExecutor Not found 'ApiContext'");
                return;
            }

            if (componentItems == null) {
                MLog.i("BackupExecutor" +"componentItems is null");
                eventNotifier.sendComplete(context);
                return;
            }

            HeaderData headerData = new HeaderData();
            headerData.id = UDM.COMPONENT_ID.getType(id.getId());
            // The header count is the last current value reported through onProcess, not the size
            // of componentItems.
            headerData.count = (int) context.getCurrentCount();
            headerData.date = DateUtil.getCurrentDateTime();
            headerData.passwd = backupValues.getPasswdHash();
            
            String backupDir = ClinkPreferences.getInstance(BackupExecutor.this.context).getBackupDirectory() + File.separator;
            String fullFilePath = backupDir + String.format("%s%s", UDM.FILE_NAMING.getPrefixFileNameById(id.getId()), ".clk");
            String cryptoFilePath = null;

            // MMS uses a fixed temporary file in the app's internal files directory, and that file
            // is not deleted here, unlike the other types' temporary files, which sit next to the
            // backup.
            if (id == UDM.COMPONENT_ID.MMS) {
                cryptoFilePath = BackupExecutor.this.context.getFilesDir() + File.separator + "ClinkMMS" + ".crypto";
            } else {
                cryptoFilePath = backupDir + String.format("%s%s", UDM.FILE_NAMING.getPrefixFileNameById(id.getId()), ".crypto");
                FileUtil.removeFile(cryptoFilePath);
            }

            // Clears any earlier backup at this path before the header creates the file again.
            FileUtil.removeFile(fullFilePath);

            if (!HeaderIO.writeHeader(headerData, fullFilePath)) {
                context.setResultCode(UDM.RESULT_CODE.ERROR_WRITE_DATA_FAILED.getId());
                context.setResultMessage("Fail write header");
                eventNotifier.sendError(context);
                eventNotifier.sendComplete(context);
                return;
            }

            // For encrypted types, the items go to the temporary file first and are then encrypted
            // into fullFilePath, the path the header was just written to. The temporary file is
            // deleted only when both steps succeed.
            if (UDM.CRYTO.isCryto(id.getId())) {
                if (context.getComponent().writeStreamItems(cryptoFilePath, componentItems) != UDM.RESULT_CODE.SUCCESS) {
                    context.setResultCode(UDM.RESULT_CODE.ERROR_WRITE_DATA_FAILED.getId());
                    context.setResultMessage("Fail write");
                    eventNotifier.sendError(context);
                    eventNotifier.sendComplete(context);
                    return;                    
                }

                // Fills the spec, algorithm, key and iv fields that the encryption call reads
                // next.
                crytoHelper.generate();

                if (!FileEncryptor.encryption(crytoHelper.spec, crytoHelper.algorithm, crytoHelper.key, crytoHelper.iv, cryptoFilePath, fullFilePath, true)) {
                    context.setResultCode(UDM.RESULT_CODE.ERROR_WRITE_DATA_FAILED.getId());
                    context.setResultMessage("Fail encryption");
                    eventNotifier.sendError(context);
                    eventNotifier.sendComplete(context);
                    return;
                }

                FileUtil.removeFile(cryptoFilePath);

            } else {
                if (context.getComponent().writeStreamItems(fullFilePath, componentItems) != UDM.RESULT_CODE.SUCCESS) {
                    context.setResultCode(UDM.RESULT_CODE.ERROR_WRITE_DATA_FAILED.getId());
                    context.setResultMessage("Fail write");
                    eventNotifier.sendError(context);
                    eventNotifier.sendComplete(context);
                    return;
                }
            }

            // Only a fully written file sets the backup path and a success code before the
            // complete event.
            context.setBackupFilePath(fullFilePath);
            context.setResultCode(UDM.RESULT_CODE.SUCCESS.getId());
            eventNotifier.sendComplete(context);
        }

        // Counts as a single error for the reported code.
        @Override
        public void onError(UDM.COMPONENT_ID id, UDM.PROGRESS_TYPE type, UDM.RESULT_CODE code, String message) {
            MLog.e("BackupExecutor <- onError id:" + id + ", type:" + type + ", result code:" + code);
            onError(id, type, code, message, 1);

        }

        // Handles the component's progress reports. An interrupt on the calling thread asks the
        // component to cancel, and the counts below are still updated.
        @Override
        public void onProcess(UDM.COMPONENT_ID id, UDM.PROGRESS_TYPE type, long current, long total, int percent) {
            MLog.d("BackupExecutor <- onProcess id:" + id + ", type:" + type + ", count("+ current + "/" + total + "), percent:" + percent);
            ApiProcessContext context = apiProcessMap.get(id.getId().intValue());

            if (context == null) {
                MLog.e("BackupExecutor Not found 'ApiContext' value");
                return;
            }

            if (Thread.currentThread().isInterrupted()) {
                MLog.e("BackupExecutor Thread interrupted because Recv. cancel ");
                context.getComponent().canceled();
            }

            context.setCurrentCount(current);
            // Setting the total also re-derives the success count as total minus the errors so
            // far.
            context.setTotalCount(total);
            int oldPercent = context.getPercent();
            context.setPercent(percent);

            // Only a change of percent sends an event, so reports of 10, 10 and 11 send two. The
            // clone keeps later updates from changing what the notifier holds, though the error
            // map is shared.
            if (oldPercent != percent) {
                // pass a copy to the notifier
                eventNotifier.sendProgress((ApiProcessContext) context.clone());
            }
        }

        // Records the errors against the code and makes this code and message the context's latest
        // result; it sends an error event but not a complete event.
        @Override
        public void onError(UDM.COMPONENT_ID id, UDM.PROGRESS_TYPE type, UDM.RESULT_CODE code, String message, int errorCount) {
            MLog.e("BackupExecutor <- onError id:" + id + ", type:" + type + ", result code:" + code + ", errorCount:" + errorCount);
            ApiProcessContext context = apiProcessMap.get(id.getId().intValue());

            if (context == null) {
                MLog.e("BackupExecutor Not found 'ApiContext'");
                return;
            }

            context.addErrorMessage(code.getId(), errorCount);
            context.setResultCode(code.getId());
            context.setResultMessage(message);
            eventNotifier.sendError(context);
        }
    };
    /** Backup information */
    public BackupValues backupValues;

    public BackupExecutor(Context context, EventNotifier eventNotifier, BackupValues backupValues) {
        super(context, eventNotifier);
        this.backupValues = backupValues;
    }

    @Override
    public void run() {
        // The started event goes out even when backupValues is null. The stopped event at the end
        // follows whether or not any API ran, and also after an interrupt.
        eventNotifier.sendStarted(backupValues);

        if (backupValues != null) {
            List<Integer> apiList = backupValues.getBackupList();

            // A null or empty list is only logged, and no per-API events are sent.
            if (apiList == null || apiList.isEmpty()) {
                MLog.e("BackupExecutor Invaild param - APIs is null or empty in 'BackupValues' ");
                
            } else {
                for (Integer apiId : apiList) {
                    // On devices that need runtime grants, if the storage permission is missing,
                    // every API gets an error event and a complete event with a permission-denied
                    // code and is skipped.
                    if (ClinkUtils.checkRuntimePermissionCondition() && !ClinkUtils.checkPermissionGranted(this.context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        MLog.e("BackupExecutorWRITE_EXTERNAL_STORAGE Permission Denied");
                        ApiProcessContext context = new ApiProcessContext(apiId, ClinkAPIConst.PROGRESS_TYPE.BACKUP, backupValues);
                        context.setResultCode(UDM.RESULT_CODE.ERROR_PERMISSION_DENIED.getId());
                        eventNotifier.sendError(context);
                        eventNotifier.sendComplete(context);
                        continue;
                    }

                    try {
                        ApiProcessContext context = new ApiProcessContext(apiId, ClinkAPIConst.PROGRESS_TYPE.BACKUP, backupValues);

                        // Calendar gets an extra permission request whose result is ignored; the
                        // check below decides.
                        if (ClinkUtils.checkRuntimePermissionCondition() && apiId.intValue() == UDM.COMPONENT_ID.CALENDAR.getId().intValue()) {
                            ClinkUtils.requestPermissions(this.context, ClinkUtils.getNeedPermission(UDM.COMPONENT_ID.CALENDAR));
                        }

                        if (ClinkUtils.checkRuntimePermissionCondition() && !ClinkUtils.requestPermissions(this.context, ClinkUtils.getNeedPermission(UDM.COMPONENT_ID.getEnumById(apiId)))) {
                            context.setResultCode(UDM.RESULT_CODE.ERROR_PERMISSION_DENIED.getId());
                            eventNotifier.sendError(context);
                            eventNotifier.sendComplete(context);
                            continue;
                        }

                        // The context is put in the map before getBackupItems so that listener
                        // callbacks for this id can find it; an existing entry for the same id is
                        // replaced. An unknown id is only logged and sends no events.
                        IBaseComponent component = ComponentFactory.newInstant(this.context, UDM.COMPONENT_ID.getEnumById(apiId));
                        if(component != null) {
                            context.setComponent(component);
                            apiProcessMap.put(apiId,  context);

                            // MMS is given the backup directory with a trailing separator.
                            if (component instanceof MmsImpl) {
                                ((MmsImpl) component).setBackupPath(ClinkPreferences.getInstance(this.context).getBackupDirectory() + File.separatorChar);
                            }

                            component.getBackupItems(progressListener);
                        } else {
                            MLog.e("BackupExecutor Unknown API:" + apiId);
                        }

                        // If the thread was interrupted, this sleep throws, and the catch below
                        // ends the loop, skipping the remaining APIs.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        MLog.e(e);
                        break;
                    } catch (SecurityException e) {
                        MLog.e(e);
                        ApiProcessContext context = new ApiProcessContext(apiId, ClinkAPIConst.PROGRESS_TYPE.BACKUP, backupValues);
                        context.setResultCode(UDM.RESULT_CODE.ERROR_PERMISSION_DENIED.getId());
                        context.setResultMessage(StringUtil.getStacktrace(e));
                        eventNotifier.sendError(context);
                        eventNotifier.sendComplete(context);
                    } catch (Exception e) {
                        MLog.e(e);
                        ApiProcessContext context = new ApiProcessContext(apiId, ClinkAPIConst.PROGRESS_TYPE.BACKUP, backupValues);
                        // An IOException maps to a write failure; anything else maps to a system
                        // error.
                        if (e instanceof IOException) {
                            context.setResultCode(UDM.RESULT_CODE.ERROR_WRITE_DATA_FAILED.getId());
                        } else {
                            context.setResultCode(UDM.RESULT_CODE.ERROR_SYSTEM.getId());
                        }
                        context.setResultMessage(StringUtil.getStacktrace(e));
                        eventNotifier.sendError(context);
                        eventNotifier.sendComplete(context);
                    }
                }
            }
        }

        // termination flag
        eventNotifier.sendStopped(backupValues);
    }
}
