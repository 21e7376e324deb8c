/*
 * Shows the progress of restoring backed-up phone data items and reports the outcome in dialogs.
 * onCreate reads the arguments and sorts each item into visibleRows, unsupportedRows and
 * restorableItems. onViewCreated builds the list, then either shows the result at once when
 * nothing is restorable or queues a RestoreQueueTask and starts the foreground restore service.
 * RestoreProgressListener updates the matching row on each callback and, once no visible row is
 * still pending, runs checkAllFinished, which notifies and opens the result dialog, going first
 * through the SMS reset dialog when needed. Cancelling goes through showStopDialog, and
 * cancelRequested then makes showResultDialog just close the host activity.
 */
package app.phonedata.restore;

import app.common.CollectionUtil;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.apps.TransferError;
import app.backup.module.BaseModule;
import app.backup.module.ModuleEvents;
import app.backup.module.PhoneDataManager;
import app.backup.module.RestoreQueueTask;
import app.backup.module.SyncScheduler;
import app.cloud.core.main.backup.module.callback.CallbackListener;
import app.backup.phone.PhoneDataItem;
import app.cache.di.CloudNotificationManager;
import app.cache.di.ServiceComponent;
import app.base.AppContext;
import app.di.activities.AppComponent;
import shared.util.text.builder.FloatMath;
import app.phonedata.list.holder.RestoreItemHolder;
import app.recycler.decor.ListDividerDecoration;
import app.startup.BaseCloudApplication;
import e.a.a.b.a.support.BroadcastManager;
import e.a.a.b.a.support.DebouncedClickListener;
import app.ui.base.list.BaseFragment;
import app.ui.base.list.RecyclerListFragment;
import app.ui.dialog.CloudDialog;
import app.util.Utilities;
import app.util2.DateTimeUtils;
import app.util2.Logger;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.phone.AppRestoreActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.PhoneData;
import com.skt.prod.cloud.service.PhoneDataRestoreService;
import com.skt.prod.lib.stat.StatManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows are plain Objects because the list mixes PhoneDataItem rows with a single HeaderItem
 * separator; getRowType maps them to view types 0 and 1.
 */
public class PhoneDataRestoreFragment extends RecyclerListFragment<Object, RecyclerView.ViewHolder> implements BaseFragment.BackHandler {

    /**
     * Marker row placed between the visible rows and the unsupported rows; it is bound as view
     * type 1 and shows the unsupported-device message.
     */
    public static class HeaderItem {
    }

    /**
     * Receives restore callbacks whose data argument is the item type as an Integer, finds the row
     * with that type and updates its state and progress before refreshing the list.
     */
    public class RestoreProgressListener implements CallbackListener {

        @Override
        public void onCompleted( Object data) {
            int transferType = (Integer)data;
            // Callbacks can arrive after the fragment has left its activity; the update is skipped
            // then.
            if(getActivity() == null) return;
            PhoneDataItem item = findRowByType( getRows(), transferType);
            if(item != null) {
                item.setItemState(PhoneDataItem.State.PROGRESS);
                item.progress = 0;

                // Refreshes the list so the holder rebinds with the new state and progress.
                resetSelection();
            }
        }

        @Override
        public void onProgress( Object data, int percentage) {
            int transferType = (Integer)data;
            if(getActivity() == null) return;
            PhoneDataItem item = findRowByType( getRows(), transferType);
            if(item != null) {
                item.setItemState(PhoneDataItem.State.PROGRESS);
                item.progress = percentage;

                resetSelection();
            }
        }

        @Override
        public void onMessage( Object data, int productCode,  String errorcode) {
            int transferType = (Integer)data;
            if(getActivity() == null) return;
            PhoneDataItem item = findRowByType( getRows(), transferType);
            if(item != null) {
                item.setItemState(PhoneDataItem.State.FAILURE);
                item.progress = 0;
                item.transfer = new TransferError(true, transferType, productCode, errorcode);

                resetSelection();
            }

            // A failure can be the last pending item, so completion is checked after every failure
            // as well as after onRemoved.
            checkAllFinished();
        }

        @Override
        public void onQueued( Object data) {
            int transferType = (Integer)data;
        }

        @Override
        public void onResumed( Object data) {
            int transferType = (Integer)data;
        }

        @Override
        public void onFailed( Object data) {
            int transferType = (Integer)data;
           if(getActivity() == null) return;
           PhoneDataItem item = findRowByType( getRows(), transferType);
           if(item != null) {
               // A failed callback puts the row back to the DOWNLOAD state with zero progress
               // rather than marking it as a failure.
               item.setItemState(PhoneDataItem.State.DOWNLOAD);
               item.progress = 0;

               resetSelection();
           }
        }

