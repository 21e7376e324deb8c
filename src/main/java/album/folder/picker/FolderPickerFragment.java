/*
 * Drives a folder-selection screen inside a paged picker host. It loads a folder's subfolders page
 * by page, turns them into selectable rows whose enabled and selected flags depend on the picker
 * mode, and reports the choice back to the host activity. The mode and display flags come from the
 * argument bundle built by newInstance and read back in onCreate. setupActionBar then builds a
 * mode-specific close button, confirm button or popup menu. Cached rows arrive through
 * createRefreshTask and network pages through createLoadTask; both go through populateList and
 * then updateConfirmButton, while row check changes feed onStateChanged, which edits selectedItems
 * and refreshes the title and button state.
 */
package album.folder.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.folder.fragment.FooterData;
import com.skt.prod.cloud.activities.folder.fragment.HeaderData;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.view.ListLoadMoreFooterView;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.lib.stat.StatManager;

import e.a.a.b.a.support.DebouncedClickListener;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.content.model.SortField;
import app.content.model.SortOrder;
import app.cloud.files.api.CloudFileApiClient;
import app.cloud.files.api.TrashResults;
import app.base.activity.SelectableItem;
import app.base.activity.SelectionMode;
import app.ui.base.list.BaseFragment;
import app.club.ui.holder.RowViewHolder;
import app.cloud.selection.FileFilter;
import app.cloud.selection.ViewMode;
import app.browse.main.FileListFragment;
import app.cloud.filelist.footer.DetailedFileViewHolder;
import app.cloud.filelist.footer.FileItemViewHolder;
import app.cloud.filelist.footer.FolderItemViewHolder;
import app.cloud.filelist.footer.FooterPresenter;
import app.cloud.filelist.footer.GridItemViewHolder;
import app.cloud.filelist.footer.mode.FileViewHolder;
import app.picker.FileCallback;
import app.picker.FileListCallback;
import app.ui.picker.list.BadgeRowViewHolder;
import app.ui.picker.list.SharedBadgeRowViewHolder;
import app.recycler.decor.ListDividerDecoration;
import app.ui.dialog.CloudDialog;
import app.fileoption.PopupMenuView;
import app.toast.CloudToast;
import app.util3.CancelableDialog;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;

import app.common.android.res.DimenResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.CollectionUtil;

/**
 * {@link FileListFragment} 를 상속받은 '폴더 선택' 화면용 Fragment 클래스.
 *
 * @see FileListFragment
 * @see TActionBar
 * @see PopupMenuView
 */
