package app.browse.main;

import app.base.AppContext;
import app.di.activities.AppComponent;
import app.startup.BaseCloudApplication;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.core.os.CancellationSignal;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.folder.fragment.FooterData;
import com.skt.prod.cloud.activities.view.CloudCheckBox;
import com.skt.prod.cloud.activities.view.ListLoadMoreFooterView;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.fastscroller.RecyclerViewVerticalFastScroller;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.UnzipFileData;

import app.api.request.OperationResult;
import app.base.activity.SelectableItem;
import app.base.activity.SelectionMode;
import app.callback.Marker;
import app.club.ui.holder.RowViewHolder;
import app.cloud.dao.FileDao;
import app.cloud.filelist.callback.FileOperator;
import app.cloud.filelist.footer.DetailedFileViewHolder;
import app.cloud.filelist.footer.FileItemViewHolder;
import app.cloud.filelist.footer.FolderItemViewHolder;
import app.cloud.filelist.footer.FooterPresenter;
import app.cloud.filelist.footer.GridItemViewHolder;
import app.cloud.folder.inject.CloudFolderManager;
import app.cloud.selection.ViewMode;
import app.cloud.selection.menu.SelectionMenuBase;
import app.common.CollectionUtil;
import app.toast.CloudToast;
import app.ui.dialog.OptionBottomSheet;
import app.pager.FloatingActionButton;
import app.recycler.decor.AbstractDividerDecoration;
import app.recycler.decor.ListDividerDecoration;
import app.ui.base.list.BaseFragment;
import app.ui.base.list.SelectableListFragment;
import app.util3.CancelableTask;
import app.widget.FolderEvents;

import app.api.ResultListener;
import app.base.activity.ToolbarBaseActivity;
import app.cloud.filelist.footer.mode.FileViewHolder;
import app.cloud.filelist.footer.HiddenFolderViewHolder;
import com.skt.prod.cloud.activities.folder.fragment.HeaderData;
import com.skt.prod.cloud.activities.folder.fragment.HiddenFolderData;
import com.skt.prod.cloud.activities.folder.fragment.HiddenFolderItemView;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import app.cloud.selection.FileActionListener;
import app.cloud.selection.FileSupplier;
import app.cloud.selection.menu.SelectionMenu;
import app.content.model.FileWithCount;
import app.content.model.FileWithMediaList;
import app.fileoption.FileOptionHelper;
import app.story.download.CloudTransferManager;
import app.story.download.TransferFactory;
import app.transfer.task.TransferTask;
import app.ui.dialog.CloudDialog;
import app.ui.dialog.FloatingMenuDialog;
import app.util.MediaTransferUtil;
import app.util3.TaskRegistry;
import com.skt.prod.cloud.activities.share.LinkShareSettingActivity;
import com.skt.prod.cloud.activities.share.ShareFolderSettingActivity;
import com.skt.prod.cloud.model.MediaData;