        @Override
        public void onPaused ( Object data) {
            int transferType = (Integer)data;
            if(getActivity() == null) return;
            PhoneDataItem item = findRowByType( getRows(), transferType);
            if(item != null) {
                item.setItemState(PhoneDataItem.State.PROGRESS);
                item.progress = 0;

                resetSelection();
            }
        }

        @Override
        public void onRemoved( Object data) {
            int transferType = (Integer)data;
            if(getActivity() == null) return;
            PhoneDataItem item = findRowByType( getRows(), transferType);
            if(item != null) {
                // onRemoved is the callback that marks a row COMPLETE at 100 percent.
                item.setItemState(PhoneDataItem.State.COMPLETE);
                item.progress = 100;

                resetSelection();
            }

            checkAllFinished();
        }

        @Override
        public void onFinished() {
            // Detaches from the activity once the queue reports it has finished.
            unregisterFromActivity();
        }

        /**
         * Returns without doing anything while any visible row is neither FAILURE nor COMPLETE,
         * except rows of item type 13, which are not waited on. Otherwise it collects the
         * TransferError of every failed visible row plus every unsupported row, so for example two
         * failed rows and one unsupported row give three failures.
         */
        public final void checkAllFinished() {
            ArrayList<TransferError> transfers = new ArrayList<>();
            for(PhoneDataItem item : visibleRows) {
                PhoneDataItem.State state = item.state;
                if (item.state == PhoneDataItem.State.FAILURE || item.state == PhoneDataItem.State.COMPLETE || item.data.itemType == 13) {
                    if(item.state == PhoneDataItem.State.FAILURE)
                        transfers.add(item.transfer);
                } else {
                    return;
                }
            }
            for(PhoneDataItem item : unsupportedRows) {
                transfers.add(item.transfer);
            }

            // Closes the stop dialog if the user left it open while the restore finished;
            // progressDialog is cleared so a later cancel creates a new one.
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = null;

            if (transfers.isEmpty()) {
                // backupInfoStore is cast to the notification manager so a notification is posted;
                // only the description string differs between full success and partial failure.
                CloudNotificationManager notifier = (CloudNotificationManager) backupInfoStore;
                notifier.showRestoreMessage(notifier.context.getString(R.string.phonedata_restore_and), notifier.context.getString(R.string.phonedata_restore_complete_desc), notifier.context.getString(R.string.phonedata_restore_complete), true);
            } else {
                CloudNotificationManager notifier = (CloudNotificationManager) backupInfoStore;
                notifier.showRestoreMessage(notifier.context.getString(R.string.phonedata_restore_and), notifier.context.getString(R.string.phonedata_restore_fail_desc_and), notifier.context.getString(R.string.phonedata_restore_complete), true);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // When item type 1 was part of the restore and this app still holds the default
                // SMS role, the user is first asked to hand the role back before seeing the
                // result.
                if (findItemByType(itemList, 1) != null && Utilities.isDefaultSmsApp()) {
                    showResetSmsDialog(transfers);
                } else {
                    showResultDialog(transfers);
                }
            } else {
                showResultDialog(transfers);
            }
        }
    }

    /**
     * Failures kept while the default SMS app change is requested, so the result dialog can be
     * shown from onActivityResult or from the Q+ callback.
     */
    public ArrayList<TransferError> pendingFailures;
    public ArrayList<PhoneData.Item> itemList;
    /**
     * Items handed to RestoreQueueTask; excludes failed, unsupported and app-list items.
     */
    public ArrayList<PhoneData.Item> restorableItems = new ArrayList<PhoneData.Item>();
    /**
     * Rows shown in the main section, including rows that failed before restoring started and the
     * app-list row.
     */
    public ArrayList<PhoneDataItem> visibleRows = new ArrayList<PhoneDataItem>();
    /**
     * Rows for items the device does not support, shown below the HeaderItem and always counted as
     * failures.
     */
    public ArrayList<PhoneDataItem> unsupportedRows = new ArrayList<PhoneDataItem>();

    public String petName;
    public long lastUpdateTime;
    /**
     * App list offered for a separate app restore after data restore; set to null when the user
     * cancels so that offer is no longer made.
     */
    public PhoneData.Item appListItem;
    /**
     * Set by the stop dialog so showResultDialog finishes the activity instead of showing a
     * result.
     */
    public boolean cancelRequested = false;
    public ServiceComponent backupInfoStore;

