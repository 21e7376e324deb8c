/*
 * Settings screen that deletes local copies of media that the app reports as duplicated, and
 * clears the image caches. A delete tap starts CheckDeletableMediaTask, which scans the server and
 * checks that the local change log is current before it collects candidates. It then asks for
 * confirmation, and DeleteMediaTask removes the files through countMatchingFiles. Afterwards it
 * shows a result popup, a toast or a notification. The cache path shows a confirm dialog, runs a
 * clearing task and reloads the size through CacheSizeTask. Every task and dialog is started with
 * stopAndReturn or shown, and added to the TaskRegistry group keyed by this fragment. Shared state
 * is cacheSize, lastDeleteTime and progressDialog.
 */
package app.autosave.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.api.MessageApiProvider;
import api.gallery.FileRepository;
import api.gallery.FileRepositoryImpl;
import app.base.activity.BaseActivity;
import app.base.activity.Titled;
import app.cloud.dao.MediaDao;
import app.cloud.serverscan.ServerScanTrigger;
import app.common.CollectionUtil;
import app.content.model.SyncedMediaItem;
import app.db.provider.MediaFileDaoFactory;
import app.di.activities.AppComponent;
import app.image.loader.cache.ImageLoader;
import app.image.loader.cache.ImageCacheManager;
import app.cache.di.CloudNotificationManager;
import app.permission2.PermissionManager;
import app.scan.manager.ServerMediaScanManager;
import app.settings.base.BaseSettingFragment;
import e.a.a.b.a.support.DebouncedClickListener;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.ui.dialog.MessageProgressDialog;
import app.ui.popup.PopupType;
import app.util.CloudUtils;
import app.util.Utilities;
import app.util2.Logger;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.web.cookie.WebHelper;
import app.widget.FolderEvents;
import debuglog.report.ReportListener;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.Iterator;

public class ImageVideoDeleteFragment extends BaseSettingFragment implements Titled {
    public TextView cacheGuideText;
    /**
     * Last total written by CacheSizeTask. The clear-cache confirm message shows it, and it is 0
     * until the first size task finishes.
     */
    public long cacheSize;
    public View clearCacheButton;
    public FileRepository storageManager;
    /**
     * Time in milliseconds of the last accepted delete tap, used by DeleteClickListener's
     * 10-second check.
     */
    public long lastDeleteTime = 0;
    public MediaDao fileRepository;
    /**
     * Set by DeleteMediaTask.onPreExecute and cleared in its onPostExecute, so it is non-null only
     * while a deletion is running.
     */
    public MessageProgressDialog progressDialog;
    /**
     * Cast to CloudPreferenceManager wherever it is used, for the change-log id, the notification
     * switch and the auto-delete preferences.
     */
    public FolderEvents preferenceManager;