import java.io.File;
import java.util.Collection;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud file list: shows the files of one folder, loads them page by page (a cached list
 * first, then the server's pages), and switches between normal and selection mode. Screens that
 * list other files (shared folders, trash, favorites, hidden folder, search) extend it and
 * replace the loading tasks and action helper.
 */
public class FileListFragment extends SelectableListFragment<FileData, SelectableItem<FileData>>
        implements app.cloud.filelist.callback.FileListCallbacks, PresenterBinder.ViewHost, app.base.activity.Titled {

    public static final int DEFAULT_PAGE_SIZE = 100;

    public long folderId;
    public CloudFolderManager folderRepository;
    public FolderEvents preferenceManager;
    public FileDao databaseHelper;
    public ViewMode viewMode = ViewMode.LIST;
    public GridSpanHelper gridSpanHelper = new GridSpanHelper();
    public AbstractDividerDecoration dividerDecoration;
    public ListPaddingDecoration fileListDecoration = new ListPaddingDecoration();
    public FileListListener fileListListener;
    /** Set by the home screen, which hides its banner with the toolbar. */
    public Marker toolbarListener;
    public FileOperator fileActions;
    public SelectionMenuBase selectionMenu;
    /** The floating "+" button, made in onViewCreated when the screen has one. */
    public PresenterBinder floatingButtonController;
    /** The list header, when the screen has one (isListHeaderEnabled). */
    public HeaderViewHolder listHeader;
    public BaseFragment.BackHandler backHandler;
    public CloudCheckBox selectAllCheckBox;
    public RefreshTask refreshTask;
    public FileLoadTask fileLoadTask;
    public LoadMoreTask loadMoreTask;
    public boolean viewDestroyed;
    public boolean selectModeTransition;
    public UnzipFileData.UnzipData unzipData;
    public FileData pendingFileRemoval;
    public String folderName;
    public int loadState;
    public int pendingAction;
    public FileData pendingActionFile;
    public long initialFileId = -1L;
    /** Whether the first page failed to load: the list then shows the error view. */
    public boolean loadFailed;

    /** Called by the hosting screen when the folder's files were loaded. */
    public interface FileListListener {
        default void onFilesLoaded(long folderId, List<FileData> files) {}
    }

    public enum HeaderMode {
        NONE,
        ACTION_BAR
    }

    /**
     * A list of one folder. position is the page index in the hosting pager, initialFileId the
     * file to scroll to once loaded (-1 for none), unzipData an archive to unpack once shown.
     */
    public static FileListFragment newInstance(String tag, long folderId, int position, String folderName,
                                               boolean inPager, long initialFileId,
                                               UnzipFileData.UnzipData unzipData) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        args.putLong("arg_folder_id", folderId);
        args.putInt("position", position);
        args.putString("arg_folder_name", folderName);
        args.putBoolean("inPager", inPager);
        args.putLong("initialFileId", initialFileId);
        fragment.setArguments(args);
        fragment.unzipData = unzipData;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The folder manager, the preferences and the file DAO that the loaders read come from the
        // application's component (the same ones FileSearchFragment's injector hands out).
        AppComponent component = (AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences();
        folderRepository = component.repositoryProvider.get();
        preferenceManager = component.httpClientProvider.get();
        databaseHelper = component.fileDaoProvider.get();
        Bundle args = getArguments();
        if (args != null) {
            // The pickers, the shared-folder screens and newInstance all write these keys.
            folderId = args.getLong("arg_folder_id", folderId);
            folderName = args.getString("arg_folder_name");
            initialFileId = args.getLong("initialFileId", -1L);
        }
        if (fileActions == null) {
            fileActions = createFileActionHelper();
        }
        if (selectionMenu == null) {
            selectionMenu = createFileOperator();
        }
        if (backHandler == null) {
            backHandler = createBackHandler();
        }
        pageLoadListener = new ScrollListener(this);
        useHeader = isListHeaderEnabled();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewDestroyed = false;
        recyclerView.addOnScrollListener(new FastScrollListener());
        // The floating "+" button sits over the list, as the gallery's does.
        if (isFloatingEnabled()) {
            FloatingActionButton fab = new FloatingActionButton(getContext(), getResources().getDimensionPixelSize(R.dimen.menubar_height));
            fab.setInnerCircleDrawableResourceId(R.drawable.floating_btn_gallery_plus_selector);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            contentFrame.addView(fab, params);
            fab.settleSlide();
            floatingButtonController = new PresenterBinder(fab, this);
            fileListDecoration.padding = getResources().getDimensionPixelSize(R.dimen.floating_action_button_height);
        }
        if (useHeader && headerContainer != null) {
            View header = getLayoutInflater().inflate(R.layout.view_file_list_header_lists, headerContainer, false);
            headerContainer.addView(header);
            listHeader = new HeaderViewHolder(header);
            listHeader.getSelectModeLabel().setOnClickListener(new SelectModeClickListener(this));
            listHeader.getListTypeButton().setOnClickListener(new ViewModeClickListener(this));
            listHeader.getSortLabel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.skt.prod.cloud.business.CloudPreferenceManager prefs =
                            (com.skt.prod.cloud.business.CloudPreferenceManager) preferenceManager;
                    app.pager.SortDialogs.showSortDialog(getContext(), prefs.getFolderSortType(),
                            prefs.getFolderOrderType(), new OwnerHolder(FileListFragment.this));
                }
            });
            selectAllCheckBox = header.findViewById(R.id.cb_file_list_header_select_all);
            selectAllCheckBox.setOnCheckedChangeListener(new SelectAllCheckListener(this));
            header.findViewById(R.id.tv_file_list_header_done).setOnClickListener(new NormalModeClickListener(this));
            bindListHeader();
        }
        if (firstLoad) {
            refreshFiles();
        }
    }

    /** The list header: sort and list/grid in normal mode, select all and done in selection mode. */
    public void bindListHeader() {
        if (listHeader == null) {
            return;
        }
        com.skt.prod.cloud.business.CloudPreferenceManager prefs =
                (com.skt.prod.cloud.business.CloudPreferenceManager) preferenceManager;
        boolean normal = selectionMode == SelectionMode.NORMAL;
        HeaderData data = new HeaderData(true, normal && isViewModeEnabled(), viewMode,
                prefs.getFolderSortType(), prefs.getFolderOrderType());
        data.setChecked(normal);
        data.setDisplayed(normal);
        listHeader.bind(data);
        selectAllCheckBox.setVisibility(normal ? View.GONE : View.VISIBLE);
        headerContainer.findViewById(R.id.tv_file_list_header_done).setVisibility(normal ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        cancelTasks();
        super.onDestroyView();
    }

    public void cancelTasks() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if (fileLoadTask != null) {
            fileLoadTask.cancel(true);
            fileLoadTask = null;
        }
        if (loadMoreTask != null) {
            loadMoreTask.cancel(true);
            loadMoreTask = null;
        }
    }

    // ----- hooks the screens replace -----

    public FileOperator createFileActionHelper() {
        return new FileOperator(this, folderId, this);
    }

    /**
     * The selection menu: its options come back through onDialogItemSelected; a second sheet is
     * the file's own option sheet when one file is selected.
     */
    public SelectionMenuBase createFileOperator() {
        if (!(getActivity() instanceof ToolbarBaseActivity)) {
            return null;
        }
        return new SelectionMenu((ToolbarBaseActivity) getActivity(), getStatName()) {
            @Override
            public void animateTo(int action) {
                onDialogItemSelected(action);
            }

            @Override
            public void setVisibleItems(int[] options) {
                if (selectedItems.size() == 1) {
                    showFileOptions(selectedItems.iterator().next(), options);
                } else {
                    OptionBottomSheet.Builder builder = new OptionBottomSheet.Builder(host);
                    builder.addItems(options);
                    attachActionTask(builder);
                }
            }
        };
    }

    public BaseFragment.BackHandler createBackHandler() {
        return new SelectionBackHandler(this);
    }

    public RefreshTask createRefreshTask() {
        return new FileLoader(this);
    }

    public FileLoadTask createLoadTask(int offset, long targetFileId) {
        return new FolderPageLoader(this, offset, targetFileId, offset);
    }

    public LoadMoreTask createLoadMoreTask() {
        return new ListPageLoader(this);
    }

    /**
     * The rows of the list that are no files (the screens count their own; ScrollListener and
     * select-all subtract them from the row count). A page of files is DEFAULT_PAGE_SIZE long.
     */
    public int getPageSize() {
        return 0;
    }

    /** The action bar title: the folder's name. */
    public String getTitle() {
        return folderName;
    }

    /** The check mark drawn on selected rows; 0 for the row's own. */
    public int getCheckIcon() {
        return 0;
    }

    /** Where the screen shows its title: NONE leaves the host's header as it is. */
    public HeaderMode getHeaderMode() {
        return HeaderMode.NONE;
    }

    /** The icon of the list/grid switch: the mode a tap switches to. */
    public int getViewModeIcon() {
        return 0;
    }

    /** The list's padding; screens make room for bars drawn over the list. */
    public void applyListInsets(Rect insets) {}

    /** Space around the last row, so the floating button does not cover it. */
    public void setFooterOffsets(Rect outRect) {
        outRect.bottom = fileListDecoration.padding;
    }

    public boolean isHeaderEnabled() {
        return false;
    }

    public boolean hasOptionMenu() {
        return true;
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        super.setupActionBar(actionBar);
        String title = getTitle();
        if (actionBar != null && title != null) {
            actionBar.setTitleText(title);
        }
        configureActionBar(actionBar);
    }

    public void configureActionBar(TActionBar actionBar) {}

    /** In selection mode the selection menu stays shown when the bar is refreshed. */
    @Override
    public void onActionBarRefresh() {
        if (selectionMode == SelectionMode.SELECTION && selectionMenu != null) {
            attachActionTask(selectionMenu.current);
        }
    }

    public void onEmptyViewInflated(View emptyView) {
        ((ImageView) emptyView.findViewById(R.id.iv_file_empty_icon)).setImageResource(R.drawable.empty_file);
        ((TextView) emptyView.findViewById(R.id.tv_view_file_empty_title)).setText(R.string.file_list_not_exist_desc);
        ((TextView) emptyView.findViewById(R.id.tv_view_file_empty_sub_title)).setText(R.string.file_recommend_add_button_desc);
    }

    public void onErrorViewInflated(View errorView) {}

    /** Removes the rows of the given files; true when any row was removed. */
    public boolean removeFiles(Collection<FileData> files) {
        boolean removed = false;
        for (FileData file : files) {
            SelectableItem<FileData> row = findRowByData(file);
            if (row != null) {
                removeRow(row, true);
                selectedItems.remove(file);
                removed = true;
            }
        }
        if (removed) {
            rowAdapter.notifyDataSetChanged();
            onRowsUpdated();
        }
        return removed;
    }

    /** The user's root folder (the pickers show the shared folders there, the folder tab its hidden-folder row). */
    public boolean isRootFolder() {
        return folderId == ((com.skt.prod.cloud.business.CloudPreferenceManager) preferenceManager).getRootFolderId();
    }

    public boolean isViewModeEnabled() {
        return true;
    }

    /** A pull reloads the folder (onRefresh). */
    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    public boolean isListHeaderEnabled() {
        return true;
    }

    public boolean isFooterEnabled() {
        return false;
    }

    public boolean isFloatingButtonVisible() {
        return selectionMode == SelectionMode.NORMAL;
    }

    /** Takes the host's floating button: shown only while the screen wants it; a tap opens the "+" menu. */
    public void attach(FloatingActionButton fab) {
        fab.setLongPressEnabled(false);
        fab.setFloatingActionButtonListener(new FloatingActionButton.FloatingActionButtonListener() {
            @Override
            public void onFabClick(FloatingActionButton button) {
                if (!viewDestroyed) {
                    showFloatingMenu(getResources().getDimensionPixelSize(R.dimen.menubar_height));
                }
            }

            @Override
            public void onLongPressEnd() {
            }
        });
        // Slid in or out, as the gallery's button is: the slide also moves it back from below the
        // list, where settleSlide left it.
        if (isFloatingButtonVisible()) fab.stopSlide(); else fab.hideSlide();
    }

    public boolean hasDividerEnabled() {
        return viewMode == ViewMode.LIST;
    }

    public boolean canChangeViewMode() {
        return isViewModeEnabled() && selectionMode == SelectionMode.NORMAL;
    }

    public int[] getOptions(FileData data) {
        return fileActions != null ? fileActions.getDefaultOptions(data) : new int[0];
    }

    /** Runs an option of one file's sheet through the file operator. */
    public void onFileAction(int action, FileData file) {
        if (fileActions == null || file == null) {
            return;
        }
        FileOptionHelper.logOptionStat(getStatName(), action, file);
        ArrayList<FileData> files = new ArrayList<>();
        files.add(file);
        switch (action) {
            case 1: showFileOptions(file, fileActions.buildOptions(file, action)); break;
            case 2: case 11:
                if (file.favoriteYn) fileActions.removeFavorite(file); else fileActions.addFavorite(file);
                break;
            case 3: fileActions.pickCopyTarget(files); break;
            case 4: fileActions.pickMoveTarget(files); break;
            case 5: case 6: confirmDelete(files); break;
            case 7: fileActions.hideFiles(0L, files); break;
            case 9: fileActions.renameFile(file); break;
            case 10: ShareFolderSettingActivity.startSendSettingFromFragment(this, 1008, file); break;
            case 13: fileActions.downloadWithPermission(files); break;
            case 14: if (file.encryptedYn) fileActions.decryptFile(file); else fileActions.encryptFile(file); break;
            case 15: case 22: LinkShareSettingActivity.startLinkShare(getActivity(), files); break;
            case 16: fileActions.refreshShortcuts(files); break;
            case 17: case 18: CollectionUtil.handleFileAction((app.base.activity.BaseActivity) getActivity(), file); break;
            case 19: fileActions.shareFolder(file); break;
            case 20: fileActions.deleteFiles(files); break;
            case 37: fileActions.checkStoragePermission(file); break;
            default: break;
        }
    }

    /** An option of the selection menu: it runs on the selected files, then the list leaves selection mode. */
    @Override
    public void onDialogItemSelected(int action) {
        ArrayList<FileData> files = getSelectedItems();
        if (fileActions == null || files.isEmpty()) {
            return;
        }
        FileOptionHelper.logSelectModeStat(getStatName(), action);
        switch (action) {
            case 3: fileActions.pickCopyTarget(files); break;
            case 4: fileActions.pickMoveTarget(files); break;
            case 5: case 6: confirmDelete(files); break;
            case 7: fileActions.hideFiles(0L, files); break;
            case 13: fileActions.downloadWithPermission(files); break;
            case 15: case 22: LinkShareSettingActivity.startLinkShare(getActivity(), files); break;
            case 16: fileActions.refreshShortcuts(files); break;
            case 20: fileActions.deleteFiles(files); break;
            default: return;
        }
        refreshActionBar();
        setSelectionMode(SelectionMode.NORMAL);
    }

    /** A tap on a row in normal mode: a folder opens in the host's pages, a file in its viewer. */
    public void onItemClick(SelectableItem<FileData> item) {
        FileData file = item == null ? null : item.data;
        if (file == null) {
            return;
        }
        if (file.subType == 2 || file.category == 2) {
            if (getActivity() instanceof FileActionListener) {
                ((FileActionListener) getActivity()).onFileAction(file);
            }
        } else {
            openFile(file);
        }
    }

    public void openItem(SelectableItem<FileData> item) {
        onItemClick(item);
    }

    // ----- row listeners -----

    /** Tap: toggles the row in selection mode, otherwise opens it. */
    public RowViewHolder.RowSelectListener<SelectableItem<FileData>> createClickListener() {
        final LoadResultListener openListener = new LoadResultListener(this);
        return new RowViewHolder.ThrottledRowSelectListener<SelectableItem<FileData>>(
                new RowViewHolder.RowSelectListener<SelectableItem<FileData>>() {
                    @Override
                    public void onRowSelect(SelectableItem<FileData> row) {
                        if (viewDestroyed || row == null) {
                            return;
                        }
                        if (selectionMode == SelectionMode.SELECTION) {
                            setRowChecked(row, !selectedItems.contains(row.data));
                        } else {
                            openListener.onRowSelect(row);
                        }
                    }
                });
    }

    /** Long press: enters selection mode with the row selected. */
    public RowViewHolder.RowClickListener<SelectableItem<FileData>> createLongClickListener() {
        return new RowViewHolder.RowClickListener<SelectableItem<FileData>>() {
            @Override
            public void onRowClick(SelectableItem<FileData> row) {
                if (viewDestroyed || row == null || selectionMode == SelectionMode.SELECTION) {
                    return;
                }
                onSelectModeEnter();
                setRowChecked(row, true);
            }
        };
    }

    /** The row's more button: the file's option sheet. */
    public RowViewHolder.RowSelectListener<SelectableItem<FileData>> createMoreClickListener() {
        return new RowViewHolder.RowSelectListener<SelectableItem<FileData>>() {
            @Override
            public void onRowSelect(SelectableItem<FileData> row) {
                if (!viewDestroyed && row != null && row.data != null) {
                    showFileOptions(row.data, getOptions(row.data));
                }
            }
        };
    }

    /** The row's check box. */
    public RowViewHolder.RowStateListener<SelectableItem<FileData>> createCheckedChangeListener() {
        return new RowViewHolder.RowStateListener<SelectableItem<FileData>>() {
            @Override
            public void onStateChanged(SelectableItem<FileData> row, boolean selected) {
                if (!viewDestroyed && row != null) {
                    setRowChecked(row, selected);
                }
            }
        };
    }

    public void setRowChecked(SelectableItem<FileData> row, boolean checked) {
        if (checked) {
            if (!selectedItems.contains(row.data) && getSelectedCount() >= 5000) {
                CloudToast.showResource(R.string.hidden_select_5000limit_desc_and, Toast.LENGTH_SHORT);
                return;
            }
            row.hidden = true;
            selectedItems.add(row.data);
        } else {
            row.hidden = false;
            selectedItems.remove(row.data);
        }
        refreshRow(row.data);
        updateSelectionTitle();
    }

    /**
     * The option sheet of one file, headed by its info: a folder's count of folders and files, a
     * file's modified date and size. The chosen option runs through ItemActionListener.
     */
    public void showFileOptions(FileData file, int[] options) {
        if (getContext() == null || options == null || options.length == 0) {
            return;
        }
        boolean folder = file.subType == 2;
        OptionBottomSheet sheet = OptionBottomSheet.create(getContext(), file.fileName,
                folder ? (fileActions == null ? null : fileActions.getFileCountText(getContext(), file))
                        : app.util2.DateTimeUtils.format(file.modifiedYmdt, getString(R.string.cal_yyyyMMdd_and)),
                file.subType == 1 ? app.util.Utilities.formatFileSize(file.fileSize) : null, false, options, file);
        sheet.clickListener = new ItemActionListener(this, file, false);
        sheet.show();
    }

    /** 1: more pages may follow, 2: the list is complete. */
    public void setLoadState(int state) {
        loadState = state;
        setLoadingMore(false);
        if (state == 2 && isFooterEnabled()) {
            addFooterView();
        }
    }

    /** Shows the empty/error view in place of an empty list. */
    public void showErrorView() {
        stopRefreshing();
        if (getRowCount() == 0) {
            addHeaderView();
        }
    }

    public void clearList() {
        if (rowAdapter != null) {
            rowAdapter.clearRows();
            rowAdapter.notifyDataSetChanged();
        }
        selectedItems.clear();
    }

    /**
     * Runs a row option; screens handle their options in onFileAction. In selection mode the sheet
     * is the selection menu's for its one selected file: as with several, the list leaves selection mode.
     */
    public void performAction(int action, FileData file) {
        onFileAction(action, file);
        if (action != 0 && selectionMode == SelectionMode.SELECTION) {
            refreshActionBar();
            setSelectionMode(SelectionMode.NORMAL);
        }
    }

    /** Whether the option asks before it runs; no option does unless a screen says so. */
    public boolean needsConfirmation(int action) {
        return false;
    }

    /** The confirm button text; also keeps the option to run once confirmed. */
    public String getConfirmText(FileData file, int action) {
        pendingAction = action;
        pendingActionFile = file;
        return getString(android.R.string.ok);
    }

    public String getConfirmMessage(boolean favorite, FileData file) {
        return file != null ? file.fileName : null;
    }

    public void showMessageConfirm(String message, String confirmText, Object listener) {
        showFileConfirm(null, confirmText, message, listener);
    }

    public void showFileConfirm(FileData file, String confirmText, String message, Object listener) {
        if (getActivity() == null) {
            return;
        }
        final int action = pendingAction;
        final FileData target = pendingActionFile;
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performAction(action, target);
                    }
                })
                .show();
    }

    /** Deletes the file (to the trash) on the server; its row goes once the server did it. */
    public void deleteFile(FileData file) {
        ArrayList<FileData> files = new ArrayList<>();
        files.add(file);
        trashFiles(files);
    }

    /** Moves the files to the trash through the server (resource/Delete) and removes their rows. */
    public void trashFiles(List<FileData> files) {
        showBlockingDialog(false, null);
        fileActions.fetchResults(files, new ResultListener<Pair<List<FileData>, List<FileWithCount>>>() {
            @Override
            public void onData(Pair<List<FileData>, List<FileWithCount>> result) {
                unregisterFromActivity();
                removeFiles(fileActions.collectFiles(result.first, result.second));
                onEmpty();
                // A delete the server refused for every item says why, not that it was done.
                if (result.first.isEmpty() && !result.second.isEmpty()) {
                    CloudToast.showErrorCode(result.second.get(0).count, null);
                    return;
                }
                fileActions.showTrashMoveComplete();
            }

            @Override
            public void onCode(int code) {
                unregisterFromActivity();
                CloudToast.showErrorCode(code, null);
            }
        });
    }

    /** Files handed over by another app or a picker: uploaded into this folder. */
    public void process(ArrayList<File> files) {
        process(files, folderId, folderName);
    }

    /** Files uploaded into the folder of that id and name. */
    public void process(ArrayList<File> files, long folderId, String folderName) {
        ArrayList<TransferTask> tasks = new ArrayList<>();
        for (File file : files) {
            tasks.add(TransferFactory.createDownload(file, folderId, folderName));
        }
        if (!tasks.isEmpty()) {
            CloudTransferManager.getInstance().enqueueAsync(TransferTask.Kind.UPLOAD, tasks);
            CloudToast.showResource(R.string.common_upload_progress, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Results of the pickers this list starts: 1004/1005 the copy/move target, 1000 the files of
     * another app, 1001/1002 the photos, videos or audio to upload into the folder the picker saves to.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ok = resultCode == Activity.RESULT_OK && data != null;
        if (requestCode == 1004 || requestCode == 1005) {
            FileData folder = ok ? (FileData) data.getParcelableExtra("extra_selected_folder_key") : null;
            if (requestCode == 1004) {
                if (folder != null && fileActions.getPendingFiles() != null) {
                    fileActions.copyFiles(folder, fileActions.getPendingFiles());
                }
                fileActions.setPendingFiles(null);
            } else {
                if (folder != null && fileActions.getPendingMoveFiles() != null) {
                    fileActions.moveFiles(folder, new ArrayList<>(fileActions.getPendingMoveFiles()));
                }
                fileActions.setPendingMoveFiles(null);
            }
        } else if (requestCode == 1000) {
            if (ok) {
                new IntentFilesTask(this, data).executeDefault();
            }
        } else if (requestCode == 1001 || requestCode == 1002) {
            ArrayList<FileWithMediaList> targets = ok
                    ? MediaTransferUtil.<ArrayList<FileWithMediaList>>takeTemporary(data.getStringExtra("extra_folder_upload_target_key")) : null;
            if (targets != null) {
                for (FileWithMediaList target : targets) {
                    ArrayList<File> files = new ArrayList<>();
                    for (MediaData media : target.mediaList) {
                        if (media.getLocalFile() != null) {
                            files.add(media.getLocalFile());
                        }
                    }
                    // into the save place the picker showed: this folder, or the one its "Change" chose
                    if (target.file == null || target.file.folderId == folderId) {
                        process(files);
                    } else {
                        process(files, target.file.folderId, target.file.fileName);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showLoading(boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        showBlockingDialog(cancelable, cancelListener);
    }

    /** Switches between list and grid; false when the mode is already shown. */
    public boolean setViewMode(ViewMode mode, boolean refresh) {
        if (viewMode == mode) {
            return false;
        }
        viewMode = mode;
        bindListHeader();
        if (recyclerView != null) {
            recyclerView.setLayoutManager(createLayoutManager());
            setupRecyclerView(recyclerView);
        }
        if (refresh && rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /** Extracts the archive on the server into the folder made for it (resource/ExtractFile). */
    public OperationResult fetchUnzipResult(UnzipFileData.UnzipData data) {
        return fileActions.getRepository().cloudApi.deleteItem(fileActions.getDiskId(),
                data.folderData.folderId, data.fileData.fileId);
    }

    public OperationResult unzip(UnzipFileData.UnzipData data) {
        return fetchUnzipResult(data);
    }

    // ----- loading -----

    /** Starts over: shows the cached list first, then loads the first page. */
    public void refreshFiles() {
        if (viewDestroyed) {
            return;
        }
        cancelTasks();
        refreshTask = createRefreshTask();
        if (refreshTask != null) {
            refreshTask.executeDefault();
        } else {
            loadFromOffset(0);
        }
    }

    public void onRefreshRequested() {
        refreshFiles();
    }

    @Override
    public void onRefresh() {
        refreshFiles();
    }

    /** Loads the page starting at offset. */
    public void loadFromOffset(int offset) {
        if (viewDestroyed) {
            return;
        }
        if (fileLoadTask != null) {
            fileLoadTask.cancel(true);
        }
        fileLoadTask = createLoadTask(offset, offset == 0 ? initialFileId : -1L);
        if (offset == 0) {
            initialFileId = -1L;
        }
        if (fileLoadTask != null) {
            fileLoadTask.executeDefault();
        }
    }

    /** Clears the paging state before the list is rebuilt from page 0. */
    public void prepareCachedList() {
        firstLoad = false;
        reachedEnd = false;
        setLoadingMore(false);
    }

    public void onCacheDisplayed() {
        stopRefreshing();
    }

    /**
     * Puts the loaded files in the list: a page at offset 0 replaces the rows, a later page is
     * added after the rows already shown. end tells that no further page exists.
     */
    public void onFilesLoaded(int offset, List<FileData> files, boolean end) {
        if (viewDestroyed) {
            return;
        }
        loadFailed = false;
        List<SelectableItem<FileData>> rows = new ArrayList<>();
        // Rows in place of the shown ones: the files selected before stay selected as the new rows, ticked.
        List<FileData> selected = getSelectedItems();
        if (offset <= 0) {
            selectedItems.clear();
        }
        if (files != null) {
            for (FileData file : files) {
                SelectableItem<FileData> row = new SelectableItem<>(file, true);
                if (offset <= 0 && selected.contains(file)) {
                    row.hidden = true;
                    selectedItems.add(file);
                }
                rows.add(row);
            }
        }
        // The folder tab's root ends with the row that leads into the hidden folder.
        if (end && isRootFolder() && getArguments() != null && "folder".equals(getArguments().getString("tag"))) {
            HiddenFolderData hidden = new HiddenFolderData(((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).active);
            hidden.category = 2;
            rows.add(new SelectableItem<FileData>(hidden, false));
        }
        if (offset <= 0) {
            setRows(rows, true);
            rowAdapter.notifyDataSetChanged();
        } else {
            int start = getRowCount();
            addRows(rows);
            notifyRowRangeInserted(start, rows.size());
        }
        reachedEnd = end;
        stopRefreshing();
        onLoadComplete(getRowCount());
        // An archive handed over with the folder is unpacked once the folder is shown.
        if (offset <= 0 && unzipData != null) {
            CloudApplication.getInstance().getHandler().post(new UnzipRunnable(this));
        }
        onRowsUpdated();
        if (offset <= 0 && selectionMode == SelectionMode.SELECTION) {
            updateSelectionTitle();
        }
        if (fileListListener != null) {
            fileListListener.onFilesLoaded(folderId, files);
        }
    }

    public void onInitialLoadFailed() {
        setRows(new ArrayList<SelectableItem<FileData>>(), true);
        loadFailed = true;
        addFooterView();
        onLoadComplete(0);
    }

    public void onFolderNotFound() {
        finishHostActivity();
    }

    public void showLoadFailDialog() {
        pendingFileRemoval = null;
        onLoadComplete(getRowCount());
    }

    public void updateFolderName(String folderName) {
        if (folderName != null) {
            this.folderName = folderName;
        }
        refreshActionBar();
    }

    public void showFileData(FileData fileData, boolean refresh) {
        if (refresh) {
            refreshFiles();
        }
    }

    public void onLoaded() {
        refreshFiles();
    }

    /** The host's folders down to this list's folder, the last one the save place that the pickers show and upload into. */
    public static ArrayList<FileData> getFolderPath(FileListFragment fragment) {
        return fragment.getActivity() instanceof FileSupplier ? ((FileSupplier) fragment.getActivity()).getSelectedFiles() : null;
    }

    public static ArrayList<FileData> getFileList(FileListFragment fragment) {
        ArrayList<FileData> files = new ArrayList<>();
        List<SelectableItem<FileData>> rows = fragment.getRows();
        if (rows != null) {
            for (SelectableItem<FileData> row : rows) {
                files.add(row.data);
            }
        }
        return files;
    }

    /** Whether the whole folder must be loaded again rather than only the first page. */
    public static boolean shouldLoadAll(FileListFragment fragment) {
        return fragment.reachedEnd || fragment.getRowCount() == 0;
    }

    public static void scrollToPosition(FileListFragment fragment, int position, boolean animate,
                                        boolean safeCheck) {
        fragment.scrollToPosition(position, animate, safeCheck);
    }

    // ----- selection mode -----

    public void onSelectModeEnter() {
        setSelectionMode(SelectionMode.SELECTION);
    }

    @Override
    public void onModeChanged(SelectionMode mode) {
        super.onModeChanged(mode);
        if (mode == SelectionMode.NORMAL && selectionMenu != null) {
            selectionMenu.reset();
        }
        refreshSelectionState();
        updateSelectionTitle();
        updateFloatingControls();
        bindListHeader();
    }

    public void refreshSelectionState() {
        if (rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
    }

    public void updateSelectionTitle() {
        if (selectionMode == SelectionMode.SELECTION) {
            if (selectAllCheckBox != null) {
                selectAllCheckBox.setCheckedProgrammatically(isAllSelected());
            }
            if (selectionMenu != null) {
                selectionMenu.updateMenu(getSelectedItems());
            }
        }
        refreshActionBar();
    }

    public void updateFloatingControls() {
        if (floatingButtonController != null) {
            attach(floatingButtonController.presenter);
        }
    }

    @Override
    public void onFocused() {
        super.onFocused();
        if (floatingButtonController != null) {
            floatingButtonController.onOpen();
        }
        CloudTransferManager.Holder.instance.uploadCallbacks.addIfAbsent(uploadCallback);
        // The stored list is shown again, and the folder reloaded when its children changed meanwhile.
        if (!firstLoad) {
            refreshFiles();
        }
    }

    @Override
    public void onUnfocused() {
        CloudTransferManager.Holder.instance.uploadCallbacks.remove(uploadCallback);
        if (floatingButtonController != null) {
            floatingButtonController.onDetach();
        }
        super.onUnfocused();
    }

    /** While the list is shown, an upload that ends in its folder reloads it. */
    public final com.skt.prod.cloud.business.transfer.TransferManager.TransferCallback uploadCallback =
            new com.skt.prod.cloud.business.transfer.TransferManager.TransferCallback() {
                @Override
                public void onTransferChanged(long requestId, boolean succeeded) {
                    TransferTask task = CloudTransferManager.Holder.instance.getTask(requestId);
                    if (succeeded && task instanceof app.transfer.task.UploadItem
                            && ((app.transfer.task.UploadItem) task).parentFolderId == folderId) {
                        refreshFiles();
                    }
                }
            };

    /** The stats' page code: the arg_page_code a screen hands its list, else newInstance's tag ("folder"). */
    @Override
    public String getStatName() {
        Bundle args = getArguments();
        return args == null ? null : args.getString("arg_page_code", args.getString("tag"));
    }

    /** Back first closes an open popup of the selection menu. */
    public BaseFragment.BackHandler getShadowHeader(boolean create) {
        return new BaseFragment.BackHandler() {
            @Override
            public boolean handleBack() {
                return selectionMenu != null && selectionMenu.dismissCurrent();
            }
        };
    }

    /** The back handler that pager hosts ask first. */
    @Override
    public BaseFragment.BackHandler getHeaderInfo() {
        return backHandler;
    }

    public void logAction(String action, String label) {
        ((com.skt.prod.lib.stat.StatManager) CloudApplication.getInstance().getNetworkService())
                .logEvent(getStatName(), action, label);
    }

    // ----- list plumbing -----

    @Override
    public void onRowsUpdated() {}

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.view_file_empty;
    }

    /** The error view, once the first page failed to load (a loaded list shows none). */
    @Override
    public int getFooterLayoutRes() {
        return loadFailed ? R.layout.view_file_error : 0;
    }

    @Override
    public void onHeaderInflated(View headerView) {
        onEmptyViewInflated(headerView);
    }

    @Override
    public void onFooterInflated(View footerView) {
        onErrorViewInflated(footerView);
    }

    public int getFooterViewType() {
        return 0;
    }

    public boolean hasFooterAtEnd() {
        return isFooterEnabled();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        if (viewMode == ViewMode.LIST) {
            return new LinearLayoutManager(getContext());
        }
        // Grid: three cells a row; rows that are no file or folder (the footer, the hidden folder's row) take the whole row.
        androidx.recyclerview.widget.GridLayoutManager grid = new androidx.recyclerview.widget.GridLayoutManager(getContext(), 3);
        grid.setSpanSizeLookup(new androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = getRowType(getRow(position));
                return type == 4 || type == 5 ? 1 : 3;
            }
        });
        return grid;
    }

    @Override
    public RowViewHolder createRowViewHolder(View view, int viewType) {
        switch (viewType) {
            case 0: return new GridItemViewHolder(view, true);
            case 1: return new DetailedFileViewHolder(view, true);
            case 3: return new FooterPresenter((ListLoadMoreFooterView) view);
            case 4: return new FolderItemViewHolder(view, true);
            case 6: return new HiddenFolderViewHolder((HiddenFolderItemView) view);
            default: return new FileItemViewHolder(view, true);
        }
    }

    @Override
    public void bindRow(RowViewHolder viewHolder, SelectableItem<FileData> row) {
        viewHolder.setMode(selectionMode, false);
        setRowListeners(viewHolder);
        viewHolder.setRow(row);
        if (viewHolder instanceof HiddenFolderViewHolder) {
            final SelectableItem<FileData> hiddenRow = row;
            ((HiddenFolderViewHolder) viewHolder).getMView().setOnClickListener(new kotlin.jvm.functions.Function1<View, kotlin.Unit>() {
                @Override
                public kotlin.Unit invoke(View v) {
                    if (selectionMode == SelectionMode.NORMAL) {
                        onItemClick(hiddenRow);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            });
        }
    }

    /** A file row's tap, long press, more button and check box. */
    public void setRowListeners(RowViewHolder viewHolder) {
        if (viewHolder instanceof FileViewHolder) {
            FileViewHolder holder = (FileViewHolder) viewHolder;
            holder.setFileClickListener(createClickListener());
            holder.setFileLongClickListener(createLongClickListener());
            holder.setMoreClickListener(createMoreClickListener());
            holder.setItemCheckedChangeListener(createCheckedChangeListener());
        }
    }

    /**
     * Dividers between list rows, or the folder grid's spacing, plus the padding after the last
     * row; screens adjust the decoration in setupItemDecoration.
     */
    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        if (dividerDecoration != null) {
            recyclerView.removeItemDecoration(dividerDecoration);
        }
        recyclerView.removeItemDecoration(fileListDecoration);
        if (viewMode == ViewMode.LIST) {
            dividerDecoration = new ListDividerDecoration(R.drawable.list_divider_gray_2_with_white_bg, 1, new int[] {-2, -1});
        } else {
            dividerDecoration = new FolderGridDecoration(getContext(), gridSpanHelper);
        }
        setupItemDecoration(dividerDecoration);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.addItemDecoration(fileListDecoration);

        Rect insets = new Rect(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        applyListInsets(insets);
        recyclerView.setPadding(insets.left, insets.top, insets.right, insets.bottom);
    }

    public void setupItemDecoration(RecyclerView.ItemDecoration decoration) {}

    /** Leaves padding below the last row so the floating button does not cover it. */
    public class ListPaddingDecoration extends RecyclerView.ItemDecoration {
        public int padding;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
                setFooterOffsets(outRect);
            }
        }
    }

    @Override
    public int getRowType(SelectableItem<FileData> row) {
        // List: 0 folder, 1 file; grid: 4 folder, 5 file; 3 the load-more footer.
        FileData data = row == null ? null : row.data;
        if (data instanceof FooterData) {
            return 3;
        }
        if (data instanceof HiddenFolderData) {
            return 6;
        }
        boolean folder = data != null && data.isFolder();
        return viewMode == ViewMode.LIST ? (folder ? 0 : 1) : (folder ? 4 : 5);
    }

    @Override
    public int getLayoutRes(int rowType) {
        return rowType == 6 ? R.layout.view_hidden_folder_row_lists
                : rowType == 3 ? R.layout.view_list_load_more_footer
                : rowType == 4 || rowType == 5 ? R.layout.view_file_grid_item : R.layout.view_default_file_list_item;
    }

    /** Counts folders and files so a grid can give folders and files their own rows. */
    public class GridSpanHelper {
        public int folderCount;
        public int fileCount;

        public int getSpanType(int position) {
            return position < folderCount ? 0 : 1;
        }

        public int getSpanColumn(int position) {
            int spanCount = 3;
            return position < folderCount ? position % spanCount : (position - folderCount) % spanCount;
        }
    }

    /** Loads more when the fast scroller drops the handle near the end. */
    public static void onFastScrollEnd(FileListFragment fragment, LinearLayoutManager layoutManager) {
        if (!fragment.viewDestroyed) {
            fragment.checkLoadMore(layoutManager);
        }
    }

    /** Scroll listener of the list: loads the next page when the last row comes into view. */
    public class FastScrollListener extends RecyclerView.OnScrollListener
            implements RecyclerViewVerticalFastScroller.OnScrollListener {
        public final FileListFragment fragment = FileListFragment.this;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                onFastScrollEnd(fragment, (LinearLayoutManager) recyclerView.getLayoutManager());
            }
        }
    }

    // ----- tasks -----

    /**
     * Shows the cached list of the folder (when it may be used) before the first page is loaded.
     */
    public abstract class RefreshTask extends CancelableTask<Void, Void, ArrayList<FileData>> {
        public final FileListFragment fragment = FileListFragment.this;

        public ArrayList<FileData> loadCached(long folderId) {
            return null;
        }

        /** Whether the stored list is out of date, so the first page is loaded in any case. */
        public boolean isRefreshable() {
            return true;
        }

        public void onItemsLoaded(ArrayList<FileData> files, boolean reload) {
            onFilesLoaded(0, files, false);
        }

        public boolean changed;

        @Override
        public ArrayList<FileData> doInBackground(Void... params) {
            changed = isRefreshable();
            return loadCached(folderId);
        }

        @Override
        public void onPostExecute(ArrayList<FileData> files) {
            CloudApplication.getInstance().getHandler().post(new FilterRunnable(this, files));
        }

        /** Shows the stored files, then loads the first page when a reload is needed. */
        public void refreshFiles(ArrayList<FileData> files, boolean reload) {
            if (files != null) {
                onItemsLoaded(files, reload);
            }
            if (reload || changed || files == null) {
                loadFromOffset(0);
            }
        }
    }

    /** Loads one page of the folder from the given offset. */
    public abstract class FileLoadTask extends CancelableTask<Void, Void, List<FileData>> {
        public final FileListFragment fragment = FileListFragment.this;
        public final int offset;
        public final long targetFileId;
        public boolean scrollPending;
        public int resultCode;
        public int totalCount;
        public int state;
        /** Set by the loader: the server reached the end of the list (the APIs' hasMore/recursive flag). */
        public boolean recursive;

        public FileLoadTask(int offset, long targetFileId) {
            this.offset = offset;
            this.targetFileId = targetFileId;
            this.scrollPending = targetFileId != -1L;
        }

        public ArrayList<FileData> loadCached(long folderId) {
            return null;
        }

        public int countCached() {
            return 0;
        }

        public abstract List<FileData> loadPage(long folderId, int offset, int count) throws Exception;

        public void onPageLoaded(List<FileData> files, int offset, boolean end) {
            onFilesLoaded(offset, files, end);
        }

        /** Called on the main thread before the page is requested. */
        public void onPageStart(int offset) {}

        /** Whether a failed first page falls back to the stored list. */
        public boolean isCacheable() {
            return true;
        }

        public void onLoadError(int resultCode) {
            if (offset == 0 && CollectionUtil.isEmpty(cached)) {
                onInitialLoadFailed();
            }
        }

        /** Called once the page was shown. */
        public void onLoadComplete(int offset) {}

        public ArrayList<FileData> cached;

        @Override
        public void onPreExecute() {
            onPageStart(offset);
        }

        @Override
        public List<FileData> doInBackground(Void... params) {
            List<FileData> files;
            try {
                files = loadPage(folderId, offset, DEFAULT_PAGE_SIZE);
            } catch (Exception e) {
                // A failed page load (a cache write included) takes the error path below.
                files = null;
            }
            if (files == null && offset == 0 && isCacheable()) {
                cached = loadCached(folderId);
            }
            return files;
        }

        @Override
        public void onPostExecute(List<FileData> files) {
            setLoadingMore(false);
            if (resultCode != 0 || files == null) {
                if (cached != null && !viewDestroyed) {
                    onPageLoaded(cached, 0, false);
                }
                onLoadError(resultCode);
                return;
            }
            CloudApplication.getInstance().getHandler().post(new ItemsRunnable(this, files));
        }

        public static void addItems(FileLoadTask task, List<FileData> files) {
            if (!task.fragment.viewDestroyed) {
                task.onPageLoaded(files, task.offset,
                        task.recursive || CollectionUtil.size(files) < DEFAULT_PAGE_SIZE);
                task.onLoadComplete(task.offset);
            }
        }
    }

    /** Loads the rest of the folder so that every file can be selected. */
    public abstract class LoadMoreTask extends CancelableTask<Void, Void, Pair<Integer, List<FileData>>> {
        public final FileListFragment fragment = FileListFragment.this;
        public int resultCode;
        public boolean keepSelection = true;
        /** Set by the loader: the server reached the end of the list (the APIs' hasMore/recursive flag). */
        public boolean recursive;

        public abstract Pair<Integer, List<FileData>> loadPage(long folderId, int offset, int count);

        public void start() {
            executeDefault();
        }

        @Override
        public Pair<Integer, List<FileData>> doInBackground(Void... params) {
            return loadPage(folderId, getRowCount(), 5000 - getRowCount());
        }

        @Override
        public void onPostExecute(Pair<Integer, List<FileData>> result) {
            resultCode = result == null ? -1 : result.first;
            ArrayList<FileData> files = new ArrayList<>();
            if (result != null && result.second != null) {
                files.addAll(result.second);
            }
            new DismissCallback(this, files).onDismiss();
        }

        /** Adds the loaded files to the list, then selects every file. */
        public void processFiles(ArrayList<FileData> files, boolean keepSelection) {
            if (viewDestroyed) {
                return;
            }
            onFilesLoaded(getRowCount(), files, recursive);
            selectAll(keepSelection);
            refreshSelectionState();
            updateSelectionTitle();
        }
    }

    // ----- FileListCallbacks: what the file operations (FileOperator and its kinds) report -----

    /** The operation produced the folder's whole list. */
    @Override
    public void onFilesSet(List<FileData> items) {
        onFilesLoaded(0, items, true);
    }

    /** Files that the operation took out of this folder (moved, unhidden, released). */
    @Override
    public void onFilesAdded(Collection<FileData> items) {
        if (items != null) {
            removeFiles(items);
        }
    }

    /** A file of the list changed: its row shows the new data. */
    @Override
    public void onFileUpdated(FileData item) {
        SelectableItem<FileData> row = item == null ? null : findRowByData(item);
        if (row != null) {
            row.data = item;
            rowAdapter.notifyDataSetChanged();
        }
    }

    /** A tagged change; tag 1 carries the changed file. */
    @Override
    public void onItemChanged(TagHolder tag) {
        if (tag != null && tag.getTagKey() == 1 && tag.getTag() instanceof FileData) {
            onFileUpdated((FileData) tag.getTag());
        }
    }

    @Override
    public void onLoading() {
        showLoading(false, null);
    }

    /** After a partly failed operation the rows and the selection are redrawn. */
    @Override
    public void onError() {
        refreshSelectionState();
    }

    /** The list may have become empty: then the empty view shows. */
    @Override
    public void onEmpty() {
        showErrorView();
    }

    // ----- hooks that screens of the family override (the hidden folder, trash, favorites) -----

    /** The action bar's navigation icon; 0 keeps the default. */
    public int getNavigationIcon() {
        return 0;
    }

    /** The screen's theme colour (progress, refresh); 0 keeps the default. */
    public int getThemeColor() {
        return 0;
    }

    /** Whether the screen has a floating button at all. */
    public boolean isFloatingEnabled() {
        return true;
    }

    /** Opens the floating button's menu (new folder, photo/video, audio, other files); toGone is the menu's bottom padding. */
    public void showFloatingMenu(int toGone) {
        FloatingMenuDialog menu = new FloatingMenuDialog(getContext(), toGone, R.style.FloatingButtonMenuDialogStyle_Gallery);
        menu.addMenuItem(FloatingMenuDialog.MenuItemType.NEW_FOLDER, new PlusNewClickListener(this));
        menu.addMenuItem(FloatingMenuDialog.MenuItemType.IMAGE_VIDEO, new PlusPhotoClickListener(this));
        menu.addMenuItem(FloatingMenuDialog.MenuItemType.AUDIO, new PlusAudioClickListener(this));
        menu.addMenuItem(FloatingMenuDialog.MenuItemType.ETC, new PlusEtcClickListener(this));
        menu.setOnShowListener(new ShowFlagListener(this));
        menu.setOnDismissListener(new DismissListener(this));
        menu.show();
        TaskRegistry.getOrCreateGroup(this).addTask(menu);
    }

    /** Opens a file of the list. */
    public void openFile(FileData file) {
        viewFile(file);
    }

    /** Option ids shown in the colour column col of a file's option sheet. */
    public int[] getItemColors(FileData file, int col) {
        return getOptions(file);
    }

    /** Whether the screen shows rows of the given item type. */
    public boolean supportsItemType(int type) {
        return true;
    }

    /** Asks before moving the files to the trash; screens ask and delete their own way. */
    public void confirmDelete(final ArrayList<FileData> list) {
        CloudDialog dialog = CloudDialog.showTwoChoiceResDialog(getContext(), R.string.delete_question,
                R.string.file_delete_move_trash_desc, R.string.common_yes, R.string.common_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        trashFiles(list);
                    }
                }, null);
        dialog.show();
        TaskRegistry.getOrCreateGroup(this).addTask(dialog);
    }

    /**
     * Opens a file of the list in its viewer with the list's files of its kind (photos and videos
     * page together, music and recordings play on), or in another app for other kinds.
     */
    public void viewFile(FileData file) {
        if (getActivity() instanceof app.base.activity.BaseActivity) {
            ArrayList<app.evtano.ExecutableItem> siblings = new ArrayList<>();
            for (FileData each : getFileList(this)) {
                if (each == file || each != null && mediaGroup(each) != 0 && mediaGroup(each) == mediaGroup(file)) {
                    siblings.add(each);
                }
            }
            new app.evtano.FileOpener(file.clubId, (app.base.activity.BaseActivity) getActivity(), () -> { },
                    new CancellationSignal()).openWithList(siblings, file);
        }
    }

    /** 1 for photos and videos, 2 for music and recordings, 0 for other kinds. */
    private static int mediaGroup(FileData file) {
        app.content.model.MediaCategory type = file.getType();
        return type == app.content.model.MediaCategory.IMAGE || type == app.content.model.MediaCategory.VIDEO ? 1
                : type == app.content.model.MediaCategory.MUSIC || type == app.content.model.MediaCategory.RECORD ? 2 : 0;
    }

    /** An archive of the list: unpacked into this folder behind a progress dialog. */
    public void openZipFile(FileData file) {
        unzipData = new UnzipFileData.UnzipData(FileData.createFile(folderId, folderName), file);
        CloudApplication.getInstance().getHandler().post(new UnzipRunnable(this));
    }

    /** The sort change that is running, if any (SortDialogs starts one per choice). */
    public SortTask sortTask;

    /**
     * Stores the chosen sort as the folder lists' sort field and order, then reloads this list in
     * that order. extra is handed on by the caller and not used here.
     */
    public class SortTask extends CancelableTask<Void, Void, Boolean> {
        public final app.pager.SortDialogs.SortOption sort;
        public final Object extra;

        public SortTask(app.pager.SortDialogs.SortOption sort, Object extra) {
            this.sort = sort;
            this.extra = extra;
        }

        public void start() {
            executeDefault();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            app.content.model.SortField field;
            switch (sort) {
                case NAME_ASC:
                case NAME_DESC:
                    field = app.content.model.SortField.NAME;
                    break;
                case DATE_ASC:
                case DATE_DESC:
                    field = app.content.model.SortField.DATE;
                    break;
                case SIZE_ASC:
                case SIZE_DESC:
                    field = app.content.model.SortField.SIZE;
                    break;
                default:
                    return false;
            }
            boolean descending = sort == app.pager.SortDialogs.SortOption.NAME_DESC
                    || sort == app.pager.SortDialogs.SortOption.DATE_DESC
                    || sort == app.pager.SortDialogs.SortOption.SIZE_DESC;
            com.skt.prod.cloud.business.CloudPreferenceManager prefs =
                    (com.skt.prod.cloud.business.CloudPreferenceManager) preferenceManager;
            prefs.setFolderSortType(field);
            prefs.setFolderOrderType(descending ? app.content.model.SortOrder.DESC : app.content.model.SortOrder.ASC);
            return true;
        }

        @Override
        public void onPostExecute(Boolean changed) {
            super.onPostExecute(changed);
            if (changed != null && changed) {
                bindListHeader();
                refreshFiles();
            }
        }
    }

    /** The share folder helper (ShareFolderManager), read by the share folder lists and pickers. */
    public app.sharefolder.ShareFolder shareFolder =
            ((app.di.activities.AppComponent) CloudApplication.getInstance().getPreferences()).getStorage();
}