public class FolderPickerFragment extends FileListFragment
        implements RowViewHolder.RowStateListener,
        RowViewHolder.RowSelectListener {

    /*
     * Picker 모드 값.
     */
    private static final int SELECTION_IMPORT = 1;
    /**
     * Modes 2 and 4 both add a confirm button that hands the checked rows to the host. Mode 3 gets
     * no confirm button and works through row clicks and single selection instead.
     */
    private static final int SELECTION_MOVE_TO = 2;
    private static final int SELECTION_BACKUP_FOLDER = 3;
    private static final int SELECTION_LOAD_IMAGE = 4;
    private static final int SELECTION_BROWSE_BACKUP_FOLDER = 5;

    // 옵션 메뉴.
    public PopupMenuView optionMenu;
    /**
     * Toolbar 제목용 폴더명
     */
    public String folderName;
    /**
     * 루트 폴더에서 공유폴더 항목을 표시할지 여부
     */
    public boolean showSharedFolder;
    /**
     * {@link #SELECTION_IMPORT} 모드에서 확인 버튼을 활성화할지 여부
     */
    public boolean selectable;
    // 확인 버튼.
    public View confirmButton;
    /**
     * Picker 모드. 기본값은 {@link #SELECTION_IMPORT} 이다.
     */
    public int pickerMode = SELECTION_IMPORT;

    /**
     * 페이지 변경 시 타이틀을 갱신하는 리스너.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Pager positions 1 and 2 always reset the title. Any other position refreshes the
        // selection title only when the host is a FilePickerActivity whose current page is this
        // fragment, so a picker page that is not showing leaves the title alone.
        @Override
        public void onPageSelected(int position) {
            if (position == 1 || position == 2) {
                getActionBarView().resetTitle();
            } else {
                Activity parent = getActivity();
                if (parent instanceof FilePickerActivity) {
                    BaseFragment page = ((FilePickerActivity) parent).getCurrentPageFragment();
                    if (page == FolderPickerFragment.this) {
                        updateSelectionTitle();
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 로드된 파일 목록으로 행을 구성함.
     *
     * @param fragment 대상 Fragment
     * @param offset   페이지 인덱스
     * @param result   로드된 파일 리스트
     * @param isEnd    마지막 여부
     */
    public static void populateList(FolderPickerFragment fragment, int offset, List<FileData> result, boolean isEnd) {
        // The host activity may act as a FileFilter; when it does, import mode consults it for
        // every row that is not subType 1.
        Activity activity = fragment.getActivity();
        FileFilter filter = null;
        if (activity instanceof FileFilter) {
            filter = (FileFilter) activity;
        }

        ArrayList<SelectableItem<FileData>> items = new ArrayList<>();

        // A null or empty result adds no rows but still reaches the offset handling below, so an
        // empty page still updates the footer, load state and reachedEnd.
        if (!CollectionUtil.isEmpty(result)) {

            for (FileData item : result) {
                SelectableItem<FileData> row = new SelectableItem<>(item);

                // subType decides the flags per mode. In import mode subType 1 rows are always
                // disabled and start unselected. In move, backup and browse-backup modes subType 1
                // rows start selected and visible, while all others start unselected. Load-image
                // mode marks every row enabled and selected.
                int type = item.subType;

                if (fragment.pickerMode == SELECTION_IMPORT) {

                    row.selected = false;

                    if (type == 1) {
                        row.enabled = false;
                    } else {

                        if (filter != null) {
                            // Negated: an item the filter accepts becomes a disabled row, and one
                            // it rejects stays enabled.
                            row.enabled = !filter.accept(item);
                        } else {
                            row.enabled = true;
                        }
                    }
                } else if (fragment.pickerMode == SELECTION_MOVE_TO ||
                        fragment.pickerMode == SELECTION_BROWSE_BACKUP_FOLDER ||
                        fragment.pickerMode == SELECTION_BACKUP_FOLDER) {

                    row.enabled = true;

                    if (type == 1) {
                        row.selected = true;
                        row.hidden = false;
                    } else {
                        row.selected = false;
                    }
                } else if (fragment.pickerMode == SELECTION_LOAD_IMAGE) {

                    row.enabled = true;
                    row.selected = true;
                    row.hidden = false;
                }

                items.add(row);
            }
        }


        // Offset 0 rebuilds the whole list. At the root with showSharedFolder set, a synthetic
        // shared-folder row goes first and a footer row last, so three loaded folders become five
        // rows: shared, the three folders, footer.
        if (offset == 0) {

            if (fragment.showSharedFolder && fragment.isRootFolder()) {
                FileData data = new FileData(8);
                data.fileName = fragment.getString(R.string.share_folder_shared);
                data.subType = 2;

                SelectableItem<FileData> sharedFolder = new SelectableItem<>(data);
                // Inserted at index 0 so the shared entry sits above the loaded folders and the
                // footer check below counts it too.
                items.add(0, sharedFolder);
            }

            // 폴더 목록 구성
            if (!CollectionUtil.isEmpty(items)) {
                // List 가 비어있지 않으면 Footer 를 추가한다.
                SelectableItem<FileData> footer = new SelectableItem<>(new FooterData(), false);
                items.add(footer);
            } else {
                // With nothing to show, the adapter is notified and setRows then receives an empty
                // list; no footer row is added in this case.
                fragment.rowAdapter.notifyDataSetChanged();
            }

            fragment.setRows(items, true);
        } else {
            // Later pages keep the footer last: the current last row is removed, the new rows are
            // appended, then that row is put back. With 5 rows and 100 new folders, 5 - 1 + 100 +
            // 1 = 105 rows, with the footer still at the end.
            SelectableItem<FileData> footer = fragment.removeRowAt(fragment.getRows().size() - 1);

            fragment.addRows(items);

            if (footer != null) {
                fragment.addRow(footer);
            }

            // resetSelection runs only after an appended page, not after the offset-0 rebuild.
            fragment.resetSelection();
        }

        fragment.onLoadComplete(offset);

        // reachedEnd and the load state follow isEnd: state 2 once the last page is in, state 1
        // while more pages remain.
        if (isEnd) {
            fragment.reachedEnd = true;
            fragment.setLoadState(2);
        } else {
            fragment.reachedEnd = isEnd;
            fragment.setLoadState(1);
        }
    }

    /** 폴더 생성 클릭. */
    public static class NewFolderClickListener extends DebouncedClickListener {

        /**
         * Held so the static listener can log the tap under the fragment's stat name and open the
         * new-folder dialog through its fileActions.
         */
        public final FolderPickerFragment fragment;

        public NewFolderClickListener(FolderPickerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDebouncedClick(View view) {

            ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(fragment.getStatName(), "newfolder", "tap");

            fragment.fileActions.showNewFolderDialog();
        }
    }

    /** 가져오기 클릭. */
    public static class ImportClickListener extends DebouncedClickListener {

        public final FolderPickerFragment fragment;

        public ImportClickListener(FolderPickerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDebouncedClick(View view) {

            // Taps with nothing checked do nothing; otherwise the checked items go to the host
            // only if it implements FileListCallback.
            if (fragment.getSelectedCount() == 0)
                return;

            Activity activity = fragment.getActivity();
            if (activity instanceof FileListCallback) {
                ((FileListCallback) activity).onFilesChosen(fragment.getSelectedItems());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in onActivityCreated, so a destroyed view never receives
        // page callbacks.
        attach(pageChangeListener);
        super.onDestroyView();
    }

    @Override
    public RefreshTask createRefreshTask() {
        // Cached rows come from the local database for category 1 under folderId. They are built
        // at offset 0 with cacheLoaded passed as isEnd, so a complete cache marks the list as
        // ended.
        return new RefreshTask() {
            @Override
            public ArrayList<FileData> loadCached(long folderId) {
                return databaseHelper.getChildrenFromPicker(1, folderId);
            }

            @Override
            public void onItemsLoaded(ArrayList<FileData> cachedItems, boolean cacheLoaded) {

                // prepareCachedList runs before the rows are built, and updateConfirmButton runs
                // after them because in non-import modes the button depends on the resulting
                // selection.
                prepareCachedList();

                populateList(FolderPickerFragment.this, 0, cachedItems, cacheLoaded);

                updateConfirmButton();
            }

            @Override
            public boolean isRefreshable() {
                return false;
            }
        };
    }

    /**
     * Two pages when the shared-folder entry is shown, otherwise one.
     */
    @Override
    public int getPageSize() {
        return showSharedFolder ? 2 : 1;
    }

    /**
     * Only the two backup modes use the action-bar header; every other mode uses none.
     */
    @Override
    public HeaderMode getHeaderMode() {
        return pickerMode == SELECTION_BACKUP_FOLDER || pickerMode == SELECTION_BROWSE_BACKUP_FOLDER? HeaderMode.ACTION_BAR : HeaderMode.NONE;
    }

    /**
     * Footer, list header, floating button and refresh are all turned off for this screen, while
     * view-mode switching stays on.
     */
    @Override
    public boolean isFooterEnabled() {
        return false;
    }

    @Override
    public boolean isListHeaderEnabled() {
        return false;
    }

    @Override
    public boolean isViewModeEnabled() {
        return true;
    }

    @Override
    public boolean isFloatingButtonVisible() {
        return false;
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public app.cloud.selection.menu.SelectionMenuBase createFileOperator() {
        return null;
    }

    /** Each title update dismisses the bar's menu (refreshActionBar); the Import menu is put back with it. */
    @Override
    public void onActionBarRefresh() {
        // The inherited refresh runs first, then the menu held in optionMenu, which setupActionBar
        // stores only in browse-backup mode, is attached again.
        super.onActionBarRefresh();
        if (optionMenu != null) {
            attachActionTask(optionMenu);
        }
    }

    @Override
    public BaseFragment.BackHandler getHeaderInfo() {
        return null;
    }

    /**
     * The icon follows viewMode: list mode returns the grid drawable, and any other mode returns
     * the list drawable.
     */
    @Override
    public int getViewModeIcon() {

        if (viewMode == ViewMode.LIST) {
            return R.drawable.icon_24_gridview_selector;
        } else {
            return R.drawable.icon_24_listview_selector;
        }
    }

    @Override
    public void onHeaderInflated(View header) {
        // 사용안함.
    }

    @Override
    public void onFooterInflated(View footer) {
        // 사용안함.
    }


    /**
     * Maps the row types from getRowType to layouts. List types 0, 1 and 10 share the list item
     * layout, grid types 4, 5 and 11 share the grid item layout, and 3 is the footer. Header type
     * 2 and any other value fall through to 0.
     */
    @Override
    public int getLayoutRes(int viewType) {

        switch (viewType) {

            case 0:
            case 1:
                return R.layout.view_default_file_list_item;

            case 3:
                return R.layout.view_list_load_more_footer;

            case 4:
            case 5:
                return R.layout.view_file_grid_item;

            case 10:
                return R.layout.view_default_file_list_item;

            case 11:
                return R.layout.view_file_grid_item;

            default:
                return 0;
        }
    }

    /**
     * Checks run in order: header, footer, category 8, subType 2, then everything else, and each
     * is split by viewMode into a list and a grid type. Because category is checked before
     * subType, a category-8 row with subType 2 gets 10 or 11, not 0 or 4.
     */
    @Override
    public int getRowType(SelectableItem<FileData> item) {

        FileData data = item.data;

        if (data instanceof HeaderData) {
            return 2;
        }

        if (data instanceof FooterData) {
            return 3;
        }

        if (data.category == 8) {

            if (viewMode == ViewMode.LIST) {
                return 10;
            } else {
                return 11;
            }

        }

        if (data.subType == 2) {

            if (viewMode == ViewMode.LIST) {
                return 0;
            } else {
                return 4;
            }
        }

        if (viewMode == ViewMode.LIST) {
            return 1;
        } else {
            return 5;
        }
    }

    /**
     * Non-import modes refresh the title on resume, since their title depends on the current
     * selection count.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (pickerMode != SELECTION_IMPORT) {
            updateSelectionTitle();
        }
    }

    /**
     * Every mode gets a close button that logs a tap and finishes the host, followed by
     * clearButtons; the modes differ in what is added afterwards. Modes that add a confirm button
     * start it disabled until updateConfirmButton runs after a load.
     */
    @Override
    public void setupActionBar(TActionBar actionBar) {

        switch (pickerMode) {

            case SELECTION_IMPORT: {
                actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "close", "tap");

                        finishHostActivity();
                    }
                });

                actionBar.clearButtons();

                confirmButton = actionBar.addTextButtonFromResource(R.string.common_confirm_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "complete", "tap");

                        // Confirming returns the folder now shown. For a folderId above 0, the
                        // host gets a new FileData(1) carrying that id and folderName. For
                        // folderId 0 or below, the host gets null.
                        Activity activity = getActivity();
                        if (activity instanceof FileCallback) {

                            if (folderId > 0L) {
                                FileData data = new FileData(1);
                                data.folderId = folderId;
                                data.fileName = folderName;
                                ((FileCallback) activity).onFileChosen(data);
                            } else {
                                ((FileCallback) activity).onFileChosen(null);
                            }
                        }
                    }
                });

                confirmButton.setEnabled(false);

                Context context = getContext();
                // Import mode's popup holds one option that opens the new-folder dialog. The view
                // returned by startActionTask is not stored in optionMenu here.
                PopupMenuView.Builder builder = new PopupMenuView.Builder(context, 2, false);

                builder.addCustomOption(R.drawable.option_icon_plus_selector, R.string.folder_create_new, new NewFolderClickListener(this));

                startActionTask(builder);
                break;
            }
            case SELECTION_MOVE_TO:
                actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "close", "tap");

                        finishHostActivity();
                    }
                });

                actionBar.clearButtons();

                // Move mode hands every checked row to the host, not the folder currently being
                // shown.
                confirmButton = actionBar.addTextButtonWithText(getString(R.string.phonedata_import), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Activity activity = getActivity();
                        if (activity instanceof FileListCallback) {
                            ((FileListCallback) activity).onFilesChosen(getSelectedItems());
                        }
                    }
                });

                confirmButton.setEnabled(false);

                break;
            // Backup-folder mode adds no confirm button. bindRow instead makes this fragment the
            // click listener of file rows, and onStateChanged limits checks to one row.
            case SELECTION_BACKUP_FOLDER:
                actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "close", "tap");

                        finishHostActivity();
                    }
                });

                actionBar.clearButtons();

                break;
            case SELECTION_LOAD_IMAGE:

                actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "close", "tap");

                        finishHostActivity();
                    }
                });

                actionBar.clearButtons();

                confirmButton = actionBar.addTextButtonWithText(getString(R.string.phonedata_import), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        if (activity instanceof FileListCallback) {
                            ((FileListCallback) activity).onFilesChosen(getSelectedItems());
                        }
                    }
                });

                confirmButton.setEnabled(false);
                break;
            case SELECTION_BROWSE_BACKUP_FOLDER: {
                actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "close", "tap");

                        finishHostActivity();
                    }
                });

                actionBar.clearButtons();

                // The import option is stored in optionMenu and disabled at once;
                // updateConfirmButton enables it whenever at least one row is checked.
                PopupMenuView.Builder builder = new PopupMenuView.Builder(getContext(), 2, false);

                builder.addCustomOption(R.drawable.option_icon_download_selector, R.string.phonedata_import, new ImportClickListener(this));

                optionMenu = startActionTask(builder);

                if (optionMenu != null) {
                    optionMenu.setItemsEnabled(false);
                }

                break;
            }
        }
    }

    @Override
    public void setupItemDecoration(RecyclerView.ItemDecoration deco) {

        // Only a ListDividerDecoration is adjusted, with the skipped positions passed as given;
        // any other decoration is left unchanged.
        if(deco instanceof ListDividerDecoration) {
            ((ListDividerDecoration) deco).setSkippedPositions(new int[] { -2, -1 });
        }
    }

    /**
     * Each row type from getRowType maps to one holder class. Header type 2 and unknown types get
     * null.
     */
    @Override
    public RowViewHolder createRowViewHolder(View itemView, int viewType) {

        switch (viewType) {

            case 0:
                return new GridItemViewHolder(itemView, false, true);

            case 1:
                return new DetailedFileViewHolder(itemView, false);

            case 3:
                return new FooterPresenter((ListLoadMoreFooterView) itemView);

            case 4:
                return new FolderItemViewHolder(itemView, false);

            case 5:
                return new FileItemViewHolder(itemView, false);

            case 10:
                return new BadgeRowViewHolder(itemView, false);

            case 11:
                return new SharedBadgeRowViewHolder(itemView, false);
        }

        return null;
    }

    @Override
    public void bindRow(RowViewHolder holder, SelectableItem<FileData> row) {

        // The row type is recomputed from the row and the current viewMode, so binding matches the
        // holder created for the same type.
        int type = getRowType(row);

        switch (type) {

            // The footer row takes the inherited binding before its row is set.
            case 3:
                super.bindRow(holder, row);
                holder.setRow(row);
                break;

            case 0:
            case 4:

                // Type 0 and 4 rows (subType 2) open through the shared click listener, and their
                // checkbox is not clickable. Only load-image mode also routes their check changes
                // to onStateChanged and applies the selection mode.
                FileViewHolder fileViewHolder = (FileViewHolder) holder;
                fileViewHolder.setFileClickListener(createClickListener());
                fileViewHolder.checkboxClickable = false;

                if(pickerMode  == SELECTION_LOAD_IMAGE) {
                    fileViewHolder.itemCheckedChangeListener = this;
                    fileViewHolder.setMode(selectionMode, false);
                }

                holder.setRow(row);
                break;
            case 1:
            case 5:

                fileViewHolder = (FileViewHolder) holder;

                // In backup-folder mode this fragment itself becomes the click listener of these
                // rows; other modes use the shared listener. Every mode except import routes check
                // changes to onStateChanged.
                if (pickerMode == SELECTION_BACKUP_FOLDER) {
                    fileViewHolder.fileClickListener = this;
                } else {
                    fileViewHolder.setFileClickListener(createClickListener());
                }

                if (pickerMode != SELECTION_IMPORT) {
                    fileViewHolder.itemCheckedChangeListener = this;
                    fileViewHolder.setMode(selectionMode, false);
                }

                holder.setRow(row);
                break;
            // Category-8 rows only get the click listener here and are not wired to onStateChanged
            // or a selection mode.
            case 10:
            case 11:
                ((FileViewHolder) holder).setFileClickListener(createClickListener());
                holder.setRow(row);
                break;
            default:
                holder.setRow(row);
        }
    }

    @Override
    public FileLoadTask createLoadTask(final int offset, long timeStamp) {
        // Cached rows come from the folder repository for category 1 under folderId. Each network
        // request fetches up to 100 folders sorted by name ascending.
        return new FileLoadTask(offset, -1L) {

            @Override
            public ArrayList<FileData> loadCached(long folderId) {
                return ((CloudFolderManagerImpl) folderRepository).listFiles(1, folderId);
            }

            @Override
            public List<FileData> loadPage(long folderId, int offset, int size) throws Exception {
                CloudFolderManagerImpl manager = (CloudFolderManagerImpl) folderRepository;

                // 첫 페이지면 캐시된 하위 항목을 지운다.
                if (offset == 0) {
                    // Clearing the cached children before the first page means the cache then
                    // holds only rows from this fetch; later pages add to it without deleting.
                    manager.fileDao.deleteByCategoryAndParent(manager.fileDao.getWritableDatabase2(), 1, folderId);
                }

                long accountId = ((CloudPreferenceManager) manager.preferenceManager).getDiskId();
                TrashResults.NamedFlaggedItems response = ((CloudFileApiClient) manager.cloudApi).searchFolders(
                        accountId, folderId, offset, 100, SortField.NAME, SortOrder.ASC);

                // Rows are written to the cache only for result code 0, but the files are returned
                // either way and resultCode carries the outcome back to the task.
                if (response.result.code == 0) {
                    manager.fileDao.insertFileList(response.files);
                }

                this.resultCode = response.result.code;
                this.recursive = response.recursive;
                return response.files;
            }

            @Override
            public void onPageLoaded(List<FileData> result, int offset, boolean isEnd) {

                // Network pages go through the same populateList path as cached rows, followed by
                // a button update.
                populateList(FolderPickerFragment.this, offset, result, isEnd);

                updateConfirmButton();
            }

            @Override
            public void onLoadError(int code) {
                // 폴더가 존재하지 않는 경우.
                if (code == 51305) {

                    // The dialog is added to the fragment's task group before it is shown. Its
                    // callback calls handleBackPress to leave the missing folder.
                    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(FolderPickerFragment.this);

                    CancelableDialog dialog = CloudDialog.showTitledMessageWithListener(getActivity(),
                            0,
                            R.string.folder_open_fail_not_exist_desc,
                            new ProgressCallback() {
                                @Override
                                public void onProgress(int current) {
                                    handleBackPress();
                                }
                            });

                    group.addTask(dialog);

                    dialog.showDialog();
                } else {
                    // For other errors, a failed first page replaces the list with the error view.
                    // A failed later page shows a dialog only when pendingFileRemoval is set and
                    // is otherwise silent.
                    if (offset == 0) {
                        showErrorView();
                    } else if (pendingFileRemoval != null) {
                        showLoadFailDialog();
                    }
                }
            }
        };
    }

    /**
     * A single row choice is sent to the host as a one-element list, through the same callback
     * used for the multi-row confirm.
     */
    @Override
    public void onRowSelect(Object object) {

        @SuppressWarnings("unchecked")
        SelectableItem<FileData> item = (SelectableItem<FileData>) object;

        Activity activity = getActivity();
        if (activity instanceof FileListCallback) {
            ((FileListCallback) activity).onFilesChosen(Collections.singletonList(item.data));
        }
    }

    @Override
    public void onStateChanged(Object object, boolean selected) {

        @SuppressWarnings("unchecked")
        SelectableItem<FileData> row = (SelectableItem<FileData>) object;

        // When a row is checked in backup mode with one row already checked, the new row is
        // refused and redrawn, and the single-selection toast shows. Otherwise the cap is 5000.
        // With 4999 checked, 4999 + 1 = 5000 passes; with 5000 checked, 5001 fails and the limit
        // toast shows.
        if (selected) {
            // 백업 폴더 선택시 단일 선택 모드 작업
            if (pickerMode == SELECTION_BACKUP_FOLDER &&
                    getSelectedCount() >= 1) {

                row.hidden = false;
                int position = indexOfRow(row);

                rowAdapter.notifyItemChanged(position);

                CloudToast.showResource(R.string.file_select_only_one_desc_and, Toast.LENGTH_SHORT);
            } else if (getSelectedCount() + 1 <= 5000) {
                selectedItems.add(row.data);
            } else {

                row.hidden = false;
                int position = indexOfRow(row);

                if (position >= 0) {
                    rowAdapter.notifyItemChanged(position);
                }
                CloudToast.showResource(R.string.hidden_select_5000limit_desc_and, Toast.LENGTH_SHORT);
            }

        } else {
            // Unchecking removes the row's data in every mode.
            selectedItems.remove(row.data);
        }

        // Title and button are refreshed after every change, including a refused one, so both
        // follow the current selectedItems count.
        updateSelectionTitle();
        updateConfirmButton();
    }

    @Override
    public String getTitle() {

        // Import mode and any non-root folder show folderName, with a null name shown as an empty
        // title. The root in the other modes shows the generic select prompt.
        if (pickerMode == SELECTION_IMPORT || !isRootFolder()) {
            return folderName == null ? "" : folderName;
        }
        return getString(R.string.common_select_item_desc);
    }

    @Override
    public void updateSelectionTitle() {

        TActionBar actionBar = getActionBarView();

        if (getSelectedCount() == 0) {
            actionBar.resetTitle();
        } else {
            actionBar.restoreTitle();
        }

        super.updateSelectionTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys fall back to import mode, an empty name, no shared folder and selectable
        // true. Without any bundle the field defaults stay instead, where selectable is false and
        // folderName is null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.pickerMode = arguments.getInt("arg_picker_mode", SELECTION_IMPORT);
            this.folderName = arguments.getString("arg_folder_name", "");
            this.showSharedFolder = arguments.getBoolean("arg_show_shared_folder", false) ;
            this.selectable = arguments.getBoolean("arg_is_selectable", true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Backup-folder mode uses NORMAL selection, and the other three non-import modes use
        // SELECTION; import mode keeps the inherited mode. viewMode is then read from preferences
        // after super, so list or grid follows the saved folder list type.
        if (pickerMode == SELECTION_BACKUP_FOLDER) {
            setSelectionMode(SelectionMode.NORMAL);
        } else if (pickerMode == SELECTION_MOVE_TO ||
                pickerMode == SELECTION_LOAD_IMAGE ||
                pickerMode == SELECTION_BROWSE_BACKUP_FOLDER){
            setSelectionMode(SelectionMode.SELECTION);
        }

        CloudPreferenceManager preferenceManager = (CloudPreferenceManager) this.preferenceManager;
        viewMode = preferenceManager.getFolderListType();
    }

    @Override
    public void applyListInsets(Rect insets) {
        TActionBar actionBar = getActionBarView();
        // The top inset clears the action bar plus the fake status bar. The bottom inset is the
        // bottom option view height in import mode and the gallery footer height in every other
        // mode.
        insets.top = actionBar.getOriginHeight() + actionBar.getFakeStatusBarHeight();
        if (pickerMode == SELECTION_IMPORT) {
            insets.bottom = DimenResources.toPixels(R.dimen.common_bottom_option_view_height);
        } else {
            insets.bottom = DimenResources.toPixels(R.dimen.gallery_footer_height);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The page listener is set after super.onActivityCreated, once the host activity is
        // available to the fragment.
        super.onActivityCreated(savedInstanceState);

        // Paired with the removal in onDestroyView.
        setPagerListener(pageChangeListener);
    }

    /**
     * 확인 버튼과 옵션 메뉴의 활성화 상태를 갱신함.
     */
    public final void updateConfirmButton() {

        // setupActionBar assigns no button in backup-folder or browse-backup mode, so the null
        // check covers them when the field is unset. Import mode enables the button from the
        // selectable flag regardless of checks, while other modes need at least one checked row.
        if (confirmButton != null) {

            if (pickerMode == SELECTION_IMPORT) {
                confirmButton.setEnabled(selectable);
            } else {
                confirmButton.setEnabled(getSelectedCount() > 0);
            }
        }

        // The stored popup menu follows the same at-least-one-checked rule as the confirm button.
        if(optionMenu != null) {
            optionMenu.setItemsEnabled(getSelectedCount() > 0);
        }
    }

    /**
     * 폴더 선택화면 Fragment 생성.
     *
     * @param actionCode         페이지 코드.
     * @param folderId           폴더의 아이디.
     * @param folderName         폴더 이름 (Toolbar title 용).
     * @param pickerMode         선택 모드.
     * @param showSharedFolder   공유폴더 항목 표시 여부
     * @param selectable         현재 폴더 선택 가능 여부
     */
    public static FolderPickerFragment newInstance(String actionCode, long folderId, String folderName, int pickerMode,
                                                   boolean showSharedFolder, boolean selectable) {

        // The mode value is stored as given; setupActionBar, populateList, onViewCreated and the
        // other mode checks act only on the five defined mode values.
        FolderPickerFragment instance = new FolderPickerFragment();

        Bundle bundle = new Bundle();

        // onCreate reads the folder name, mode and both flags back under these same keys, so a
        // key renamed here must be renamed there too.
        bundle.putString("arg_page_code", actionCode);
        bundle.putLong("arg_folder_id", folderId);

        bundle.putString("arg_folder_name", folderName);
        bundle.putInt("arg_picker_mode", pickerMode);

        bundle.putBoolean("arg_show_shared_folder", showSharedFolder);
        bundle.putBoolean("arg_is_selectable", selectable);

        instance.setArguments(bundle);
        return instance;
    }

}