    /**
     * Yes button of the clear-cache confirm dialog. It only starts deleteCache.
     */
    class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
        ClearCacheConfirmListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ImageVideoDeleteFragment.this.deleteCache();
        }
    }

    /**
     * Background check that builds the list of files offered for deletion. A null result means the
     * server state could not be confirmed, and a list means the check succeeded.
     */
    class CheckDeletableMediaTask extends CancelableTask<Void, Void, ArrayList<SyncedMediaItem>> {
        /** The fragment that started the check, for ClearMediaConfirmListener. */
        public final ImageVideoDeleteFragment owner = ImageVideoDeleteFragment.this;
        /**
         * Sum of localData.fileSize over the items in the returned list, shown in the confirm
         * dialog.
         */
        public long totalSize = 0;
        /**
         * Full duplicated-media list before filtering. onPostExecute tests whether it is empty
         * separately from the filtered list.
         */
        public ArrayList<SyncedMediaItem> mediaItems = new ArrayList();

        CheckDeletableMediaTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The blocking dialog is cancelable. Cancelling it cancels this task with
            // interruption, which leads to onCancelled and unregisterFromActivity.
            ImageVideoDeleteFragment.this.showBlockingDialog(true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CheckDeletableMediaTask.this.cancel(true);
                }
            });
        }

        @Override
        public ArrayList<SyncedMediaItem> doInBackground(Void... voids) {
            try {
                // The scan runs before the token fetch, so the fetched change-log id reflects the
                // newest server state.
                ServerMediaScanManager.SharedInstanceHolder.instance.runScan("MANUAL_DELETE");
                FileRepository.LatestVersionResult latestVersionResult = ((FileRepositoryImpl) ImageVideoDeleteFragment.this.storageManager).fetchByToken("MANUAL_DELETE");
                // A non-zero result code ends the check with null, which onPostExecute turns into
                // the retry toast.
                if (latestVersionResult.result.code != 0) {
                    return null;
                }
                // Only proceed when the local change log is up to date with the server
                if (latestVersionResult.getLastChangeLogId() != ((CloudPreferenceManager) ImageVideoDeleteFragment.this.preferenceManager).getLocalLastChangeLogId()) {
                    return null;
                }
                this.mediaItems = ImageVideoDeleteFragment.this.fileRepository.getDuplicatedLocalMedia();
                ArrayList<SyncedMediaItem> deletedItems = new ArrayList();
                Iterator it = this.mediaItems.iterator();
                while (it.hasNext()) {
                    SyncedMediaItem item = (SyncedMediaItem) it.next();
                    // Only items for which isFileUnavailable returns true are kept and counted.
                    // For example, with sizes 10, 20 and 30 where the first and third pass,
                    // totalSize becomes 40 and the list holds 2 items.
                    if (Utilities.isFileUnavailable(item.getLocalFile())) {
                        this.totalSize += item.localData.fileSize;
                        deletedItems.add(item);
                    }
                }
                return deletedItems;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(ArrayList<SyncedMediaItem> deletedItems) {
            super.onPostExecute(deletedItems);
            // Called on every path of onPostExecute, before any result is shown.
            ImageVideoDeleteFragment.this.unregisterFromActivity();
            // Checks run in order: a null result, then the resumed state (nothing is shown when
            // paused), then an empty full list, then storage permission, then an empty filtered
            // list, and finally the confirm dialog.
            if (deletedItems == null) {
                CloudToast.showResource(R.string.common_retry_check_changes_desc, Toast.LENGTH_SHORT);
            } else if (ImageVideoDeleteFragment.this.resumed) {
                if (CollectionUtil.isNullOrEmpty(this.mediaItems)) {
                    CloudToast.showResource(R.string.file_delete_none_exist_desc, Toast.LENGTH_SHORT);
                } else if (!PermissionManager.hasPermissions(PermissionManager.storagePermissions)) {
                    // Without storage permission, a permission request replaces the confirm
                    // dialog. Outside a BaseActivity nothing happens.
                    if (ImageVideoDeleteFragment.this.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) ImageVideoDeleteFragment.this.getActivity()).requestAppPermissions(PermissionManager.storagePermissions, new ClearMediaConfirmListener(this, deletedItems));
                    }
                } else if (deletedItems.isEmpty()) {
                    CloudToast.showResource(R.string.file_delete_none_exist_desc, Toast.LENGTH_SHORT);
                } else {
                    TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(ImageVideoDeleteFragment.this);
                    // The question is filled with the item count and the formatted totalSize. Yes
                    // passes the filtered list to deleteFiles.
                    CancelableDialog deleteConfirmDialog = CloudDialog.buildTwoChoiceDialog(ImageVideoDeleteFragment.this.getContext(), String.format(ImageVideoDeleteFragment.this.getString(R.string.setting_clear_media_question_and), Integer.valueOf(deletedItems.size()), Utilities.formatFileSize(this.totalSize)), ImageVideoDeleteFragment.this.getString(R.string.setting_clear_media_desc_and), ImageVideoDeleteFragment.this.getString(R.string.common_yes), ImageVideoDeleteFragment.this.getString(R.string.common_no), new DeleteConfirmListener(deletedItems), null, null);
                    taskGroup.addTask(deleteConfirmDialog);
                    deleteConfirmDialog.showDialog();
                }
            }
        }

        @Override
        public void onCancelled() {
            // Cancelling also unregisters, so the blocking state ends the same way as after a
            // normal finish.
            super.onCancelled();
            ImageVideoDeleteFragment.this.unregisterFromActivity();
        }
    }

    /**
     * Holds the filtered list from the check and hands it to deleteFiles when Yes is tapped.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        private final ArrayList<SyncedMediaItem> files;

        DeleteConfirmListener(ArrayList<SyncedMediaItem> files) {
            this.files = files;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ImageVideoDeleteFragment.this.deleteFiles(this.files);
        }
    }

    /**
     * Delete button handler. The debounced base class filters rapid taps before onDebouncedClick
     * runs.
     */
    class DeleteClickListener extends DebouncedClickListener {
        public boolean isRetry = false;

        DeleteClickListener() {
        }

        @Override
        public void onDebouncedClick(View v) {
            ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(ImageVideoDeleteFragment.this.getStatName(), "delete", "tap");
            long curTime = System.currentTimeMillis();
            // A tap less than 10000 ms after the last accepted tap is rejected only while isRetry
            // is true. For example, taps at 1000 and 8000 are 7000 ms apart, so the second is
            // rejected if isRetry is set.
            if (curTime - ImageVideoDeleteFragment.this.lastDeleteTime < 10000 && this.isRetry) {
                CloudToast.showResource(R.string.common_retry_few_minute_desc, Toast.LENGTH_SHORT);
                return;
            }
            // An accepted tap records its time and clears isRetry before it starts the check.
            ImageVideoDeleteFragment.this.lastDeleteTime = curTime;
            this.isRetry = false;
            ImageVideoDeleteFragment.this.deleteMediaFiles();
        }
    }

    class ClearCacheClickListener implements View.OnClickListener {
        ClearCacheClickListener() {
        }

        @Override
        public void onClick(View v) {
            ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(ImageVideoDeleteFragment.this.getStatName(), "deletecache", "tap");
            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(ImageVideoDeleteFragment.this);
            Context context = ImageVideoDeleteFragment.this.getContext();
            // The message formats the current cacheSize, so it shows 0 if the size task has not
            // finished yet.
            CloudDialog clearCacheDialog = CloudDialog.buildTwoChoiceDialog(context, null, ImageVideoDeleteFragment.this.getString(R.string.setting_clear_cache_question_and, Utilities.formatFileSize(ImageVideoDeleteFragment.this.cacheSize)), ImageVideoDeleteFragment.this.getString(R.string.common_yes), ImageVideoDeleteFragment.this.getString(R.string.common_no), new ClearCacheConfirmListener(), null, null);
            taskGroup.addTask(clearCacheDialog);
            clearCacheDialog.show();
        }
    }

    /**
     * Runs the actual deletion behind a non-cancelable progress dialog. deletedCount and
     * deletedSize are written from the background thread by DeleteProgressCallback and read in
     * onPostExecute.
     */
    private class DeleteMediaTask extends CancelableTask<Void, Void, Void> {
        private final ArrayList<SyncedMediaItem> files;
        public int deletedCount;
        public long deletedSize;
        /**
         * Passed to countMatchingFiles, which tests it before each file. cancelWithGroup triggers
         * it, so the loop stops after the file in progress.
         */
        public final androidx.core.os.CancellationSignal taskCallback;

        public DeleteMediaTask(ArrayList<SyncedMediaItem> files) {
            this.taskCallback = new androidx.core.os.CancellationSignal();
            this.files = files;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the fragment field so onPostExecute can dismiss it.
            // setCancelable(false) stops the user from dismissing it mid-run.
            ImageVideoDeleteFragment.this.progressDialog = new MessageProgressDialog(ImageVideoDeleteFragment.this.getContext(), R.string.setting_clear_media_progress_and, 0, null);
            ImageVideoDeleteFragment.this.progressDialog.setCancelable(false);
            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(ImageVideoDeleteFragment.this);
            MessageProgressDialog dialog = ImageVideoDeleteFragment.this.progressDialog;
            taskGroup.addTask(dialog);
            dialog.show();
        }

        @Override
        public void cancelWithGroup() {
            super.cancelWithGroup();
            this.taskCallback.cancel();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Exceptions are swallowed, so the counts keep whatever the callback last reported
                // before the failure.
                ImageVideoDeleteFragment.this.countMatchingFiles(this.files, new DeleteProgressCallback(), this.taskCallback);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            MessageProgressDialog dialog = ImageVideoDeleteFragment.this.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
                ImageVideoDeleteFragment.this.progressDialog = null;
            }
            final ImageVideoDeleteFragment fragment = ImageVideoDeleteFragment.this;
            // Copied into final locals so the popup lambda can capture them.
            final int deletedCount = this.deletedCount;
            final long deletedSize = this.deletedSize;
            // With nothing deleted, no result popup is shown, only the toast, and only while resumed is
            // true.
            if (deletedCount != 0) {
                // The popup calls showDeleteResult with the captured totals once it reports its
                // showFullScreen flag.
                CollectionUtil.showPopup(fragment.getActivity(), PopupType.DEVICE_DATA_CLEAR, showFullScreen -> fragment.showDeleteResult(deletedCount, deletedSize, showFullScreen));
            } else if (fragment.resumed) {
                CloudToast.showResource(R.string.file_delete_none_exist_desc, Toast.LENGTH_SHORT);
            }
            // A debug-log report with the deleted count is requested whether or not anything was
            // deleted.
            ReportListener debugLogger = WebHelper.listener;
            ((TDebugLogManager) debugLogger).requestReportDebugLog("DELETE", "delete device file count : " + this.deletedCount, null);
        }

        /**
         * Each call overwrites the task's fields with running totals, so the last call before the
         * loop ends holds the final values.
         */
        class DeleteProgressCallback implements ProgressCallback {
            DeleteProgressCallback() {
            }

            @Override
            public void onProgress(int scannedCount, int countMatched, long countSize, int countTotal) {
                DeleteMediaTask.this.deletedSize = countSize;
                DeleteMediaTask.this.deletedCount = countMatched;
            }
        }
    }

    public interface ProgressCallback {
        /**
         * Reports a 1-based position in the list, the successful deletions so far, their summed
         * size and the list length.
         */
        void onProgress(int scannedCount, int matchedCount, long matchedSize, int totalCount);
    }

    @Override
    public String getTitle() {
        return getString(R.string.setting_clear_device);
    }

    @Override
    public String getStatName() {
        // Used as the screen name in every sendEvent call on this screen.
        return "setting.cleanup";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dependencies are resolved here, before the view or any task exists, because every task
        // dereferences them.
        AppComponent appComponent = (AppComponent) CloudApplication.getInstance().getPreferences();
        this.fileRepository = MediaFileDaoFactory.provideMediaFileDao(appComponent.contextModule);
        this.preferenceManager = appComponent.httpClientProvider.get();
        ServerScanTrigger serverScanTrigger = appComponent.storeProvider.get();
        this.storageManager = MessageApiProvider.provideMessageApi(appComponent.storageModule);
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
        // The back arrow runs the fragment's own back handling.
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageVideoDeleteFragment.this.handleBackPress();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_image_video_delete, container, false);
        result.findViewById(R.id.tv_fragment_image_video_delete).setOnClickListener(new DeleteClickListener());
        SettingItemView deleteNotification = (SettingItemView) result.findViewById(R.id.siv_fragment_image_video_delete_notification);
        // The switch state is set before its listener is attached, so the initial value is not
        // written back to preferences.
        deleteNotification.setSwitchCheckedProgrammatically(((CloudPreferenceManager) this.preferenceManager).isPhotoVideoAutoDeleteNotificationEnabled());
        deleteNotification.setOnSwitchCheckedChangeListener((buttonView, isChecked) -> ((CloudPreferenceManager) this.preferenceManager).setPhotoVideoAutoDeleteNotificationEnabled(isChecked));
        // These two views must be assigned before any CacheSizeTask runs. onViewCreated runs after
        // this method, so the first size task finds them set.
        this.cacheGuideText = (TextView) result.findViewById(R.id.tv_delete_cache_guide);
        this.clearCacheButton = result.findViewById(R.id.tv_delete_cache_data);
        this.clearCacheButton.setOnClickListener(new ClearCacheClickListener());
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the same size load as loadCacheSize as soon as the view exists.
        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        CancelableTask deleteMediaTask = new CacheSizeTask(this);
        deleteMediaTask.stopAndReturn();
        taskGroup.addTask(deleteMediaTask);
    }

    /**
     * Also called after the cache is cleared, so the guide text and button reflect the new size.
     */
    public final void loadCacheSize() {
        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        CancelableTask deleteMediaTask = new CacheSizeTask(this);
        deleteMediaTask.stopAndReturn();
        taskGroup.addTask(deleteMediaTask);
    }

    public final void deleteMediaFiles() {
        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        CancelableTask deleteMediaTask = new CheckDeletableMediaTask();
        deleteMediaTask.stopAndReturn();
        taskGroup.addTask(deleteMediaTask);
    }

    // Deletes each file in turn and reports the running count and size to the callback
    public final synchronized void countMatchingFiles(ArrayList<SyncedMediaItem> mediaItems, ProgressCallback callback, androidx.core.os.CancellationSignal taskCallback) throws InterruptedException, IllegalStateException {
        // The method is synchronized on the fragment, so two deletion runs cannot interleave.
        // Cancellation is tested before each file, and after a cancel no further callback is made.
        // For example, with sizes 5, 7 and 9 where the second delete fails, the callbacks are
        // (1,1,5,3), (2,1,5,3) and (3,2,14,3).
        long countSize = 0;
        int countMatched = 0;
        for (int i = 0; i < mediaItems.size(); i++) {
            SyncedMediaItem mediaItem2 = mediaItems.get(i);
            if (taskCallback.isCanceled()) {
                break;
            }
            // Only a successful delete adds to the count and size. The callback still fires for a
            // failed one.
            if (CloudUtils.deleteFileByUniqueId(this.fileRepository, mediaItem2.uniqueId)) {
                countSize += mediaItem2.localData.fileSize;
                countMatched++;
            }
            // The callback may be null, in which case only the deletions happen.
            if (callback != null) {
                callback.onProgress(i + 1, countMatched, countSize, mediaItems.size());
            }
        }
    }

    public final void deleteCache() {
        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        CancelableTask<Void, Void, Void> deleteTask = new CancelableTask<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // This blocking dialog has no cancel listener, so clearing runs to the end.
                ImageVideoDeleteFragment.this.showBlockingDialog(false, null);
            }

            @Override
            public Void doInBackground(Void... voids) {
                try {
                    // The manager's caches are cleared first, then the loader's cache. If the
                    // first call throws, the second is skipped.
                    ImageCacheManager.getInstance().clearCaches();
                    ImageLoader.clearCache();
                } catch (InterruptedException e) {
                    // Only an interruption is logged. Other exceptions are dropped, and
                    // onPostExecute still reports completion.
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("ImageVideoDeleteFragment", "Failed to delete cache.", e);
                    }
                } catch (Exception e2) {
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                ImageVideoDeleteFragment.this.unregisterFromActivity();
                CloudToast.showResource(R.string.setting_complete_delete_cache_desc, Toast.LENGTH_SHORT);
                // Reloads the size so the guide text and button state match what is left on disk.
                ImageVideoDeleteFragment.this.loadCacheSize();
            }
        };
        deleteTask.stopAndReturn();
        taskGroup.addTask(deleteTask);
    }

    public final void deleteFiles(ArrayList<SyncedMediaItem> files) {
        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        CancelableTask<Void, Void, Void> deleteMediaTask = new DeleteMediaTask(files);
        deleteMediaTask.stopAndReturn();
        taskGroup.addTask(deleteMediaTask);
    }

    /**
     * Returns Unit so it can serve as the popup callback. When resumed it shows a toast with the
     * count and formatted size, and otherwise it posts a completion notification.
     */
    public Unit showDeleteResult(int deletedCount, long deletedSize, Boolean showFullScreen) {
        if (resumed) {
            CloudToast.showToast(String.format(getString(R.string.delete_clear_storage_format_and), Integer.valueOf(deletedCount), Utilities.formatFileSize(deletedSize)), Toast.LENGTH_SHORT);
        } else {
            CloudNotificationManager notificationManager = (CloudNotificationManager) CloudNotificationManager.getInstance();
            notificationManager.postNotification("com.skt.prod.cloud.channel.DATA", notificationManager.context.getString(R.string.common_app_name_eng), notificationManager.context.getString(R.string.setting_clear_complete_media_desc_and), notificationManager.context.getString(R.string.setting_clear_complete_media_and), 13, CloudNotificationManager.defaultIcon, CollectionUtil.buildContentIntent(notificationManager.context, 13), true, false, 0);
        }
        return Unit.INSTANCE;
    }
}
