/*
 * Runs a paged flow that starts on ExcludedMainFragment. Child fragments push further pages
 * through dispatchAdapterItem, and createAdapterForItem turns each pushed PageItem into a page
 * according to its index. Pages pass the chosen files to each other through process and
 * getSelectedFiles. When media are chosen, onMediaChosen builds one transfer task per item and
 * enqueues them under the UPLOAD kind. After a short delay it shows a dialog whose confirmation
 * sets result 1 and finishes; the delayed runnable is kept so onDestroy can cancel it.
 */
package com.skt.prod.cloud.activities.transfer.excluded;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.base.AppContext;
import app.widget.FolderEvents;
import app.story.download.TransferFactory;
import app.story.download.CloudTransferManager;
import app.transfer.task.TransferTask;
import dagger.internal.Preconditions;
import app.startup.BaseCloudApplication;
import app.di.activities.AppComponent;
import app.base.activity.PagerFragment;
import app.base.activity.Titled;
import app.ui.base.list.BaseFragment;
import app.picker.MediaCallback;
import app.cloud.selection.FileConsumer;
import app.cloud.selection.FileSupplier;
import app.upload.excluded.files.ExcludedFilesFragment;
import app.upload.excluded.main.ExcludedMainFragment;
import app.ui.browser.MediaBrowserFragment;
import app.model.page.PageItem;

import java.io.File;
import java.util.ArrayList;

public class TransferExcludedActivity extends PagerFragment implements MediaCallback, FileSupplier, FileConsumer {

    /**
     * Written by process and read by getSelectedFiles; it is null until some page calls process.
     */
    public ArrayList<FileData> selectedFiles;

    /**
     * Filled in onCreate from the component's httpClientProvider. onMediaChosen later casts it to
     * CloudPreferenceManager to read the root folder id, so that provider must yield that type.
     */
    public FolderEvents preferenceManager;

    @Override
    public BaseFragment createFirstPage() {
        return new ExcludedMainFragment();
    }


    /**
     * Indices 1 and 2 are forwarded to ExcludedFilesFragment. 6 and 7 open MediaBrowserFragment
     * with a first argument of 0 or 1 plus the item's count. Any other index yields null.
     */
    public BaseFragment createAdapterForItem(PageItem item) {
        switch (item.index) {
            case 1:
            case 2:
                return ExcludedFilesFragment.newInstance(item.index);
            case 6:
                return MediaBrowserFragment.newInstance(0, item.count);
            case 7:
                return MediaBrowserFragment.newInstance(1, item.count);
        }
        return null;
    }

    @Override
    public BaseFragment createPage(int position, Titled title) {
        // Every Titled passed here must be a PageItem, or the cast throws ClassCastException.
        PageItem item = (PageItem) title;
        return createAdapterForItem(item);
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
        actionBar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7));
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionBar.clearButtons();
    }

    @Override
    public void process(ArrayList<FileData> t) {
        this.selectedFiles = t;
    }

    @Override
    public ArrayList<FileData> getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application's getPreferences result is cast to AppComponent. checkNotNull throws if
        // mediaDaoProvider is null, so onCreate fails early instead of later.
        AppComponent component = (AppComponent) ((BaseCloudApplication) AppContext.instance).getPreferences();
        Preconditions.checkNotNull(component.mediaDaoProvider);
        preferenceManager = component.httpClientProvider.get();
    }

    @Override
    public void onMediaChosen(FileData filedata, String uiType, ArrayList<MediaData> selectedItems) {
        ArrayList<TransferTask> transferTasks = new ArrayList<>();
        // A shared target folder takes the share path: every item gets the folder id, the folder's
        // name and its share folder id.
        if (filedata != null && filedata.sharedYn) {
            long folderId = filedata.folderId;
            long shareFolderID = filedata.shareFolderId;
            String fileName = filedata.fileName;
            for (MediaData data : selectedItems) {
                TransferTask transferTask = TransferFactory.createShare(new File(data.getParentPath(), data.getFileName()),
                        folderId, fileName, shareFolderID);
                transferTasks.add(transferTask);
            }
        } else {
            // With no folder, tasks go to the root folder id from preferences and take the generic
            // folder string as their name. With a folder whose name is null, the folder id is kept
            // and only the name falls back.
            long folderId;
            String folderName;
            if (filedata != null) {
                folderId = filedata.folderId;
            } else {
                folderId = ((CloudPreferenceManager) preferenceManager).getRootFolderId();
            }
            if (filedata != null && filedata.fileName != null) {
                folderName = filedata.fileName;
            } else {
                folderName = getString(R.string.common_folder);
            }
            // Each item becomes a File built from its parent path and file name. selectedItems
            // must be non-null; an empty list enqueues an empty batch.
            for (MediaData data : selectedItems) {
                TransferTask transferTask = TransferFactory.createDownload(new File(data.getParentPath(), data.getFileName()),
                        folderId, folderName);
                transferTasks.add(transferTask);
            }
        }
        // The batch is handed to the transfer manager asynchronously, before any check on this
        // activity's state.
        CloudTransferManager.getInstance().enqueueAsync(TransferTask.Kind.UPLOAD, transferTasks);
        // If the activity is already finishing or destroyed, no dialog is scheduled.
        if (isFinishingOrDestroyed()) {
            return;
        }
        // The runnable clears the field first, so onDestroy has nothing to remove. It rechecks
        // state because the activity may finish during the 350 ms delay.
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                pendingRunnable = null;
                if (!isFinishingOrDestroyed()) {
                    showUploadCompleteDialog();
                }
            }
        };
        CloudApplication.getInstance().getMainHandler().postDelayed(pendingRunnable, 350);
    }

    /**
     * Non-null only while the delayed dialog is waiting on the main handler.
     */
    public Runnable pendingRunnable;

    public final void showUploadCompleteDialog() {
        // On confirmation the loading dialog is dismissed and result code 1 is set for the caller
        // of startForResult, then the activity finishes.
        showAlert(R.string.common_upload_progress, R.string.common_open_transfer_list, dialog -> {
            dismissLoadingDialog();
            setResult(1);
            finish();
        }, true, null);
    }

    @Override
    public void onDestroy() {
        // Removes the pending callback before teardown, so the dialog cannot be shown on a
        // destroyed activity.
        if (pendingRunnable != null) {
            CloudApplication.getInstance().getMainHandler().removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        super.onDestroy();
    }

    /**
     * A null fragment or item is ignored, and so is a fragment hosted by another activity.
     * Otherwise the item is added as a new page through addItem.
     */
    public static void dispatchAdapterItem(BaseFragment parentFragment, PageItem index) {
        if (parentFragment != null && index != null) {
            androidx.fragment.app.FragmentActivity activity = parentFragment.getActivity();
            if (activity instanceof TransferExcludedActivity) {
                TransferExcludedActivity uploadInclude = (TransferExcludedActivity) activity;
                uploadInclude.addItem(index);
            }
        }
    }

    /**
     * The result, which is 1 after the upload dialog is confirmed, is delivered to this fragment's
     * onActivityResult with requestCode.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), TransferExcludedActivity.class), requestCode);
    }
}
