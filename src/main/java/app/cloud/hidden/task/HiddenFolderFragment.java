/*
 * Shows one hidden folder's files as a list screen and routes its actions through the hidden
 * folder session. newInstance packs the folder id, depth and archive data into arguments that
 * onCreate reads back, and the refresh, load-more and paging tasks defined alongside fill the
 * list. Moves use a folder picker: startFolderPicker stores the files in pendingFiles and
 * onActivityResult moves them when request 1009 returns. Deletion asks once through a guide
 * dialog, and deleting the whole hidden folder or locking it disables the session and closes the
 * host activity.
 */
package app.cloud.hidden.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.UnzipFileData;

import app.files.results.FileApiImpl;
import app.files.results.ApiResults;
import image.listener.ImageListener;
import app.api.request.OperationResult;
import app.base.activity.SelectionMode;
import app.base.activity.ToolbarBaseActivity;
import app.ui.base.list.BaseFragment;
import app.broadcast.BroadcastSender;
import app.browse.main.SelectionBackHandler;
import app.browse.main.FileListFragment;
import app.cloud.selection.menu.SelectionMenuBase;
import app.cloud.filelist.callback.FileOperator;
import app.cloud.filelist.callback.HiddenFileOperations;
import app.cloud.filelist.callback.HiddenFolderMoveTask;
import app.base.AppContext;
import e.a.a.b.a.support.BroadcastManager;
import app.network.NetworkStatusManager;
import app.toast.CloudToast;
import app.fileoption.FileOptionHelper;
import app.pager.FloatingActionButton;
import app.ui.dialog.CloudDialog;
import app.ui.dialog.FloatingMenuDialog;
import app.ui.dialog.OptionBottomSheet;
import app.ui.selectmode.SelectModeController;
import app.util.MediaTransferUtil;
import app.util.ResultTask;
import app.util.StatusBarColorHelper;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.FileUtils;
import app.util3.TaskRegistry;
import app.startup.BaseCloudApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HiddenFolderFragment extends FileListFragment implements FloatingActionButton.FloatingActionButtonListener {
    /**
     * Files waiting for the folder picker; filled by startFolderPicker and read when request 1009
     * comes back.
     */
    public ArrayList<FileData> pendingFiles = new ArrayList();
    /**
     * Set by createFileActionHelper; options, new folder, hide, delete and move all go through it.
     */
    public HiddenFileOperations fileActionHelper;
    /** The hidden folder session: its token and member id go with every call. */
    public ImageListener hiddenFolderManager = CloudHiddenFolderManager.getInstance();
    /** The hidden disk's file API, the one the session manager calls. */
    public ApiResults pageSizeProvider = ((CloudHiddenFolderManager) hiddenFolderManager).remoteRepository;
    /** The page's position in the host pager; 0 is the first hidden page. */
    public int depth;

    /**
     * Builds a fragment whose arguments carry the page code, folder id, depth and archive data;
     * onCreate reads back all but the page code.
     */
    public static HiddenFolderFragment newInstance(String pageCode, long folderId, int depth, UnzipFileData.UnzipData unzipData) {
        Bundle args = new Bundle();
        args.putString("arg_page_code", pageCode);
        args.putLong("arg_folder_id", folderId);
        args.putInt("arg_depth", depth);
        args.putParcelable("arg_unzip_data", unzipData);

        HiddenFolderFragment fragment = new HiddenFolderFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // newInstance keeps the folder, depth and archive under its own keys.
        Bundle args = getArguments();
        if (args != null) {
            // A missing folder id keeps the field's current value, while depth falls back to 0;
            // all three fields are set before super.onCreate runs.
            folderId = args.getLong("arg_folder_id", folderId);
            depth = args.getInt("arg_depth", 0);
            unzipData = args.getParcelable("arg_unzip_data");
        }
        // After super.onCreate the application's hidden folder manager is marked unhidden, the
        // opposite of the back handler's reset at the first root page.
        super.onCreate(savedInstanceState);
        ((CloudHiddenFolderManager) ((BaseCloudApplication) AppContext.context).getComponent().getHiddenFolderManager()).setUnhidden(true);
    }

    @Override
    public FileOperator createFileActionHelper() {
        // The helper is kept in fileActionHelper as well as returned, since later methods call it
        // directly.
        this.fileActionHelper = new HiddenFileOperations(this, this.folderId, this);
        return this.fileActionHelper;
    }

    @Override
    public int[] getOptions(FileData file) {
        // Options come from the helper, so createFileActionHelper must have run before this.
        return this.fileActionHelper.getDefaultOptions(file);
    }

    @Override
    public RefreshTask createRefreshTask() {
        // Refresh uses HiddenListLoader and load-more uses HiddenPairLoader, both bound to this
        // fragment.
        return new HiddenListLoader(this);
    }

    @Override
    public LoadMoreTask createLoadMoreTask() {
        return new HiddenPairLoader(this);
    }

    @Override
    public BaseFragment.BackHandler createBackHandler() {
        // Leaving from the first root page in normal mode marks the session as not unhidden and
        // broadcasts the review popup request; the selection back handler is returned in every
        // case.
        if (this.selectionMode == SelectionMode.NORMAL && isRootFolder() && this.depth == 0) {
            ((CloudHiddenFolderManager) CloudApplication.getInstance().getComponent().getHiddenFolderManager()).setUnhidden(false);
            BroadcastSender.send("com.skt.prod.cloud.SHOW_REVIEW_POPUP_BY_HIDDEN_FOLDER", BroadcastManager.getInstance((BaseCloudApplication) AppContext.context));
        }
        return new SelectionBackHandler(this);
    }

    @Override
    public void configureActionBar(TActionBar actionBar) {
        // Old buttons are cleared first; selection mode leaves the bar empty, the root gets a lock
        // button and a subfolder gets a more button.
        actionBar.clearButtons();
        if (this.selectionMode == SelectionMode.NORMAL) {
            if (isRootFolder()) {
                actionBar.addImageTextButton(R.drawable.appbar_btn_lock_selector, R.string.common_lock, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignored once the view is destroyed; otherwise the session is disabled, a
                        // toast and the review broadcast go out, and the host activity closes.
                        if (!HiddenFolderFragment.this.viewDestroyed) {
                            ((CloudHiddenFolderManager) HiddenFolderFragment.this.hiddenFolderManager).disable();
                            CloudToast.showResource(R.string.hidden_lock_folder_desc, Toast.LENGTH_SHORT);
                            BroadcastSender.send("com.skt.prod.cloud.SHOW_REVIEW_POPUP_BY_HIDDEN_FOLDER", BroadcastManager.getInstance((BaseCloudApplication) AppContext.context));
                            HiddenFolderFragment.this.finishHostActivity();
                        }
                    }
                });
            } else {
                actionBar.addImageButton(R.drawable.appbar_btn_more_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the network manager's isSupported check is true, a server error
                        // toast shows and no fetch task is made.
                        if (NetworkStatusManager.instance.isSupported()) {
                            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT);
                            return;
                        }
                        HiddenFolderFragment.this.registerWithActivity((Object) HiddenFolderFragment.this);
                        CancelableTask<Void, Void, FileData> task = new FileFetchTask(HiddenFolderFragment.this);
                        TaskRegistry.getOrCreateGroup(HiddenFolderFragment.this).addTask(task);
                        task.stop();
                    }
                });
            }
        }
    }

    @Override
    public int getNavigationIcon() {
        return R.drawable.icon_42_arrow_left_white_selector;
    }

    @Override
    public SelectionMenuBase createFileOperator() {
        return new SelectModeController((ToolbarBaseActivity) getActivity(), getStatName()) {
            @Override
            public void animateTo(int action) {
                // Runs the picked action, then rebuilds the action bar and returns to normal mode.
                HiddenFolderFragment.this.onDialogItemSelected(action);
                HiddenFolderFragment.this.refreshActionBar();
                HiddenFolderFragment.this.setSelectionMode(SelectionMode.NORMAL);
            }

            @Override
            public void setVisibleItems(int[] options) {
                FileData selectedFile = null;
                // Exactly one selected file opens that file's option sheet; zero or several
                // selected files get a generic bottom sheet with the same options.
                if (HiddenFolderFragment.this.selectedItems.size() == 1) {
                    selectedFile = HiddenFolderFragment.this.selectedItems.iterator().next();
                }

                if (selectedFile != null) {
                    HiddenFolderFragment.this.showFileOptions(selectedFile, options);
                } else {
                    OptionBottomSheet.Builder builder = new OptionBottomSheet.Builder(host);
                    builder.addItems(options);
                    host.showFilter(builder);
                }
            }
        };
    }

    @Override
    public int getRefreshColor() {
        // The refresh indicator and the theme share the same blue-black color.
        return ContextCompat.getColor(getContext(), R.color.blue_black);
    }

    @Override
    public int getThemeColor() {
        return ContextCompat.getColor(getContext(), R.color.blue_black);
    }

    @Override
    public void onFocused() {
        super.onFocused();
        // The status bar is forced black while this screen is focused. onUnfocused resets both
        // cached color ids to -1 so no black entry is left behind.
        StatusBarColorHelper.getInstance().setColorAndApply(R.color.black, false, getActivity());
        StatusBarColorHelper.getInstance().setColorAndApply(R.color.black, true, getActivity());
    }

    @Override
    public void onUnfocused() {
        super.onUnfocused();
        StatusBarColorHelper.getInstance().setColorAndApply(-1, false, getActivity());
        StatusBarColorHelper.getInstance().setColorAndApply(-1, true, getActivity());
    }

    @Override
    public String getTitle() {
        // The hidden root shows a fixed title; subfolders use the base class title.
        if (isRootFolder()) {
            return getString(R.string.common_hidden_folder);
        }
        return super.getTitle();
    }

    @Override
    public int getHeaderLayoutRes() {
        // The root's empty header has a delete button; subfolders reuse the generic empty view and
        // restyle it in onHeaderInflated.
        return isRootFolder() ? R.layout.view_hidden_file_empty : R.layout.view_file_empty;
    }

    @Override
    public void onHeaderInflated(View view) {
        // Each branch looks up only the views of the layout that getHeaderLayoutRes picked for the
        // same case.
        if (isRootFolder()) {
            view.findViewById(R.id.tv_view_hidden_file_empty_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HiddenFolderFragment.this.deleteFolder();
                }
            });
        } else {
            ((ImageView) view.findViewById(R.id.iv_file_empty_icon)).setImageResource(R.drawable.empty_hidden);
            ((TextView) view.findViewById(R.id.tv_view_file_empty_title)).setText(R.string.hidden_list_not_exist_desc);
            ((TextView) view.findViewById(R.id.tv_view_file_empty_sub_title)).setText(R.string.file_recommend_add_button_desc);
        }

        View emptyRoot = view.findViewById(R.id.empty_root);

        // The top padding grows by the fake status bar height, e.g. 16 px top plus a 24 px bar
        // gives 40 px; the other sides stay as they were.
        if (emptyRoot != null) {
            int left = emptyRoot.getPaddingLeft();
            int top = emptyRoot.getPaddingTop();
            int right = emptyRoot.getPaddingRight();
            int bottom = emptyRoot.getPaddingBottom();
            int fakeTop = getActionBarView().getFakeStatusBarHeight();

            emptyRoot.setPadding(left, top + fakeTop, right, bottom);
        }
    }

    @Override
    public boolean isRootFolder() {
        // A zero or negative id is never the root, even if memberSeq holds the same value; e.g.
        // folderId 0 with memberSeq 0 gives false.
        return this.folderId <= 0 ? false : this.folderId == ((CloudHiddenFolderManager) hiddenFolderManager).memberSeq;
    }

    @Override
    public void showFloatingMenu(int toGone) {
        // toGone is passed through to the dialog; onFabClick supplies the menu bar height.
        FloatingMenuDialog menu = new FloatingMenuDialog(getContext(), toGone, R.style.FloatingButtonMenuDialogStyle_Hidden);
        menu.addMenuItem(FloatingMenuDialog.MenuItemType.NEW_FOLDER, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HiddenFolderFragment.this.logAction("plusbt.new", "tap");
                HiddenFolderFragment.this.fileActionHelper.showNewFolderDialog();
            }
        });
        menu.addMenuItem(FloatingMenuDialog.MenuItemType.IMPORT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HiddenFolderFragment.this.logAction("plusbt.get", "tap");
                // Request code 1900 is what onActivityResult matches to hide the picked files.
                FilePickerActivity.startFolderPickerFromFragment(HiddenFolderFragment.this, 1900);
            }
        });
        menu.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // While the menu is open, selectModeTransition keeps attach from enabling the plus
                // button.
                HiddenFolderFragment.this.selectModeTransition = true;
            }
        });
        menu.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The flag is cleared before updateFloatingControls runs, so the update sees the
                // menu as closed.
                HiddenFolderFragment.this.selectModeTransition = false;
                HiddenFolderFragment.this.updateFloatingControls();
            }
        });
        menu.show();
        // The shown menu joins the fragment's task group like the other dialogs here.
        TaskRegistry.getOrCreateGroup(this).addTask(menu);
    }

    /** The plus button opens the floating menu (new folder, import). */
    @Override
    public void onFabClick(FloatingActionButton button) {
        if (!this.viewDestroyed) {
            showFloatingMenu(getResources().getDimensionPixelSize(R.dimen.menubar_height));
        }
    }

    /** Long press is switched off for this button (attach), so nothing ends here. */
    @Override
    public void onLongPressEnd() {
    }

    @Override
    public void attach(FloatingActionButton control) {
        control.setInnerCircleDrawableResourceId(R.drawable.floating_btn_blueblack_plus_selector);
        control.setLoadingLineColor(ContextCompat.getColor(getContext(), R.color.blue_black));
        control.setFloatingActionButtonListener(this);
        control.setLongPressEnabled(false);
        // During the first load, in selection mode or while the floating menu is open, the button
        // is hidden and disabled; otherwise it is enabled and stopSlide is called.
        if (this.firstLoad || this.selectionMode == SelectionMode.SELECTION || this.selectModeTransition) {
            control.hideSlide();
            control.setControlEnabled(false);
            return;
        }
        control.setControlEnabled(true);
        control.stopSlide();
    }

    /**
     * Asks before deleting the whole hidden folder; on yes a background task calls getRoot with
     * the session token and member id. Success shows a toast, disables the session, opens the home
     * screen at the root folder and closes the host activity; failure shows the error code.
     */
    public final void deleteFolder() {
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
        CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(getContext());
        builder.setBodyMode(100);
        builder.setTitleRes(R.string.hidden_delete_folder_question);
        builder.setPositiveButtonRes(R.string.common_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(HiddenFolderFragment.this);
                CancelableTask<Void, Void, OperationResult> deleteWorker = new ResultTask<OperationResult>() {
                    @Override
                    public void onSuccess(OperationResult result) {
                        CloudToast.showResource(R.string.delete_complete_desc, Toast.LENGTH_SHORT);
                        ((CloudHiddenFolderManager) HiddenFolderFragment.this.hiddenFolderManager).disable();
                        HiddenFolderFragment.this.getContext().startActivity(HomeGMActivity.createTargetIntent(HiddenFolderFragment.this.getContext(), HomeGMActivity.TargetActivity.ROOT_FOLDER, null));
                        HiddenFolderFragment.this.finishHostActivity();
                    }

                    @Override
                    public void onErrorCode(int resultCode) {
                        CloudToast.showErrorCode(resultCode, null);
                    }

                    @Override
                    public OperationResult doInBackground(Void... params) {
                        CloudHiddenFolderManager manager = (CloudHiddenFolderManager) HiddenFolderFragment.this.hiddenFolderManager;
                        return ((FileApiImpl) HiddenFolderFragment.this.pageSizeProvider).getRoot(manager.token, manager.memberId);
                    }
                };

                deleteWorker.stopAndReturn();
                group.addTask(deleteWorker);
            }
        });
        builder.setNegativeButton(R.string.common_no, null);
        CancelableDialog dialog = builder.build();
        group.addTask(dialog);
        dialog.showDialog();
    }

    @Override
    public OperationResult fetchUnzipResult(UnzipFileData.UnzipData param) {
        // Uses the session token and member id with the archive's folder id and file id.
        return ((FileApiImpl) this.pageSizeProvider).getShareInfo(((CloudHiddenFolderManager) this.hiddenFolderManager).token, ((CloudHiddenFolderManager) this.hiddenFolderManager).memberId, param.folderData.folderId, param.fileData.fileId);
    }

    @Override
    public void openFile(FileData file) {
        // Only a zip extension, in any letter case, opens through openZipFile; e.g. "a.ZIP" does.
        if ("zip".equalsIgnoreCase(FileUtils.getFileExtension(file.fileName))) {
            openZipFile(file);
        } else {
            viewFile(file);
        }
    }

    @Override
    public FileLoadTask createLoadTask(int direction, long fileId) {
        return new HiddenFilePager(this, direction, direction);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1900 is the import picker from the floating menu: the picked files are taken from
        // temporary storage by the key in the result and hidden into this folder; a null list does
        // nothing.
        if (requestCode == 1900) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<FileData> resultPick = (ArrayList) MediaTransferUtil.takeTemporary(data.getStringExtra("extra_selected_files_key"));
                if (resultPick != null) {
                    this.fileActionHelper.hideFiles(this.folderId, resultPick);
                }
            }
        } else if (requestCode != 1009) {
            // Any request code other than 1900 and 1009 goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            // 1009 comes from startFolderPicker: the picked folder receives pendingFiles through a
            // HiddenFolderMoveTask, with a loading view shown first; a null intent or missing
            // folder leaves the files pending.
            FileData pickedFolder = null;
            if (data != null) {
                pickedFolder = (FileData) data.getParcelableExtra("extra_selected_folder_key");
            }

            if (pickedFolder != null) {
                HiddenFileOperations helper = this.fileActionHelper;
                ArrayList<FileData> files = this.pendingFiles;
                // The loading view and the task group both belong to the helper's fragment; the
                // move task then runs with one null argument.
                helper.fragment.showLoading(R.string.hidden_progress_release, false, null);
                HiddenFolderMoveTask task = new HiddenFolderMoveTask(helper, pickedFolder, files);
                TaskRegistry.getOrCreateGroup(helper.fragment).addTask(task);
                task.execute(new Void[]{null});
            }
        }
    }

    @Override
    public void onFileAction(int action, FileData file) {
        // Action 8 on one file starts the folder picker for that file alone; every other action
        // goes to the base class.
        if (action == 8) {
            FileOptionHelper.logOptionStat(getStatName(), action, file);
            startFolderPicker(Collections.singletonList(file));
            return;
        }
        super.onFileAction(action, file);
    }

    @Override
    public int[] getItemColors(FileData file, int col) {
        // The same option colors are returned for every file and column.
        return FileOptionHelper.deleteFullAltOptions;
    }

    @Override
    public void onFilesSet(List<FileData> rows) {
        // Paging is reset before the rows update.
        resetPaging();
        onRowsUpdated();
    }

    @Override
    public void onDialogItemSelected(int action) {
        switch(action) {
            // Action 8 in selection mode sends all selected files to the folder picker, then
            // leaves selection mode.
            case 8: {
                FileOptionHelper.logSelectModeStat(getStatName(), action);
                startFolderPicker(getSelectedItems());
                refreshActionBar();
                setSelectionMode(SelectionMode.NORMAL);
                break;
            }
            default: {
                super.onDialogItemSelected(action);
            }
        }
    }

    @Override
    public boolean supportsItemType(int type) {
        return type == 5;
    }

    @Override
    public void confirmDelete(ArrayList<FileData> list) {
        // Until the guide flag is set, a delete prompt comes first; its yes button sets the flag
        // and calls back here, so the second call goes to deleteFiles.
        if (!((CloudPreferenceManager) this.preferenceManager).isHiddenDeletionGuideShown()) {
            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
            CloudDialog dialog = CloudDialog.showTwoChoiceResDialog(getContext(), R.string.delete_question, R.string.hidden_delete_file_desc_and, R.string.common_yes, R.string.common_no, new DeleteConfirmListener(this, list), null);

            dialog.show();
            group.addTask(dialog);
            return;
        }
        this.fileActionHelper.deleteFiles(list);
    }

    public final void startFolderPicker(List<FileData> list) {
        // The list is copied into pendingFiles rather than kept, so a one-element singletonList
        // works and a new pick replaces the previous files.
        this.pendingFiles.clear();
        this.pendingFiles.addAll(list);

        // Request code 1009 ties the picker result back to onActivityResult, which reads
        // pendingFiles.
        FilePickerActivity.startPickerFromFragmentWithPage(this, null, null, false, 1009, null);
    }
}
