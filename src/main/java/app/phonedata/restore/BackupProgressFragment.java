/*
 * Shows the progress of a phone-data backup as one row per selected item and drives the whole run.
 * newInstance packs a display name and the item list into arguments, and onCreate wraps each item
 * in a PhoneDataItem. onViewCreated builds the header, cancel button and notification, then stops
 * the upload service and starts a BackupTask with a TaskCallback. The callback finds rows by item
 * type and updates their state. After per-item error messages and removal events, checkAllDone
 * opens one of three result dialogs once every row is COMPLETE or FAILURE. Cancelling by button or
 * back key goes through a stop-confirmation dialog while isSmsSyncing() is true.
 */
package app.phonedata.restore;

import androidx.core.content.ContextCompat;
import app.common.CollectionUtil;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.apps.TransferError;
import app.phonedata.list.holder.RestoreItemHolder;
import app.backup.phone.PhoneDataItem;
import app.ui.base.list.BaseFragment;
import app.ui.base.list.RecyclerListFragment;
import app.recycler.decor.ListDividerDecoration;
import app.ui.dialog.CloudDialog;
import app.backup.module.BackupTask;
import app.backup.module.ModuleEvents;
import app.backup.module.PhoneDataManager;
import app.backup.module.SyncScheduler;
import app.cloud.core.main.backup.module.callback.CallbackListener;
import app.cache.di.CloudNotificationManager;
import app.di.activities.AppComponent;
import e.a.a.b.a.support.DebouncedClickListener;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.PhoneData;
import com.skt.prod.lib.stat.StatManager;

import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------
// 전화기 백업 진행 목록
//------------------------------------------------------------
public class BackupProgressFragment extends RecyclerListFragment implements BaseFragment.BackHandler
{
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_DISPLAY_NAME    = "arg_display_name";
    private static final String ARG_ITEM_LIST       = "arg_item_list";
    //------------------------------------------------------------
    // field
    //------------------------------------------------------------
    public String displayName;
    /**
     * Items as passed in, or null when no arguments were set. showBackupResultDialog compares its
     * size with the failure count to tell partial failure from total failure.
     */
    public ArrayList<PhoneData.Item> itemList;
    /**
     * One PhoneDataItem per itemList entry, in the same order. It is handed to setRows as the row
     * list and scanned by checkAllDone and by the stop and finish handlers for COMPLETE items.
     */
    public ArrayList<PhoneDataItem> progressItems = new ArrayList<>();

    public CloudNotificationManager backupNotifier;
    public ModuleEvents backupManager;
    /**
     * Holds the stop-confirmation dialog so a result dialog can dismiss it before showing. It is
     * null until that dialog is first built, and again after showBackupResultDialog dismisses it.
     */
    public CloudDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Both dependencies come from the application component. Later code casts backupManager to
        // PhoneDataManager, so the provider must supply that type.
        AppComponent component = ((AppComponent) CloudApplication.getInstance().getPreferences());
        backupNotifier = component.notificationManagerProvider.get();
        backupManager = component.backupManagerProvider.get();

        // 넘겨 받은 데이터 설정
        Bundle args = getArguments();
        // Without arguments, displayName and itemList stay null and no rows are created.
        if (args != null) {
            displayName = args.getString(ARG_DISPLAY_NAME);
            itemList    = args.getParcelableArrayList(ARG_ITEM_LIST);

            for (PhoneData.Item item : itemList) {
                progressItems.add(new PhoneDataItem(item));
            }
        }

