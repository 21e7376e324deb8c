/*
 * Trash screen built on FileListFragment: it lists trashed files through three loaders, restores
 * or deletes selected entries, and reads and changes the account's auto-deletion cycle. Each
 * server call runs as a ResultTask registered in the fragment's TaskRegistry group, with
 * doInBackground calling the cloud API and onSuccess or onErrorCode updating the UI. A blocking
 * dialog is shown at the start of each flow. The restore and cycle flows share a
 * CancellationSignal with that dialog, so their callbacks return early once it is cancelled. The
 * auto-delete flow runs from the action bar button to emptyTrash, then the choice dialog, an
 * optional confirmation and startActionTask.
 */
package app.trash.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.ListLoadMoreFooterView;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.lib.stat.StatManager;

import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import app.cloud.files.CloudEntry;
import app.cloud.files.api.AutoDeletionCycle;
import app.cloud.files.api.CloudFileApiClient;
import app.cloud.files.api.TrashResults;
import app.api.request.OperationResult;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.cloud.serverscan.ServerScanScheduler;
import app.util.ResultTask;
import app.base.activity.SelectableItem;
import app.base.activity.SelectionMode;
import app.base.activity.ToolbarBaseActivity;
import app.club.ui.holder.RowViewHolder;
import app.cloud.filelist.footer.FooterPresenter;
import app.browse.main.FileListFragment;
import app.cloud.selection.menu.SelectionMenuBase;
import app.cloud.filelist.callback.FileOperator;
import app.cloud.filelist.callback.TrashDeleter;
import app.selectmode.SelectModeBase;
import app.trash.row.TrashAutoDeleteGridHolder;
import app.trash.row.TrashAutoDeleteHolder;
import app.recycler.decor.ListDividerDecoration;
import app.ui.dialog.CloudDialog;
import app.ui.dialog.ContextMenuDialog;
import app.ui.dialog.OptionBottomSheet;
import app.toast.CloudToast;

import java.util.ArrayList;
import java.util.List;

import androidx.core.os.CancellationSignal;
import app.common.CollectionUtil;

public class TrashFragment extends FileListFragment {
    /**
     * Set in createFileActionHelper and dereferenced in restoreItems' onSuccess, so
     * createFileActionHelper must have run before any restore completes.
     */
    public TrashDeleter fileAdapter;

