/*
 * Lists the contents of a folder inside a share and lets the user act on its items according to
 * the share permission. It plugs share-specific loaders (ItemLoader for refresh, PageLoader for
 * the first page, PagedLoader for more pages), row holders and option sets into the base list
 * fragment. The loaders reach inherited members through the static accessors. userPermission
 * starts at 2 and takes the value each first page returns; it gates the floating add menu, the
 * option sets and the selection menu. File actions go through either the base fileActions or the
 * CloudFileOperator built with the share id.
 */
package app.share.folder.list;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.share.ShareContentActivity;
import com.skt.prod.cloud.activities.share.ShareFolderSettingActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.UnzipFileData;
import com.skt.prod.lib.stat.StatManager;

import app.api.UserApiProvider;
import app.api.request.OperationResult;
import app.cloud.files.api.TrashResults;
import app.di.activities.AppComponent;
import app.util3.CancelableTask;
import app.base.activity.BaseActivity;
import app.base.activity.SelectableItem;
import app.base.activity.SelectionMode;
import app.base.activity.ToolbarBaseActivity;
import app.browse.main.ActionCallbackHolder;
import app.browse.main.FileListFragment;

import app.cloud.filelist.callback.CloudFileOperator;
import app.cloud.filelist.callback.FileOperator;
import app.cloud.filelist.footer.mode.FileViewHolder;
import app.cloud.folder.inject.CloudFolderManager;
import app.cloud.selection.menu.SelectionMenu;
import app.club.ui.holder.RowViewHolder;
import app.common.CollectionUtil;
import app.cloud.dao.FileDao;
import app.fileoption.FileOptionHelper;
import app.network.NetworkStatusManager;
import app.overquota.OverQuotaDeleteController;
import app.pager.FloatingActionButton;
import app.share.api.ShareFolderApi;
import app.share.api.ShareResults;
import app.share.folder.holder.ShareFileBadgeHolder;
import app.share.folder.holder.ShareFileHolder;
import app.share.folder.holder.ShareFolderDateHolder;
import app.share.folder.holder.ShareRecentFolderHolder;
import e.a.a.a.a.x.selectmode.SelectModeBase;
import app.sharefolder.ShareFolder;
import app.sharefolder.ShareFolderManager;
import app.story.download.CloudTransferManager;
import app.story.download.TransferFactory;
import app.toast.CloudToast;
import app.transfer.task.TransferTask;
import app.ui.dialog.OptionBottomSheet;
import app.util.Utilities;
import app.util3.FileUtils;
import app.util3.TaskRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public class SharedFolderFileFragment extends FileListFragment {
    /**
     * Null until createFileActionHelper runs. It is then used for selection copy, move and
     * download, and for single-item rename and unzip.
     */
    public CloudFileOperator fileActionHandler;
    /**
     * Read from the arguments in onCreate and stays 0 without them. It is sent with every list,
     * unzip, folder and upload request.
     */
    public long shareFolderId;
    /**
     * Starts at 2 until a first page arrives. Value 1 enables the floating menu and the writer
     * option sets; any other value gets the reader sets.
     */
    public int userPermission = 2;
    public ShareFolder shareFolder;
    public ShareResults shareApi;
    public FloatingActionButton floatingButton;
    /**
     * Built lazily in bindRow by the first row of type 1 or 5, then shared by every later row of
     * those types.
     */
    public FileViewHolder.ActionListener itemDeleteListener;
    /**
     * Copied into each bound file row's checkboxClickable. Nothing in this class sets it to
     * anything but true.
     */
    public boolean checkboxVisible = true;

    // Accessors for inherited members used by the loader classes of this package.
    public static CloudFolderManager getFolderRepository(SharedFolderFileFragment fragment) {
        return fragment.folderRepository;
    }

    public static FileDao getDatabaseHelper(SharedFolderFileFragment fragment) {
        return fragment.databaseHelper;
    }

    public static ShareFolder getShareFolder(SharedFolderFileFragment fragment) {
        return fragment.shareFolder;
    }

    public static FileData getPendingFileRemoval(SharedFolderFileFragment fragment) {
        return fragment.pendingFileRemoval;
    }

    public static void reloadDataOf(SharedFolderFileFragment fragment) {
        fragment.refreshFiles();
    }

    public static void loadNextPageOf(SharedFolderFileFragment fragment) {
        // Runs the base onInitialLoadFailed. PageLoader calls it for a first-page error when its
        // page value is 0.
        fragment.onInitialLoadFailed();
    }

    public static void finishLoadingOf(SharedFolderFileFragment fragment) {
        // Called by ItemLoader just before it hands cached rows to the list.
        fragment.prepareCachedList();
    }

    public void resetFloatingButton() {
        // Only the reference is cleared here; the button object itself is left as it is.
        this.floatingButton = null;
    }

    @Override
    public SelectionMenu createFileOperator() {
        // The menu receives the int value userPermission has at this moment. A later change of the
        // field does not reach this instance through that argument.
        return new SelectModeBase((ToolbarBaseActivity) getActivity(), this.userPermission, getStatName()) {

            @Override
            public void onOptionSelected(int option) {
                // Runs the option, then refreshes the bar and leaves selection mode. This also
                // happens for option 0, which onOptionSelected itself ignores.
                SharedFolderFileFragment.this.onOptionSelected(option);
                SharedFolderFileFragment.this.refreshActionBar();
                SharedFolderFileFragment.this.setSelectionMode(SelectionMode.NORMAL);
            }

            @Override
            public void setVisibleItems(int[] options) {
                FileData selectedData = null;
                // With exactly one item selected, its own option sheet opens. With zero or
                // several, a generic sheet lists the given options and routes the choice back
                // through onOptionSelected.
                if (SharedFolderFileFragment.this.selectedItems.size() == 1) {
                    selectedData = SharedFolderFileFragment.this.selectedItems.iterator().next();
                }
                if (selectedData != null) {
                    SharedFolderFileFragment.this.showFileOptions(selectedData, options);
                } else {
                    OptionBottomSheet.Builder builder = new OptionBottomSheet.Builder(this.context);
                    builder.addItems(options);
                    SharedFolderFileFragment.this.showOptionSheet(builder);
                }
            }
        };
    }

    @Override
    public RefreshTask createRefreshTask() {
        return new ItemLoader(this);
    }

    @Override
    public LoadMoreTask createLoadMoreTask() {
        return new PagedLoader(this);
    }

    @Override
    public FileOperator createFileActionHelper() {
        // The operator is kept in fileActionHandler as well as returned, because the option
        // handlers below call it directly.
        this.fileActionHandler = new CloudFileOperator(this, this.folderId, this.shareFolderId, this);
        return this.fileActionHandler;
    }

    @Override
    public void onItemClick(SelectableItem<FileData> item) {
        final FileData data = item.data;
        // Rows without file data are ignored.
        if (data == null) {
            return;
        }
        if (!data.sharedYn || !Utilities.isPendingFile(data)) {
            final FragmentActivity activity = getActivity();
            if ("zip".equalsIgnoreCase(FileUtils.getFileExtension(data.fileName)) && data.sharePermission == 2) {
                OverQuotaDeleteController.OverQuotaChecker.runIfUserOverDisk(activity, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        SharedFolderFileFragment.this.viewFile(data);
                        return Unit.INSTANCE;
                    }
                });
            } else {
                super.onItemClick(item);
            }
        } else {
            CloudToast.showResource(R.string.file_execute_fail_copyright_desc, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void configureActionBar(TActionBar actionBar) {
        // Any existing buttons are removed, so the bar holds only this more button.
        actionBar.clearButtons();
        actionBar.addImageButton(R.drawable.appbar_btn_more_black_selector, new View.OnClickListener() {

            public void onClick(View v) {
                if (SharedFolderFileFragment.this.getActivity() != null) {
                    // When isSupported() returns true, a server-error toast shows and nothing is
                    // loaded.
                    if (NetworkStatusManager.INSTANCE.isSupported()) {
                        CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT);
                        return;
                    }
                    // Loading is shown first. FileDataLoadTask then fetches the shown folder and
                    // opens its option sheet, and registering it in the fragment's task group ties
                    // it to the fragment.
                    SharedFolderFileFragment.this.showLoading(true, null);
                    FileDataLoadTask task = new FileDataLoadTask(SharedFolderFileFragment.this);
                    TaskRegistry.getOrCreateGroup(SharedFolderFileFragment.this).addTask(task);
                    // Runs on the shared thread pool rather than the serial executor.
                    task.executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    @Override
    public void process(ArrayList<File> files) {
        ArrayList<File> files2 = Utilities.filterImageFiles(files);
        if (CollectionUtil.size(files2) != CollectionUtil.size(files)) {
            CloudToast.showResource(R.string.file_share_fail_copyright_desc, Toast.LENGTH_SHORT);
        }
        if (!CollectionUtil.isEmpty(files2)) {
            ArrayList<TransferTask> tasks = new ArrayList<>();
            Iterator<File> it = files2.iterator();
            while (it.hasNext()) {
                // Each upload targets the shown folder id, the page title and the share id.
                tasks.add(TransferFactory.createShare(it.next(), this.folderId, getTitle(), this.shareFolderId));
            }
            // All tasks are queued in one upload call, and then the progress toast shows.
            CloudTransferManager.getInstance().enqueueAsync(TransferTask.Kind.UPLOAD, tasks);
            showUploadProgress();
        }
    }

    @Override
    public void attach(FloatingActionButton fab) {
        fab.setLongPressEnabled(false);
        fab.setFloatingActionButtonListener(new FloatingActionButton.FloatingActionButtonListener() {

            @Override
            public void onFabClick(FloatingActionButton view) {
                // Taps that arrive after the view is destroyed are ignored, and the stat event is
                // not sent.
                if (!SharedFolderFileFragment.this.viewDestroyed) {
                    ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(SharedFolderFileFragment.this.getStatName(), "plusbt.ltmain", "tap");
                    // Only permission 1 opens the floating menu, offset by the menu bar height.
                    // Any other value gets a permission-denied toast.
                    if (SharedFolderFileFragment.this.userPermission == 1) {
                        SharedFolderFileFragment.this.showFloatingMenu(SharedFolderFileFragment.this.getResources().getDimensionPixelSize(R.dimen.menubar_height));
                    } else {
                        CloudToast.showResource(R.string.common_permission_denied_desc, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onLongPressEnd() {
            }
        });
        // While the first load runs, the button is slid away and disabled. After it, the button is
        // enabled and its slide is stopped.
        if (this.firstLoad) {
            fab.hideSlide();
            fab.setControlEnabled(false);
            return;
        }
        fab.setControlEnabled(true);
        fab.stopSlide();
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        super.setupActionBar(actionBar);
    }

    @Override
    public RowViewHolder createRowViewHolder(View view, int viewType) {
        // View type 0 gets the date holder, 1 the badge holder, 4 the recent-folder holder and 5
        // the file holder, each with true as second argument. Other types come from the base list.
        if (viewType != 0) {
            if (viewType != 1) {
                if (viewType != 4) {
                    if (viewType != 5) {
                        return super.createRowViewHolder(view, viewType);
                    }
                    return new ShareFileHolder(view, true);
                }
                return new ShareRecentFolderHolder(view, true);
            }
            return new ShareFileBadgeHolder(view, true);
        }
        return new ShareFolderDateHolder(view, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate so that shareFolderId and unzipData are
        // already set during base setup. Without arguments, shareFolderId stays 0.
        Bundle args = getArguments();
        if (args != null) {
            this.shareFolderId = args.getLong("arg_share_folder_id");
            this.unzipData = (UnzipFileData.UnzipData) args.getParcelable("arg_unzip_data");
        }
        // The share folder and share API come from the app component here, so they already exist
        // during the base setup called below.
        AppComponent appComponent = (AppComponent) CloudApplication.getInstance().getPreferences();
        this.shareFolder = appComponent.getStorage();
        this.shareApi = UserApiProvider.provideUserApi(appComponent.storageModule);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindRow(RowViewHolder row, SelectableItem<FileData> item) {
        int i = getRowType(item);
        // Row types 1 and 5 also get the delete listener; types 0 and 4 do not.
        if (i != 0 && i != 4) {
            if (i != 1) {
                if (i != 5) {
                    super.bindRow(row, item);
                    return;
                }
            }
            // Types 1 and 5 reach this point, and the cast throws ClassCastException unless their
            // holder is a FileViewHolder.
            FileViewHolder holder = (FileViewHolder) row;
            holder.setItemCheckedChangeListener(createCheckedChangeListener());
            holder.setFileClickListener(createClickListener());
            holder.setFileLongClickListener(createLongClickListener());
            // Created by the first such row and reused, so every bound row shares one listener
            // instance tied to this fragment.
            if (this.itemDeleteListener == null) {
                this.itemDeleteListener = new ActionCallbackHolder(this);
            }
            FileViewHolder.ActionListener actionListener = this.itemDeleteListener;
            if (actionListener != null) {
                holder.rowActionListener = actionListener;
                holder.setMoreClickListener(createMoreClickListener());
                holder.checkboxClickable = this.checkboxVisible;
                row.setRow(item);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("fileDeleteClickListener");
            throw null;
        }
        // Types 0 and 4 are cast as well, so a holder of another class would throw here.
        FileViewHolder holder2 = (FileViewHolder) row;
        holder2.setItemCheckedChangeListener(createCheckedChangeListener());
        holder2.setFileClickListener(createClickListener());
        holder2.setFileLongClickListener(createLongClickListener());
        holder2.setMoreClickListener(createMoreClickListener());
        holder2.checkboxClickable = this.checkboxVisible;
        row.setRow(item);
    }

    public void onOptionSelected(int option) {
        // Option 0 does nothing: no stat log, no bar refresh and no selection reset.
        if (option != 0) {
            FileOptionHelper.logSelectModeStat(getStatName(), option);
            // Copy (3), move (4), download (13) and option 18 act only on the files left by
            // filterCopyrighted, and skip their action when none remain. Delete (6) takes the full
            // selection unfiltered. Any other nonzero option is only logged before the reset
            // below.
            if (option == 3) {
                ArrayList<FileData> files = filterCopyrighted(getSelectedItems());
                if (!CollectionUtil.isEmpty(files)) {
                    this.fileActionHandler.pickCopyTarget(files);
                }
            } else if (option == 4) {
                ArrayList<FileData> files2 = filterCopyrighted(getSelectedItems());
                if (!CollectionUtil.isEmpty(files2)) {
                    this.fileActionHandler.pickMoveTarget(files2);
                }
            } else if (option == 6) {
                this.fileActions.deleteFiles(getSelectedItems());
            } else if (option == 13) {
                ArrayList<FileData> files3 = filterCopyrighted(getSelectedItems());
                if (!CollectionUtil.isEmpty(files3)) {
                    this.fileActionHandler.downloadWithPermission(files3);
                }
            } else if (option == 18) {
                ArrayList<FileData> files4 = filterCopyrighted(getSelectedItems());
                if (!CollectionUtil.isEmpty(files4)) {
                    CollectionUtil.showSelectedFilesDialog((BaseActivity) getActivity(), files4);
                }
            }
            refreshActionBar();
            setSelectionMode(SelectionMode.NORMAL);
        }
    }

    public final ArrayList<FileData> filterCopyrighted(ArrayList<FileData> files) {
        // The size is taken before filtering, and a null result counts as 0. For example, 4 in and
        // 4 out shows nothing, while 4 in and 1 out shows one toast. The filtered list is returned
        // as given, null included.
        int size = files.size();
        ArrayList<FileData> newFileDatas = Utilities.filterImageFileData(files);
        if (size != (newFileDatas != null ? newFileDatas.size() : 0)) {
            CloudToast.showResource(R.string.file_execute_fail_copyright_desc, Toast.LENGTH_SHORT);
        }
        return newFileDatas;
    }

    @Override
    public OperationResult fetchUnzipResult(UnzipFileData.UnzipData unzipData) {
        // The unzip request carries the share id, the target folder id and the archive's file id
        // from unzipData.
        return ((ShareFolderApi) this.shareApi).requestUnzip(this.shareFolderId, unzipData.folderData.folderId, unzipData.fileData.fileId);
    }

    @Override
    public FileLoadTask createLoadTask(int operation, long folderId) {
        // The operation value serves both as operation and as PageLoader's page. The folderId
        // argument is not passed on.
        return new PageLoader(this, operation, operation);
    }

    /**
     * An item offers what onFileAction runs and its permission allows: a writer (1) sends, deletes,
     * moves, copies and renames a file (and unzips an archive), and deletes, moves, copies and
     * renames a folder; a reader sends and copies a file and copies a folder.
     */
    @Override
    public int[] getOptions(FileData data) {
        // Folders (subType 2) get copyShareOptions for permission 1 and copyOnlyOptions otherwise.
        // For example, permission 1 with a file named a.ZIP passes the case-insensitive check and
        // gets albumSendFileOptions.
        if (data.subType == 2) {
            return this.userPermission == 1 ? FileOptionHelper.copyShareOptions : FileOptionHelper.copyOnlyOptions;
        }
        if (this.userPermission != 1) {
            return FileOptionHelper.sendCopyOptions;
        }
        return "zip".equalsIgnoreCase(FileUtils.getFileExtension(data.fileName)) ? FileOptionHelper.albumSendFileOptions : FileOptionHelper.sendFileOptions;
    }

    @Override
    public void onFileAction(int option, FileData data) {
        // Every option is logged first, including options no branch below handles.
        FileOptionHelper.logOptionStat(getStatName(), option, data);
        if (option == 3) {
            if (Utilities.isPendingFile(data)) {
                CloudToast.showResource(R.string.file_execute_fail_copyright_desc, Toast.LENGTH_SHORT);
            } else {
                ArrayList<FileData> files = new ArrayList<>();
                files.add(data);
                // Single-item copy, move and download use the base fileActions, while rename and
                // unzip use fileActionHandler.
                this.fileActions.pickCopyTarget(files);
            }
        } else if (option == 4) {
            if (Utilities.isPendingFile(data)) {
                CloudToast.showResource(R.string.file_execute_fail_copyright_desc, Toast.LENGTH_SHORT);
            } else if (data != null) {
                ArrayList<FileData> files = new ArrayList<>();
                files.add(data);
                this.fileActions.pickMoveTarget(files);
            }
        } else if (option == 5 || option == 6) {
            // Both 5 and 6 delete the single item through the base deleteFile.
            deleteFile(data);
        } else if (option == 9) {
            if (Utilities.isPendingFile(data)) {
                CloudToast.showResource(R.string.file_execute_fail_copyright_desc, Toast.LENGTH_SHORT);
            } else {
                this.fileActionHandler.renameFile(data);
            }
        } else if (option == 10) {
            // Request code 1008 is matched again in onActivityResult.
            ShareFolderSettingActivity.startReceiveSettingFromFragment(this, 1008, data);
        } else if (option == 13) {
            if (Utilities.isPendingFile(data)) {
                CloudToast.showResource(R.string.file_execute_fail_copyright_desc, Toast.LENGTH_SHORT);
                return;
            }
            ArrayList<FileData> files = new ArrayList<>();
            files.add(data);
            this.fileActions.downloadWithPermission(files);
        } else if (option == 17 || option == 18) {
            if (!Utilities.isPendingFile(data)) {
                CollectionUtil.handleFileAction((BaseActivity) getActivity(), data);
            } else {
                CloudToast.showResource(R.string.file_execute_fail_copyright_desc, Toast.LENGTH_SHORT);
            }
        } else if (option == 37) {
            this.fileActionHandler.createUnzipFolder(data);
        }
    }

    /** The folder on screen, deleted or moved away from the bar's options, takes its page with it. */
    @Override
    public boolean removeFiles(Collection<FileData> files) {
        for (FileData file : files) {
            // The first entry that is a folder with the shown folder's id leaves the page through
            // handleBackPress. The base removal is then skipped for the whole collection, other
            // files included.
            if (file.subType == 2 && file.folderId == this.folderId) {
                handleBackPress();
                return true;
            }
        }
        return super.removeFiles(files);
    }

    /**
     * The folder on screen, renamed from the bar's options, gives the bar its new name: the bar
     * names each page after the folder its page was opened with.
     */
    @Override
    public void onFileUpdated(FileData item) {
        // Only an update to the shown folder changes the title. Every update, null included, still
        // reaches the base handler below.
        if (item != null && item.subType == 2 && item.folderId == this.folderId) {
            updateFolderName(item.fileName);
            // The activity's last item is renamed in place only when the activity is a
            // ShareContentActivity and that item has the same folder id; its title view is then
            // redrawn.
            FileData page = getActivity() instanceof ShareContentActivity ? ((ShareContentActivity) getActivity()).getLastItem() : null;
            if (page != null && page.folderId == this.folderId) {
                page.fileName = item.fileName;
                ((ShareContentActivity) getActivity()).refreshTitleView();
            }
        }
        super.onFileUpdated(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1008 with data and result code 1 or 2 is handled, and onLoaded runs only
        // when the returned folder matches the shown folder id. Every result still reaches the
        // base handler.
        if (requestCode == 1008 && data != null && (resultCode == 2 || resultCode == 1)) {
            FileData currentFolder = (FileData) data.getParcelableExtra("extra_share_folder_data");
            if (currentFolder != null && currentFolder.folderId == this.folderId) {
                onLoaded();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isParentOfShareFolder(boolean refresh, FileData data) {
        // True only when refresh is true and data's folder id equals the parent id the manager
        // gives for this share. The cast requires the injected ShareFolder to be a
        // ShareFolderManager.
        return refresh && data.folderId == ((ShareFolderManager) this.shareFolder).getParentId(this.shareFolderId);
    }

    @Override
    public int getCheckIcon() {
        return R.drawable.icon_24_selectmode_selector;
    }

    @Override
    public boolean hasDividerEnabled() {
        // Rows are drawn with dividers, and view-mode switching is disabled for this list.
        return true;
    }

    @Override
    public boolean isViewModeEnabled() {
        return false;
    }

    /** The option sheet of the selection: the chosen option runs as a selection option. */
    public void showOptionSheet(OptionBottomSheet.Builder builder) {
        // The click listener is attached before the sheet is shown. Each chosen item id then runs
        // through onOptionSelected, which refreshes the bar and leaves selection mode for nonzero
        // ids.
        OptionBottomSheet sheet = builder.build();
        sheet.clickListener = new OptionBottomSheet.OptionClickListener() {
            @Override
            public void onItemSelected(View view, int itemId) {
                SharedFolderFileFragment.this.onOptionSelected(itemId);
            }
        };
        sheet.show();
    }

    /** Tells the user the picked files are being uploaded into this folder. */
    public void showUploadProgress() {
        CloudToast.showResource(R.string.common_upload_progress, Toast.LENGTH_SHORT);
    }

    /**
     * Loads the folder on screen from the share; once it arrives, its option sheet opens. The
     * blocking progress shown before the task starts is dismissed when it ends.
     */
    public static class FileDataLoadTask extends CancelableTask<Void, Void, TrashResults.SingleFileSuccess> {
        /**
         * Kept for the whole task. onPostExecute checks getActivity to catch a fragment that has
         * been detached.
         */
        public final SharedFolderFileFragment fragment;

        public FileDataLoadTask(SharedFolderFileFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public TrashResults.SingleFileSuccess doInBackground(Void... params) {
            // Runs off the main thread and reads the share id and shown folder id from the
            // fragment at that time.
            return fragment.shareApi.getFolderById(fragment.shareFolderId, fragment.folderId);
        }

        @Override
        public void onPostExecute(TrashResults.SingleFileSuccess result) {
            super.onPostExecute(result);
            // Unregistering happens before the activity check, so it runs even when the fragment
            // is already detached.
            fragment.unregisterFromActivity();
            if (fragment.getActivity() == null) {
                return;
            }
            // A nonzero code or a missing file shows the error-code toast and opens no sheet. With
            // code 0 and no file, the toast receives code 0.
            if (result.result.code != 0 || result.file == null) {
                CloudToast.showErrorCode(result.result.code, null);
                return;
            }
            // The share's own folder offers its sharing settings, as its row on the Shared tab does
            // (the server copies, moves, renames and deletes no share itself); a folder inside it
            // offers what its row offers.
            fragment.showFileOptions(result.file, fragment.isParentOfShareFolder(true, result.file)
                    ? FileOptionHelper.folderSettingOption : fragment.getOptions(result.file));
        }
    }
}