        useHeader = true;
    }

    @Override
    public int getHeaderLayoutRes() {
        return 0;
    }

    @Override
    public int getFooterLayoutRes() {
        return 0;
    }

    /**
     * All rows share one layout and one holder type; getRowType always returns 0, so viewType is
     * ignored here and in createRowViewHolder.
     */
    @Override public int getLayoutRes(int viewType) {
        return R.layout.view_phonedata_backup_restore_list_item;
    }

    //------------------------------------------------------------
    // RecyclerListFragment method overriding
    //------------------------------------------------------------
    @Override
    public int getRowType(Object item) { return 0; }

    @Override
    public String getStatName() {
        return "phonedata.backup.progress";
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(requireContext());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindRow(RecyclerView.ViewHolder holder, Object item) {
        final PhoneDataItem payloadItem = (PhoneDataItem) item;
        final RestoreItemHolder vh = (RestoreItemHolder) holder;
        vh.bind(payloadItem);
    }

    @Override
    public void setupRecyclerView(RecyclerView rv) {
        // Bottom padding matches the bottom button height, keeping the last row scrollable above
        // the cancel button inflated into contentFrame.
        rv.addItemDecoration(new ListDividerDecoration(R.drawable.list_divider_gray_2_with_white_bg, 1, new int[]{-1}));
        rv.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.phonedata_bottom_button_height));
    }

    @Override
    public RecyclerView.ViewHolder createRowViewHolder(View inflate, int viewType) {
        return new RestoreItemHolder(inflate);
    }

    /**
     * Only displayName and itemList are passed; everything else is rebuilt in onCreate.
     */
    public static BackupProgressFragment newInstance(final String displayName, final ArrayList<PhoneData.Item> itemList) {
        final Bundle args = new Bundle();
        args.putString(ARG_DISPLAY_NAME, displayName);
        args.putParcelableArrayList(ARG_ITEM_LIST, itemList);

        BackupProgressFragment fragment = new BackupProgressFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentFrame.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray_1));

        LayoutInflater inflater = LayoutInflater.from(requireContext());
        inflater.inflate(R.layout.view_phonedata_backup_restore_list_header, headerContainer);

        // 백업할 파일 이름 표시
        TextView nameTv = view.findViewById(R.id.tv_backup_pet_name);
        nameTv.setText(displayName);

        ImageView iconIv = view.findViewById(R.id.iv_backup_icon);
        iconIv.setImageResource(R.drawable.icon_60_phonedata_backup);

        // The date field of the shared header layout is hidden on this screen.
        view.findViewById(R.id.tv_backup_date).setVisibility(View.GONE);

        TextView messageTv = view.findViewById(R.id.tv_phonedata_backup_restore_list_message);
        messageTv.setText(R.string.phonedata_backup_progress_desc);

        // 취소 버튼 설정
        inflater.inflate(R.layout.view_phonedata_bottom_button, contentFrame);

        TextView cancelBtn = view.findViewById(R.id.bottom_button);
        cancelBtn.setText(R.string.common_cancel);
        cancelBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(getStatName(), "cancel", "tap");
                // Asks for confirmation only while isSmsSyncing() is true; otherwise the click
                // calls finishHostActivity directly.
                if (((PhoneDataManager) backupManager).isSmsSyncing()){
                    BackupProgressFragment.this.showStopConfirmDialog();
                }else{
                    finishHostActivity();
                }
            }
        });

        // Rows are set before the task starts, so callbacks that look rows up through getRows()
        // can find them.
        setRows(progressItems, true);

        // Notification 보여준다.
        CloudNotificationManager notifier = backupNotifier;
        // Posts the in-progress notification with the progress strings. The stop, cancel, complete
        // and dismiss handlers later remove it through cancelPhoneDataNotifications.
        notifier.postNotification("com.skt.prod.cloud.channel.DATA",
                notifier.context.getString(R.string.phonedata_backup_and),
                notifier.context.getString(R.string.phonedata_backup_progress_desc_and),
                notifier.context.getString(R.string.phonedata_backup_progress_and), 15,
                CloudNotificationManager.defaultIcon,
                CollectionUtil.createBackupPendingIntent(notifier.context, 0), false, true, 0);

        // 백업 진행 상태 콜백 등록한다.
        TaskCallback listener = new TaskCallback();
        // The upload service is stopped before the backup module starts. The 1 passed to
        // BackupTask matches the id that showStopConfirmDialog cancels, and the TaskCallback above
        // receives the task's events.
        PhoneDataManager manager = (PhoneDataManager) backupManager;
        manager.stopUploadService();
        SyncScheduler scheduler = manager.syncScheduler;
        scheduler.startModule(new BackupTask(scheduler.clinkApi, scheduler.dataSource, scheduler.restoreApi, ((AppComponent) scheduler.syncSettings).getPreferenceManager(),
                ((AppComponent) CloudApplication.getInstance().getPreferences()).getSettings().getRepository(), 1, itemList,
                listener, scheduler));
    }

    //------------------------------------------------------
    // 진행 상황 콜백
    //------------------------------------------------------
    class TaskCallback implements CallbackListener {
        /**
         * Exposed so listener classes built from this callback, such as BackupFinishListener and
         * StorageUpgradeListener, can reach the fragment.
         */
        final BackupProgressFragment fragment = BackupProgressFragment.this;

        @Override
        public void onFinished() {
            onRefresh();
        }

        @Override
        public void onMessage(Object identifier, int code, String message) {
            // The identifier is the item type as an Integer. In the non-storage branch it is
            // unboxed when passed to findItemByIndex, so a null identifier throws there.
            final Integer itemType = (Integer) identifier;
            // When getActivity() returns null the message is dropped.
            if (getActivity() == null) {
                return;
            }

            // The storage-full code marks no row. It posts the failure notification and opens a
            // dialog wired to StorageUpgradeListener, which opens the upgrade screen, and
            // BackupFinishListener, which closes this one. checkAllDone is not called on this
            // path.
            if (code == 51101) {
                // 스토리지 용량 초과
                backupNotifier.showPhoneDataBackupFailed();

                final TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(BackupProgressFragment.this);

                CancelableDialog dialog = CloudDialog.buildTwoChoiceResDialog(getActivity(),
                    R.string.setting_storage_max_and,
                    R.string.setting_storage_max_desc_and,
                    R.string.common_confirm,
                    R.string.setting_storage_upgrade,
                    null,
                    new StorageUpgradeListener(this),
                    new BackupFinishListener(this));

                group.addTask(dialog);
                dialog.showDialog();

            } else {
                // Any other code fails only the matching row: FAILURE, progress 0, and a
                // TransferError holding the code and message, which the result dialog lists later.
                // checkAllDone runs even when no row matched.
                final PhoneDataItem item = findItemByIndex(getRows(), itemType);
                if (item != null) {
                    item.setItemState(PhoneDataItem.State.FAILURE);
                    item.progress = 0;
                    item.transfer = new TransferError(false, itemType, code, message);
                    resetSelection();
                }
                checkAllDone();
            }
        }

        @Override
        public void onQueued(Object identifier) {
            // unused
        }

        @Override
        public void onRemoved(Object identifier) {
            // A removed item counts as saved: its row becomes COMPLETE at 100, then checkAllDone
            // tests whether it was the last open row.
            final Integer itemType = (Integer) identifier;
            if (getActivity() != null) {
                final PhoneDataItem item = findItemByIndex(getRows(), itemType);
                if (item != null) {
                    item.setItemState(PhoneDataItem.State.COMPLETE);
                    item.progress = 100;
                    resetSelection();
                }
                checkAllDone();
            }
        }

        @Override
        public void onFailed(Object identifier) {
            final Integer itemType = (Integer) identifier;
            if (getActivity() != null) {
                // Moves the row to UPLOAD with progress 0; it neither sets FAILURE nor calls
                // checkAllDone.
                updateItemState(fragment, itemType, PhoneDataItem.State.UPLOAD, 0);
            }
        }

        @Override
        public void onPaused(Object identifier) {
            // unused
        }

        @Override
        public void onResumed(Object identifier) {
            // unused
        }

        @Override
        public void onProgress(Object identifier, int percentage) {
            final Integer itemType = (Integer) identifier;
            if (getActivity() != null) {
                // The percentage is stored as given, so 40 leaves the row in PROGRESS at 40.
                updateItemState(fragment, itemType, PhoneDataItem.State.PROGRESS, percentage);
            }
        }

        @Override
        public void onCompleted(Object identifier) {
            final Integer itemType = (Integer) identifier;
            if (getActivity() != null) {
                // Resets the row to PROGRESS at 0; only onRemoved sets COMPLETE.
                updateItemState(fragment, itemType, PhoneDataItem.State.PROGRESS, 0);
            }
        }

        /**
         * Returns early while any row is neither FAILURE nor COMPLETE. For example, rows COMPLETE,
         * FAILURE, PROGRESS stop at the third row. Rows COMPLETE, FAILURE, COMPLETE collect one
         * TransferError and take the failure branch. An empty progressItems counts as all done
         * with no failures.
         */
        public final void checkAllDone() {
            ArrayList<TransferError> transfers = new ArrayList<TransferError>();
            for(PhoneDataItem item : progressItems){
                if (item.state == PhoneDataItem.State.FAILURE || item.state == PhoneDataItem.State.COMPLETE){
                    if (item.state == PhoneDataItem.State.FAILURE){
                        transfers.add(item.transfer);
                    }
                }else{
                    return;
                }
            }

            // 모두 성공적으로 백업되었을 경우 결과를 보여준다.
            if (transfers.isEmpty()) {
                // Although named showBackupFailNotification, this call is given the completion
                // strings on this path.
                CloudNotificationManager notifier = backupNotifier;
                notifier.showBackupFailNotification(notifier.context.getString(R.string.phonedata_backup_and),
                        notifier.context.getString(R.string.phonedata_backup_complete_desc_and),
                        notifier.context.getString(R.string.phonedata_complete_backup), true);
                showBackupResultDialog(BackupProgressFragment.this, null);
                // 실패한 경우에는 실패한 경우에 대한 결과를 보여준다.
            } else {
                backupNotifier.showPhoneDataBackupFailed();
                showBackupResultDialog(BackupProgressFragment.this, transfers);
            }
        }

    }

    /**
     * Matches on data.itemType, not on list position, and returns the first match. It returns null
     * for an empty list or when no row has that type, and callers then update nothing.
     */
    public final PhoneDataItem findItemByIndex(List<PhoneDataItem> items, int index) {
        if (CollectionUtil.isEmpty(items)) return null;

        for (PhoneDataItem item : items) {
            if (item.data.itemType == index) {
                return item;
            }
        }

        return null;
    }

    /**
     * Used by the progress, failed and completed callbacks. It writes state and progress directly,
     * while onMessage and onRemoved use setItemState. resetSelection is called only when a row
     * matched.
     */
    public static void updateItemState(BackupProgressFragment fragment, int itemType, PhoneDataItem.State state, int percentage) {
        PhoneDataItem item = fragment.findItemByIndex(fragment.getRows(), itemType);
        if (item != null) {
            item.state = state;
            item.progress = percentage;
            fragment.resetSelection();
        }
    }

    public static void showBackupResultDialog(final BackupProgressFragment fragment, ArrayList<TransferError> transfers) {
        // Dismisses a showing stop-confirmation dialog first, clearing its dismiss listener so the
        // dismissal runs none. The reference is then dropped, so a later call skips this step.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.setOnDismissListener(null);
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }

        final TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(fragment);
        // Branches on the failure count against itemList size. With 4 items, null or 0 failures
        // gives the success dialog, 1 to 3 failures the partial dialog, and 4 the all-failed
        // dialog, which offers no multimedia backup.
        if (CollectionUtil.isEmpty(transfers)) {
            // 백업 완료시 멀티미디어 데이터를 백업할지 물어본다.
            CancelableDialog dialog = CloudDialog.buildTwoChoiceResDialog(fragment.requireContext(),
                R.string.phonedata_complete_backup,
                R.string.phonedata_backup_complete_part_desc,
                R.string.common_yes,
                R.string.common_no,
                new MultimediaBackupListener(fragment),
                null,
                new BackupCancelListener(fragment));
            group.addTask(dialog);
            dialog.showDialog();
        } else if (fragment.itemList.size() != transfers.size()) {
            // 일부만 실패한 경우 멀티미디어 데이터에 대한 백업 여부 물어본다.
            CancelableDialog dialog = FailureDetailDialog.build(fragment.requireContext(),
                fragment.getString(R.string.phonedata_backup_complete_part),
                fragment.getString(R.string.phonedata_backup_fail_part_desc_and),
                TransferError.describeAll(transfers),
                fragment.getString(R.string.phonedata_backup_add_media_question_and),
                null,
                R.string.common_yes,
                R.string.common_no,
                new MultimediaBackupRetryListener(fragment),
                null,
                new BackupCompleteListener(fragment),
                null);
            group.addTask(dialog);
            dialog.showDialog();
        } else {
            // 하나도 백업되지 않았을 경우에는 실패되는 경우에 대한 다이얼로그를 보여준다.
            CancelableDialog dialog = FailureDetailDialog.build(fragment.getActivity(),
                fragment.getString(R.string.phonedata_fail_backup),
                fragment.getString(R.string.phonedata_backup_fail_part_desc_and),
                TransferError.describeAll(transfers),
                null,
                null,
                new BackupDismissListener(fragment),
                null);
            group.addTask(dialog);
            dialog.showDialog();
        }
    }

    /**
     * Builds and shows the stop dialog and keeps it in progressDialog. On confirm it cancels
     * module 1, the id started in onViewCreated, and clears notifications. It then exits with
     * RESULT_OK if any row is COMPLETE, otherwise through finishHostActivity.
     */
    public final void showStopConfirmDialog() {
        progressDialog = CloudDialog.buildTwoChoiceResDialog(requireContext(), R.string.phonedata_backup_stop_question, R.string.phonedata_backup_stop_desc, R.string.common_yes, R.string.common_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                isHandledByActivity();

                ((PhoneDataManager) backupManager).syncScheduler.cancelModule(1);
                backupNotifier.cancelPhoneDataNotifications();

                boolean hasSaved = false;

                for (PhoneDataItem item : progressItems) {
                    if (item.state == PhoneDataItem.State.COMPLETE) {
                        hasSaved = true;
                        break;
                    }
                }

                if (hasSaved) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.setResult(activity.RESULT_OK, null);
                        activity.finish();
                    }
                } else {
                    finishHostActivity();
                }

            }
        }, null, null);

        progressDialog.show();
    }

    @Override public BaseFragment.BackHandler getHeaderInfo() {
        return this;
    }

    /**
     * Consumes back only while isSmsSyncing() is true, showing the stop dialog; returning false
     * leaves back to the default handling.
     */
    @Override public boolean handleBack() {
        if (((PhoneDataManager) backupManager).isSmsSyncing()) {
            showStopConfirmDialog();
            return true;
        }
        return false;
    }
}