    /**
     * Fetches the current auto-deletion cycle for the disk id in the background. On success with a
     * non-null payload it opens showAutoDeleteDialog with that cycle; a null payload ends with no
     * dialog.
     */
    public final void emptyTrash() {
        final CancelableTask<Void, Void, TrashResults.PayloadResult> taskCallback = new ResultTask<TrashResults.PayloadResult>() {
            @Override
            public void onSuccess(TrashResults.PayloadResult payloadResult) {
                unregisterFromActivity();
                if(payloadResult.payload != null) {
                    showAutoDeleteDialog(payloadResult.payload);
                }
            }

            @Override
            public void onErrorCode(int code) {
                unregisterFromActivity();
                CloudToast.showErrorCode(code, null);
            }

            @Override
            public TrashResults.PayloadResult doInBackground(Void[] params) {
                // The disk id comes from the preference manager; startActionTask sends the same id
                // to setCycle.
                return ((CloudFileApiClient) ((CloudFolderManagerImpl) folderRepository).cloudApi).fetchCycle(((CloudPreferenceManager) preferenceManager).getDiskId());
            }
        };
        taskCallback.stopAndReturn();

        // Cancelling here calls cancel(true) on the task itself rather than setting a shared
        // signal, which is why these callbacks have no isCanceled check.
        showBlockingDialog(true, new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                taskCallback.cancel(true);
            }
        });

        TaskRegistry.getOrCreateGroup(this).addTask(taskCallback);
    }

    @Override
    public SelectionMenuBase createFileOperator() {
        // Selection-mode menu: state 23 restores the selection, and option flags go either to a
        // per-file sheet or to a generic bottom sheet.
        return new SelectModeBase(((ToolbarBaseActivity) getActivity()), getStatName()) {
            @Override
            public void animateTo(int state) {
                switch (state) {
                    case 23:
                        // getSelectedItems is read here, before setSelectionMode below leaves
                        // selection mode, so the restore receives the list while it still holds
                        // the selection; the restore itself then continues asynchronously.
                        restoreFiles(getSelectedItems());
                        break;
                }
                refreshActionBar();
                setSelectionMode(SelectionMode.NORMAL);
            }

            @Override
            public void setVisibleItems(int[] flags) {
                // Exactly one selected file gets its own option sheet. Zero or several selected
                // items fall through to the bottom sheet built from the same flags.
                FileData file = selectedItems.size() == 1 ? selectedItems.iterator().next() : null;

                if(file != null) {
                    showFileOptions(file, flags);
                } else {
                    OptionBottomSheet.Builder builder = new OptionBottomSheet.Builder(host);
                    builder.addItems(flags);
                    // The chosen option comes back through onDialogItemSelected.
                    attachActionTask(builder);
                }
            }

        };
    }

    @Override
    public RefreshTask createRefreshTask() {
        return new TrashListLoader(this);
    }

    @Override
    public LoadMoreTask createLoadMoreTask() {
        return new TrashPairLoader(this);
    }

    @Override
    public FileOperator createFileActionHelper() {
        // The operator is kept in fileAdapter as well as returned, because restoreItems needs its
        // collectFilesToDelete.
        fileAdapter = new TrashDeleter(this, folderId, this);
        return fileAdapter;
    }

    @Override
    public boolean isSelectable(SelectableItem<FileData> item) {
        // Selectability mirrors the item's current selected flag.
        return item.selected;
    }

    @Override
    public String getTitle() {
        return getString(R.string.common_trash);
    }

    @Override
    public void onFooterInflated(View footerView) {
        // Top padding grows by the action bar's fake status bar height, which moves the error
        // content down by that much; the step is skipped when the layout has no empty_root.
        final View emptyRoot = footerView.findViewById(R.id.empty_root);
        if(emptyRoot != null) {
            int paddingLeft = emptyRoot.getPaddingLeft();
            int paddingTop = emptyRoot.getPaddingTop();
            int paddingRight = emptyRoot.getPaddingRight();
            int paddingBottom = emptyRoot.getPaddingBottom();

            emptyRoot.setPadding(paddingLeft, paddingTop + getActionBarView().getFakeStatusBarHeight(), paddingRight, paddingBottom);
        }

        // Unlike empty_root, the icon and title are not null-checked, so the footer layout must
        // contain both ids.
        ImageView errorIcon = (ImageView)footerView.findViewById(R.id.iv_file_error_icon);
        errorIcon.setImageResource(R.drawable.empty_error);

        TextView desc = (TextView)footerView.findViewById(R.id.tv_view_file_error_title);
        desc.setText(R.string.common_list_fail_desc);
    }

    /**
     * Restore flow: first ask the server about the selected entries, then either restore directly
     * or ask about clashes first. No request is made when CollectionUtil.isEmpty holds for the
     * list.
     */
    public final void restoreFiles(final ArrayList<FileData> list) {
        if(CollectionUtil.isEmpty(list)) {
            return;
        }

        // One object shared by every step of this restore, including restoreItems and the
        // duplicate dialog. Cancelling calls taskCallback.cancel(), and every later callback
        // returns without touching the UI while taskCallback.isCanceled() holds.
        final CancellationSignal taskCallback = new CancellationSignal();
        // Cancelling this dialog only marks the signal. The queued request keeps running, and its
        // callbacks, like those of the follow-up restore, then return early.
        showBlockingDialog(false, new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                taskCallback.cancel();
            }
        });

        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        CancelableTask<Void, Void, TrashResults.EntryListResult> task = new ResultTask<TrashResults.EntryListResult>() {
            @Override
            public TrashResults.EntryListResult doInBackground(Void[] params) {
                // Runs off the UI thread; whether the reply holds entries decides between
                // restoreItems and showDuplicateDialog below.
                return ((CloudFileApiClient) ((CloudFolderManagerImpl) folderRepository).cloudApi).fetchFileDetails(list);
            }

            @Override
            public void onErrorCode(int code) {
                if(taskCallback.isCanceled()) {
                    return;
                }
                unregisterFromActivity();
                CloudToast.showErrorCode(code, null);
            }

            @Override
            public void onSuccess(TrashResults.EntryListResult entryListResult) {
                if(taskCallback.isCanceled()) {
                    return;
                }

                // When CollectionUtil.isEmpty holds for the returned entries, restore without
                // force. Otherwise the entries go to the duplicate dialog, whose confirm restores
                // with force.
                if(CollectionUtil.isEmpty(entryListResult.entries)) {
                    // Only this branch leaves selection mode here. The same signal is handed on,
                    // so one cancel still stops the follow-up restore.
                    setSelectionMode(SelectionMode.NORMAL);
                    restoreItems(list, false, taskCallback);
                    return;
                }

                // The full selection is passed as well, since confirming the dialog restores the
                // original list, not just the clashing entries.
                showDuplicateDialog(entryListResult.entries, list, taskCallback);
            }

        };
        task.stopAndReturn();
        taskGroup.addTask(task);
    }

    @Override
    public void onDialogItemSelected(int itemId) {
        // Option 20 deletes the selected items through fileActions, leaves selection mode and sets
        // RESULT_OK on the host activity; any other id does nothing.
        switch(itemId) {
            case 20:
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "selectmode.empty", "tap");
                ArrayList<FileData> list = getSelectedItems();
                fileActions.deleteFiles(list);
                refreshActionBar();
                setSelectionMode(SelectionMode.NORMAL);
                getActivity().setResult(Activity.RESULT_OK);
                break;
        }
    }

    @Override
    public boolean isRootFolder() {
        return true;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.view_file_empty;
    }

    @Override
    public void onHeaderInflated(View headerView) {
        // Same padding shift as onFooterInflated. Here the empty-trash icon is made visible and
        // given the empty-trash text.
        final View emptyRoot = headerView.findViewById(R.id.empty_root);
        if(emptyRoot != null) {
            int paddingLeft = emptyRoot.getPaddingLeft();
            int paddingTop = emptyRoot.getPaddingTop();
            int paddingRight = emptyRoot.getPaddingRight();
            int paddingBottom = emptyRoot.getPaddingBottom();

            emptyRoot.setPadding(paddingLeft, paddingTop + getActionBarView().getFakeStatusBarHeight(), paddingRight, paddingBottom);
        }

        ImageView emptyIcon = (ImageView)headerView.findViewById(R.id.iv_file_empty_icon);
        emptyIcon.setImageResource(R.drawable.empty_trash);
        emptyIcon.setVisibility(View.VISIBLE);

        TextView desc = (TextView)headerView.findViewById(R.id.tv_view_file_empty_title);
        desc.setText(R.string.trash_empty_desc_and);
    }

    /**
     * Picks a title and message from the kinds of clashing entries, then shows a duplicate dialog
     * listing them. Only its confirm button continues, calling restoreItems with force set to
     * true.
     */
    public final void showDuplicateDialog(List<CloudEntry> errorList, final List<FileData> fileList, final CancellationSignal taskCallback) {
        boolean hasFolderNameError = false;
        boolean hasFileNameError = false;

        // Scans only until both a folder and a file clash have been seen; for example, [file,
        // folder, file] stops after the second entry.
        for(CloudEntry result : errorList) {
            if(!hasFolderNameError && !result.isFile) {
                hasFolderNameError = true;
            }

            if(!hasFileNameError && result.isFile) {
                hasFileNameError = true;
            }

            if(hasFileNameError && hasFolderNameError) {
                break;
            }
        }

        int titleId;
        int msgId;
        // Folder plus file clashes get the merge-and-overwrite text and folders alone the merge
        // text. Anything else, meaning files only or an empty list, gets the overwrite text.
        if(hasFolderNameError) {
            if(hasFileNameError) {
                titleId = R.string.restore_folder_duplication_question;
                msgId = R.string.restore_forler_merge_file_overwrite_desc;
            } else {
                titleId = R.string.restore_duplicate_folder_name_desc;
                msgId = R.string.restore_merge_folder_question;
            }
        } else {
            titleId = R.string.restore_duplicate_file_name_question;
            msgId = R.string.restore_overwrite_file_desc;
        }

        Pair<String,String> msgPair = new Pair<String,String>(getString(titleId), getString(msgId));

        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        // The second listener is null, so the confirm click is the only path that restores. The
        // progress callback calls unregisterFromActivity when it reports itemId 0.
        CancelableDialog dialog = CloudDialog.buildDuplicateDialog(getContext(), msgPair.first, msgPair.second, errorList, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                restoreItems(fileList, true, taskCallback);
            }
        }, null, new ProgressCallback() {
            @Override
            public void onProgress(int itemId) {
                if(itemId == 0) {
                    unregisterFromActivity();
                }
            }
        });
        // The dialog joins the fragment's task group before it is shown.
        taskGroup.addTask(dialog);
        dialog.showDialog();
    }

    /**
     * Restores list on the server with the given force flag, which is false when no clashes were
     * found and true after the duplicate dialog is confirmed. It then stores successes locally,
     * trims the shown list and picks a summary toast.
     */
    public final void restoreItems(final List<FileData> list, final boolean force, final CancellationSignal taskCallback) {
        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        CancelableTask<Void, Void, TrashResults.ItemsPairResult> task = new ResultTask<TrashResults.ItemsPairResult>() {
            @Override
            public TrashResults.ItemsPairResult doInBackground(Void[] params) {
                CloudFolderManagerImpl folderManager = (CloudFolderManagerImpl) folderRepository;
                TrashResults.ItemsPairResult result = ((CloudFileApiClient) folderManager.cloudApi).fetchItemsWithFlag(list, force);
                // On success, store the restored files locally and notify the scan scheduler
                if(result.result.code == 0) {
                    folderManager.fileDao.insertFileList(result.successes);
                }
                if(result.result.code == 0) {
                    ((ServerScanScheduler) folderManager.serverScanTrigger).requestScan("recycler/Restore");
                }
                return result;
            }

            @Override
            public void onErrorCode(int code) {
                if(taskCallback.isCanceled()) {
                    return;
                }
                unregisterFromActivity();
                CloudToast.showErrorCode(code, null);
            }

            @Override
            public void onSuccess(TrashResults.ItemsPairResult succToFail) {
                if(taskCallback.isCanceled()) {
                    return;
                }

                unregisterFromActivity();
                // Asks the operator which rows to drop, using both the successes and the failed
                // items. When any are found they are removed, and then onError and onEmpty run.
                ArrayList<FileData> overwriteFileList = fileAdapter.collectFilesToDelete(succToFail.successes, succToFail.items);
                if(!CollectionUtil.isEmpty(overwriteFileList)) {
                    removeFiles(overwriteFileList);
                    TrashFragment.this.onError();
                    TrashFragment.this.onEmpty();
                }

                // Toast choice, for example: 0 successes and 1 failure shows that failure's count
                // as an error code; 0 successes and 2 failures shows the generic failure text; 3
                // successes and 1 failure formats 3 into the partial message; no failures sets
                // RESULT_OK and formats the success count.
                if(!CollectionUtil.isEmpty(succToFail.items)) {
                    if(CollectionUtil.isEmpty(succToFail.successes) && CollectionUtil.size(succToFail.items) == 1) {
                        CloudToast.showErrorCode(succToFail.items.get(0).count, null);
                    } else {
                        if(CollectionUtil.isEmpty(succToFail.successes)) {
                            CloudToast.showResource(R.string.restore_fail_desc, Toast.LENGTH_SHORT);
                        } else {
                            CloudToast.showToast(String.format(getString(R.string.restore_complete_fail_except_format_and), succToFail.successes.size()), Toast.LENGTH_SHORT);
                        }
                    }
                }else {
                    getActivity().setResult(Activity.RESULT_OK);
                    CloudToast.showToast(String.format(getString(R.string.restore_complete_format_and), succToFail.successes.size()), Toast.LENGTH_SHORT);
                }
            }

        };
        task.stopAndReturn();

        taskGroup.addTask(task);
    }

    /**
     * Sends the chosen cycle through setCycle. On success, NEVER is applied locally by zeroing
     * remainAutoDeletionDay on every row that has data and then resetting selection. Any other
     * cycle resets paging and calls onRowsUpdated.
     */
    public final void startActionTask(final AutoDeletionCycle cycle) {
        final CancellationSignal taskCallback = new CancellationSignal();
        showBlockingDialog(false, new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                taskCallback.cancel();
            }
        });

        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        CancelableTask<Void, Void, OperationResult> task = new ResultTask<OperationResult>() {
            @Override
            public OperationResult doInBackground(Void[] params) {
                return ((CloudFileApiClient) ((CloudFolderManagerImpl) folderRepository).cloudApi).setCycle(((CloudPreferenceManager) preferenceManager).getDiskId(), cycle);
            }

            @Override
            public void onErrorCode(int code) {
                if(taskCallback.isCanceled()) {
                    return;
                }
                unregisterFromActivity();
                CloudToast.showErrorCode(code, null);
            }

            @Override
            public void onSuccess(OperationResult operationResult) {
                if(taskCallback.isCanceled()) {
                    return;
                }

                unregisterFromActivity();
                if(cycle == AutoDeletionCycle.NEVER) {
                    for(SelectableItem<FileData> row :getRows()) {
                        if(row.data != null) {
                            row.data.remainAutoDeletionDay = 0;
                        }
                    }
                    resetSelection();
                } else {
                    resetPaging();
                    onRowsUpdated();
                }
            }

        };
        task.stopAndReturn();
        taskGroup.addTask(task);
    }

    /**
     * For example, AFTER_30_DAYS to AFTER_10_DAYS asks first, AFTER_10_DAYS to AFTER_30_DAYS goes
     * straight to startActionTask, and any change from NEVER or NONE asks first.
     */
    public final void confirmAutoDeleteSchedule(final AutoDeletionCycle oldCycle, final AutoDeletionCycle newCycle) {
        // Ask first when auto-deletion is being turned on or shortened from 30 to 10 days
        boolean needsConfirm = (oldCycle == AutoDeletionCycle.NEVER || oldCycle == AutoDeletionCycle.NONE
                || (oldCycle != AutoDeletionCycle.AFTER_10_DAYS && oldCycle == AutoDeletionCycle.AFTER_30_DAYS && newCycle == AutoDeletionCycle.AFTER_10_DAYS));
        if(!needsConfirm) {
            startActionTask(newCycle);
            return;
        }

        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        // The message formats newCycle.days into its text. Only the yes button continues; no has a
        // null listener.
        CancelableDialog dialog = CloudDialog.showTwoChoiceDialog(getContext(), getString(R.string.trash_auto_delete_schedule_question), String.format(getString(R.string.trash_auto_delete_day_after_format_and), newCycle.days),
                getString(R.string.common_yes), getString(R.string.common_no), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        startActionTask(newCycle);
                    }
                }, null);

        taskGroup.addTask(dialog);
        dialog.showDialog();
    }

    /**
     * Shows the three cycle choices in the order 30 days, 10 days, off, with the current cycle
     * checked. Indexes 0 and 1 go through confirmAutoDeleteSchedule with the current cycle as the
     * old one, while index 2 calls startActionTask directly without confirmation. The dialog is
     * dismissed after any pick.
     */
    public final void showAutoDeleteDialog(final AutoDeletionCycle cycle) {
        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        ContextMenuDialog.Builder builder = new ContextMenuDialog.Builder(getContext(), 2);
        builder.setTitle(getString(R.string.trash_auto_delete_on));
        builder.addItem(getString(R.string.trash_auto_delete_30day), false, (cycle == AutoDeletionCycle.AFTER_30_DAYS));
        builder.addItem(getString(R.string.trash_auto_delete_10day), false, (cycle == AutoDeletionCycle.AFTER_10_DAYS));
        builder.addItem(getString(R.string.trash_auto_delete_off), false, (cycle == AutoDeletionCycle.NEVER));
        builder.hideButtonBar();
        builder.multiChoiceListener = new android.content.DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which, boolean isChecked) {
                switch(which) {
                    case 0:
                        confirmAutoDeleteSchedule(cycle, AutoDeletionCycle.AFTER_30_DAYS);
                        break;
                    case 1:
                        confirmAutoDeleteSchedule(cycle, AutoDeletionCycle.AFTER_10_DAYS);
                        break;
                    case 2:
                        startActionTask(AutoDeletionCycle.NEVER);
                        break;
                }
                dialog.dismiss();
            }
        };

        CancelableDialog dialog = builder.create();
        taskGroup.addTask(dialog);
        dialog.showDialog();
    }

    @Override
    public RowViewHolder createRowViewHolder(View itemView, int viewType) {
        switch(viewType) {
            case 0:
                return new TrashAutoDeleteGridHolder(itemView, false);
            case 1:
                return new TrashAutoDeleteHolder(itemView, false);
            case 3:
                return new FooterPresenter((ListLoadMoreFooterView)itemView);
            default:
                return null;
        }
    }

    @Override
    public void bindRow(RowViewHolder viewHolder, SelectableItem<FileData> item) {
        // Row holders receive the selection mode before setRow (they read their day and date
        // formats from the resources). The footer type defers to the superclass, and setRow runs
        // for every type.
        switch(getRowType(item)) {
            case 0:
                TrashAutoDeleteGridHolder gridHolder = (TrashAutoDeleteGridHolder)viewHolder;
                gridHolder.setMode(selectionMode, false);
                break;
            case 1:
                TrashAutoDeleteHolder holder = (TrashAutoDeleteHolder)viewHolder;
                holder.setMode(selectionMode, false);
                break;
            case 3:
                super.bindRow(viewHolder, item);
                break;
        }

        // Listeners are attached for every row type, footer included, before setRow.
        setRowListeners(viewHolder);
        viewHolder.setRow(item);
    }

    @Override
    public boolean isHeaderEnabled() {
        return false;
    }

    @Override
    public boolean isFloatingEnabled() {
        return false;
    }

    @Override
    public void setupItemDecoration(RecyclerView.ItemDecoration decoration) {
        if(decoration instanceof ListDividerDecoration) {
            ((ListDividerDecoration)decoration).setSkippedPositions(new int[]{-2, -1});
        }
    }

    @Override
    public boolean isListHeaderEnabled() {
        return true;
    }

    @Override
    public boolean isViewModeEnabled() {
        return false;
    }

    @Override
    public void configureActionBar(TActionBar actionBar) {
        actionBar.clearButtons();
        // This is the only action bar button, since clearButtons runs first; it logs a tap event
        // and then starts the auto-deletion flow through emptyTrash.
        actionBar.addImageButton(R.drawable.appbar_btn_auto_delete_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "gnb.autodelete", "tap");
                emptyTrash();
            }
        });
    }

    @Override
    public boolean isFloatingButtonVisible() {
        return false;
    }

    @Override
    public FileLoadTask createLoadTask(int taskType, long directoryId) {
        // taskType is passed as both the task type and the page type, so the footer is added only
        // for loads whose taskType is 0.
        return new TrashPageLoader(this, taskType, taskType);
    }

    @Override
    public int getPageSize() {
        return 0;
    }
}