    public ModuleEvents restoreController;

    /**
     * Holds the stop dialog so checkAllFinished can dismiss it when the restore ends while it is
     * open.
     */
    public CloudDialog progressDialog;

    /**
     * The argument keys written here must match those read back in onCreate.
     */
    public static PhoneDataRestoreFragment newInstance(String petName, long size, long lastUpdateTime, ArrayList<PhoneData.Item> items, PhoneData.Item appList) {
        Bundle args = new Bundle();
        args.putString("arg_petname", petName);
        args.putLong("arg_total_size", size);
        args.putLong("arg_last_update_time", lastUpdateTime);
        args.putParcelableArrayList("arg_item_list", items);
        args.putParcelable("arg_applist_item", appList);

        PhoneDataRestoreFragment fragment = new PhoneDataRestoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ArrayList<Object> models;

        // The list header and the bottom button are inflated into containers provided by
        // RecyclerListFragment.
        contentFrame.setBackgroundColor( ContextCompat.getColor(getContext(), R.color.gray_1));
        LayoutInflater.from(getContext()).inflate( R.layout.view_phonedata_backup_restore_list_header, headerContainer);

        TextView text;

        text = (TextView)view.findViewById(R.id.tv_backup_pet_name);
        text.setText(petName);

        text = (TextView)view.findViewById(R.id.tv_backup_date);
        text.setVisibility( View.VISIBLE);

        text = (TextView)view.findViewById(R.id.tv_phonedata_backup_restore_list_message);
        text.setText( R.string.phonedata_restore_progress_desc);

        text = (TextView)view.findViewById(R.id.tv_backup_date);
        // The backup date is formatted from lastUpdateTime using the pattern string and the Korean
        // locale.
        text.setText( DateTimeUtils.format(new Date(lastUpdateTime), getString( R.string.phonedata_backup_data_date_format_and), Locale.KOREA));

        LayoutInflater.from(getContext()).inflate( R.layout.view_phonedata_bottom_button, contentFrame);

        TextView bottomButton = (TextView)view.findViewById(R.id.bottom_button);
        bottomButton.setText( R.string.common_cancel);
        // The debounced listener avoids opening several stop dialogs from quick repeated taps.
        bottomButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "cancel", "tap");

                // A cancel while MMS is syncing asks for confirmation first; otherwise the screen
                // closes straight away.
                if(((PhoneDataManager)restoreController).isMmsSyncing()) {
                    progressDialog = showStopDialog();
                } else {
                    finishHostActivity();
                }
            }
        });

        models = new ArrayList<Object>();

        models.addAll( visibleRows);

        // The separator and the unsupported rows are added only when at least one unsupported item
        // exists.
        if( !unsupportedRows.isEmpty()) {
            models.add( new HeaderItem());
            models.addAll( unsupportedRows);
        }

        setRows( models, true);

        // 입력항목 전체 권한이 없거나, 대상이 없는 경우 check
        if(CollectionUtil.isEmpty(restorableItems)) {
            // With nothing to restore the result is built from the rows already marked FAILURE in
            // onCreate plus all unsupported rows, and no task or service is started.
            ArrayList<TransferError> transfers = new ArrayList<TransferError>();
            for(PhoneDataItem item : visibleRows) {
                if( item.state == PhoneDataItem.State.FAILURE) {
                    transfers.add( item.transfer);
                }
            }
            for(PhoneDataItem item : unsupportedRows) {
                transfers.add( item.transfer);
            }
            showResultDialog( transfers);
        } else {
            ModuleEvents controller = restoreController;
            ArrayList<PhoneData.Item> items = restorableItems;

            RestoreProgressListener restoreListener = new RestoreProgressListener();

            PhoneDataManager phoneController = (PhoneDataManager) controller;

            // The upload service is stopped before the restore task is queued.
            phoneController.stopUploadService();

            SyncScheduler scheduler = phoneController.syncScheduler;
            // The task takes the scheduler's two APIs, the restorable items and the listener, so
            // progress flows back into RestoreProgressListener.
            BaseModule task = new RestoreQueueTask(scheduler.clinkApi, scheduler.restoreApi, items, restoreListener, scheduler);
            scheduler.startModule(task);

            // The foreground service is started after the task is queued and is stopped again in
            // restoreService and onDestroy.
            PhoneDataRestoreService.Companion.startForegroundService(CloudApplication.getInstance().getApplicationContext());
        }
    }

    public final CloudDialog showStopDialog() {
        CloudDialog dialog = CloudDialog.buildTwoChoiceResDialog(
                getContext(), R.string.phonedata_restore_stop_question, R.string.phonedata_restore_cancel_desc,
                R.string.common_yes, R.string.common_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs when the user confirms the cancel.
                        isHandledByActivity();

                        appListItem = null;

                        // Only a current module of type 2 has execute() called on it here; other
                        // types are left as they are.
                        BaseModule currentItem = ((PhoneDataManager)restoreController).syncScheduler.currentModule;
                        if(currentItem != null) {
                            switch(currentItem.type) {
                                case 2:
                                    currentItem.execute();
                                    break;

                                default:
                                    break;
                            }
                        }
                        // Must be set before any path reaches showResultDialog, which checks it
                        // first and closes the activity.
                        cancelRequested = true;

                        restoreService();

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && findItemByType(itemList, 1) != null && Utilities.isDefaultSmsApp()) {
                            // A null failure list is passed here; showResultDialog returns on
                            // cancelRequested before it reads the list, so the null is never
                            // dereferenced.
                            showResetSmsDialog(null);
                        } else {
                            boolean finished = true;

                            for(PhoneDataItem item : visibleRows) {
                                if(item.state == PhoneDataItem.State.FAILURE || item.state == PhoneDataItem.State.COMPLETE) continue;
                                finished = false;
                            }

                            finishHostActivity();
                        }
                    }
                }, null, null);
        dialog.show();
        return dialog;
    }

    /**
     * Stops the foreground restore service; called before every dialog closes the activity and
     * from the cancel path.
     */
    public final void restoreService() {
        PhoneDataRestoreService.Companion.stopForegroundService(CloudApplication.getInstance().getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the service as well when the fragment is destroyed without going through a result
        // dialog.
        PhoneDataRestoreService.Companion.stopForegroundService(CloudApplication.getInstance().getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The notification store and the restore controller come from the application component;
        // later code casts them to CloudNotificationManager and PhoneDataManager.
        AppComponent component = CloudApplication.getInstance().getComponent();
        backupInfoStore = component.prefsProviderAlt.get();
        restoreController = component.analyticsProvider.get();

        Bundle args = getArguments();
        if(args != null) {
            this.petName = args.getString("arg_petname");
            long size = args.getLong("arg_total_size");
            this.lastUpdateTime = args.getLong("arg_last_update_time");

            this.itemList = args.getParcelableArrayList("arg_item_list");
            this.appListItem = (PhoneData.Item) args.getParcelable("arg_applist_item");

            for(PhoneData.Item item : this.itemList) {
                // An item without permission, or an item of type 1 on KitKat and later while this
                // app is not the default SMS app, is shown as a failure with error code 100010 and
                // is not restored.
                if( !item.hasPermission || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && item.itemType == 1 && !Utilities.isDefaultSmsApp())) {
                    PhoneDataItem modelItem = new PhoneDataItem(item);
                    modelItem.setItemState( PhoneDataItem.State.FAILURE);
                    modelItem.transfer = new TransferError(true, item.itemType, 100010, null);
                    this.visibleRows.add(modelItem);

                    continue;
                }

                // Unsupported items go to the separate section with error code 100011 and are not
                // restored.
                if( !item.isSupport) {
                    PhoneDataItem modelItem = new PhoneDataItem(item);
                    modelItem.setItemState( PhoneDataItem.State.FAILURE);
                    modelItem.transfer = new TransferError(true, item.itemType, 100011, null);
                    this.unsupportedRows.add(modelItem);

                    continue;
                }

                this.restorableItems.add(item);

                PhoneDataItem modelItem = new PhoneDataItem(item);
                this.visibleRows.add(modelItem);
            }
        }

        // The app-list row is shown with the others but is not restored by this queue, which is
        // why showResultDialog subtracts one for it.
        if(appListItem != null) {
            PhoneDataItem modelItem = new PhoneDataItem(appListItem);
            this.visibleRows.add(modelItem);
        }

        // Both sections are sorted with the same comparator so their order does not depend on
        // argument order.
        Collections.sort(visibleRows, PhoneDataItem.COMPARATOR);
        Collections.sort(unsupportedRows, PhoneDataItem.COMPARATOR);

        // Turns on the list header that holds the backup name, date and message.
        useHeader = true;
    }

    /**
     * Linear search returning the first item with the given type, or null for a null or empty
     * list.
     */
    public final PhoneData.Item findItemByType(ArrayList<PhoneData.Item> items, int type) {
        if (CollectionUtil.isEmpty(items)) return null;

        for (PhoneData.Item item : items) {
            if (item.itemType == type) return item;
        }

        return null;
    }

    /**
     * Skips non-PhoneDataItem rows such as the HeaderItem and returns the first row whose item
     * type matches, or null.
     */
    public final PhoneDataItem findRowByType(List<Object> rows, int type) {
        if (CollectionUtil.isEmpty(rows)) return null;

        for (Object row : rows) {
            if(!(row instanceof PhoneDataItem))
                continue;

            PhoneDataItem item = (PhoneDataItem)row;

            if (item.data.itemType == type) return item;
        }

        return null;
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.addItemDecoration( new ListDividerDecoration( R.drawable.list_divider_gray_2_with_white_bg, LinearLayoutManager.VERTICAL, new int[]{ -1}));
        // Bottom padding equal to the bottom button height lets the last rows scroll clear of the
        // button.
        recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.phonedata_bottom_button_height));
    }

    @Override
    public int getLayoutRes(int viewType) {
        // View type 0 is a data row; any other type is the unsupported-device message row.
        if(viewType == 0) return R.layout.view_phonedata_backup_restore_list_item;

        return R.layout.view_phonedata_backup_restore_list_message;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public RecyclerView.ViewHolder createRowViewHolder(View itemView, int viewType) {
        if (viewType == 0) {
            return new RestoreItemHolder(itemView);
        }

        TextView text = (TextView) itemView.findViewById(R.id.tv_phonedata_backup_restore_list_message);
        // The message text is set once when the holder is created, since bindRow does nothing for
        // HeaderItem.
        text.setText( R.string.phonedata_restore_unsupport_device_desc_and);

        return new RecyclerView.ViewHolder(itemView){
        };
    }

    @Override
    public void bindRow(RecyclerView.ViewHolder holder, Object item) {
        if (item instanceof PhoneDataItem) {
            PhoneDataItem modelItem = (PhoneDataItem) item;
            ((RestoreItemHolder)holder).bind(modelItem);
        }
    }

    @Override
    public int getRowType(Object item) {
        // Must agree with getLayoutRes and createRowViewHolder: 0 for data rows, 1 for the
        // HeaderItem.
        if (item instanceof PhoneDataItem) {
            return 0;
        }

        return 1;
    }

    /**
     * Reads the preferred message app from preferences and looks it up among installed packages.
     * If it is found, Android Q and later use the role restore with a callback that shows the
     * result, and older versions send request code 2, which onActivityResult handles. If none is
     * found the result is shown directly.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void showDefaultMessageDialog(final ArrayList<TransferError> failures) {
        String defaultProductApp = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDefaultMessageApp();
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("PhoneDataRestoreFragment", "default message application:  " + defaultProductApp);
        }

        String defaultSmsApp = Utilities.findInstalledSmsPackage(defaultProductApp);
        if (defaultSmsApp != null) {
            // Stored because the result is shown later from a callback or from onActivityResult,
            // not from this call.
            pendingFailures = failures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Utilities.restoreDefaultSmsApp(getActivity(), result -> showResultDialog( pendingFailures));
            } else {
                Utilities.requestDefaultSmsApp(this, defaultSmsApp, 2);
            }
        } else {
            showResultDialog(failures);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void showResetSmsDialog( ArrayList<TransferError> failures) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Utilities.enableSmsComponents();
        }

        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
        CancelableDialog dialog = CloudDialog.showTextMessage(
                getActivity(), getString( R.string.phonedata_reset_sms_change_desc_and), getString( R.string.phonedata_reset_sms_warning_desc_and),
                (value) -> showDefaultMessageDialog(failures));

        // The dialog is registered with the fragment's task group before it is shown.
        group.addTask(dialog);
        dialog.showDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 2:
                // After the default SMS app request returns OK or cancelled, and this app is no
                // longer the default, the SMS components are enabled again.
                if( (Activity.RESULT_OK == resultCode || Activity.RESULT_CANCELED == resultCode) && !Utilities.isDefaultSmsApp()) {
                    Utilities.enableSmsComponents();
                }

                showResultDialog(pendingFailures);
                break;

            default:
                break;
        }
    }

    /**
     * Chooses the final dialog. With no failures it shows a success message, or offers the app
     * restore when an app list exists. When every restorable row failed it shows the failure
     * dialog. Otherwise it shows a partial result, with the app restore offered when an app list
     * exists. Every dismiss path stops the service and finishes the activity.
     */
    public final void showResultDialog(ArrayList<TransferError> failures) {
        boolean finished = true;

        for(PhoneDataItem item : visibleRows) {
            if(item.state == PhoneDataItem.State.FAILURE || item.state == PhoneDataItem.State.COMPLETE) continue;
            finished = false;
        }

        // A cancelled restore closes without any result dialog.
        if(cancelRequested) {
            finishHostActivity();
            return;
        }

        if(failures.isEmpty()) {
            if(appListItem != null) {
                TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
                CancelableDialog dialog = CloudDialog.buildTwoChoiceDialog(getContext(), getString(R.string.phonedata_restore_complete), getString( R.string.phonedata_restore_complete_question_and)
                        , getString( R.string.common_yes), getString( R.string.common_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming opens the app restore screen for the app list.
                                AppRestoreActivity.start(getActivity(), appListItem);
                            }
                        }, null, (v) -> {
                                    restoreService();
                                    finishHostActivity();
                                    // On dismiss, a broadcast with this action is sent through the
                                    // app's BroadcastManager after finishing.
                                    FloatMath.sendBroadcast("com.skt.prod.cloudSHOW_REVIEW_POPUP_BY_DATA_RESTORE", BroadcastManager.getInstance((BaseCloudApplication) AppContext.application));
                                });

                group.addTask(dialog);
                dialog.showDialog();
            } else {
                TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
                CancelableDialog dialog = CloudDialog.showTextMessage( getActivity(), getString(R.string.phonedata_restore_complete), getString(R.string.phonedata_restore_complete_desc),
                        v -> {
                            restoreService();
                            finishHostActivity();
                            FloatMath.sendBroadcast("com.skt.prod.cloudSHOW_REVIEW_POPUP_BY_DATA_RESTORE", BroadcastManager.getInstance((BaseCloudApplication) AppContext.application));
                        });
                group.addTask(dialog);
                dialog.showDialog();
            }
        } else {
            // 오류수가 전체 항목 수와 같은 경우
            if(failures.size() == (visibleRows.size() + unsupportedRows.size() - (appListItem != null ? 1 : 0))) {
                String title = getString( R.string.phonedata_restore_fail);
                String description = getString( R.string.phonedata_restore_complete_part_desc);
                // The detail text is built from all failures and shown in the dialog.
                String detail = TransferError.describeAll( failures);

                TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
                CancelableDialog dialog = FailureDetailDialog.build( getContext(), title, description, detail, null, null,
                        v -> {
                                    restoreService();
                                    finishHostActivity();
                                }, null);

                group.addTask(dialog);
                dialog.showDialog();
            } else {
                if(appListItem != null) {
                    String title = getString( R.string.phonedata_restore_complete_part);
                    String description = getString( R.string.phonedata_restore_complete_part_desc);
                    String detail = TransferError.describeAll( failures);

                    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
                    CancelableDialog dialog = FailureDetailDialog.build( getContext(), title, description, detail,
                            getString( R.string.phonedata_backup_applist_question_and), null, R.string.common_yes, R.string.common_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppRestoreActivity.start(getActivity(), appListItem);
                                }
                            },
                            null,
                            v -> {
                                        restoreService();
                                        finishHostActivity();
                                    }, null);

                    group.addTask(dialog);
                    dialog.showDialog();
                } else {
                    String title = getString( R.string.phonedata_restore_complete_part);
                    String description = getString( R.string.phonedata_restore_complete_part_desc);
                    String detail = TransferError.describeAll( failures);

                    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
                    CancelableDialog dialog =  FailureDetailDialog.build( getContext(), title, description, detail, null, null,
                            (value) -> {
                                restoreService();
                                finishHostActivity();
                            }, null);
                    group.addTask(dialog);
                    dialog.showDialog();
                }
            }
        }
    }

    @Override
    public BackHandler getHeaderInfo() {
        // Returns this fragment, which implements BackHandler through handleBack.
        return this;
    }

    @Override
    public boolean handleBack() {
        // Returns true to consume the back press and ask for confirmation while MMS is syncing;
        // false lets the normal back handling run.
        if(((PhoneDataManager)restoreController).isMmsSyncing()) {
            this.progressDialog = showStopDialog();
            return true;
        }
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return 0;
    }

    @Override
    public int getFooterLayoutRes() {
        return 0;
    }

    @Override
    public String getStatName() {
        // Name used when logging the cancel tap event.
        return "phonedata.restore.progress";
    }
}
