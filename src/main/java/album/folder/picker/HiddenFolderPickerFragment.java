/*
 * Lets the user pick inside the hidden folder area, in one of two main modes read from arguments.
 * In mode 1 the confirm button returns the current folder (or null) to a FileCallback host, and
 * rows are never checkable. In mode 2 the list starts in selection mode and an import button hands
 * the checked items to a FileListCallback host. Pages come from HiddenPageLoader, which fetches
 * files sorted by name and caches them in a local picker table, or from DefaultPageLoader, which
 * reads that cache. Both feed applyPageResult, which builds SelectableItems for the current mode
 * and merges them into the rows. After loads and selection changes, updateActionButton
 * re-evaluates the button from pickerMode, isSelectable and the selected count.
 */
package album.folder.picker;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.SelectableItem;
import app.base.activity.SelectionMode;
import app.ui.base.list.BaseFragment.BackHandler;
import app.browse.main.FileListFragment;
import app.cloud.files.api.TrashResults;
import app.cloud.filelist.footer.DetailedFileViewHolder;
import app.cloud.filelist.footer.FileItemViewHolder;
import app.cloud.filelist.footer.FolderItemViewHolder;
import app.cloud.filelist.footer.FooterPresenter;
import app.cloud.filelist.footer.GridItemViewHolder;
import app.cloud.filelist.footer.mode.FileViewHolder;
import app.cloud.folder.inject.CloudFolderManagerImpl;
import app.cloud.hidden.task.HiddenFolderFragment;
import app.cloud.selection.FileFilter;
import app.club.ui.holder.RowViewHolder;
import app.content.model.SortField;
import app.content.model.SortOrder;
import app.fileoption.PopupMenuView;
import app.files.results.FileApiImpl;
import app.picker.FileCallback;
import app.picker.FileListCallback;
import app.recycler.decor.ListDividerDecoration;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util3.CancelableDialog;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.folder.fragment.FooterData;
import com.skt.prod.cloud.activities.view.ListLoadMoreFooterView;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.lib.stat.StatManager;

import e.a.a.b.a.support.DebouncedClickListener;
import app.common.android.res.DimenResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.common.CollectionUtil;

public class HiddenFolderPickerFragment extends HiddenFolderFragment
        implements RowViewHolder.RowStateListener {

    /**
     * Refreshes go through DefaultPageLoader, so they read the local picker cache rather than the
     * network.
     */
    @Override
    public FileListFragment.RefreshTask createRefreshTask() {
        return new DefaultPageLoader(this);
    }

    @Override
    public FileListFragment.HeaderMode getHeaderMode() {
        return FileListFragment.HeaderMode.NONE;
    }

    @Override
    public boolean isViewModeEnabled() {
        return true;
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    private static final String ARG_PICKER_MODE = "arg_picker_mode";
    private static final String ARG_FOLDER_NAME = "arg_folder_name";
    private static final String ARG_IS_SELECTABLE = "arg_is_selectable";

    /**
     * Read from arguments in onCreate; 1 is the default when the key is missing. Modes 1 and 2
     * configure the action bar, and mode 3 is checked in onStateChanged to limit selection to one
     * item.
     */
    public int pickerMode = 1;
    public String folderName;

    /**
     * Defaults to true when absent from arguments; in mode 1 it alone decides whether the confirm
     * button is enabled.
     */
    public boolean isSelectable;
    /**
     * Assigned only in setupActionBar for modes 1 and 2; in other modes it stays null, and
     * updateActionButton then does nothing.
     */
    public View actionButton;

    /**
     * In mode 1 the button follows isSelectable; in every other mode it is enabled only while at
     * least one item is selected, so unchecking the last of three picks disables it.
     */
    public final void updateActionButton() {
        if (actionButton != null) {
            if(pickerMode == 1) {
                actionButton.setEnabled(isSelectable);
            } else {
                actionButton.setEnabled(getSelectedCount() > 0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Missing keys give mode 1 and selectable true, matching the field defaults, but
            // folderName becomes an empty string rather than null.
            pickerMode = args.getInt(ARG_PICKER_MODE, 1);
            folderName = args.getString(ARG_FOLDER_NAME, "");
            isSelectable = args.getBoolean(ARG_IS_SELECTABLE, true);
        }

        // Mode 2 switches to selection mode here, before any rows are bound, so checkboxes are
        // active from the first page.
        if (pickerMode == 2) {
            setSelectionMode(SelectionMode.SELECTION);
        }

        // folder list template settings
        viewMode = ((CloudPreferenceManager) preferenceManager).getFolderListType();
    }

    @Override
    public BackHandler getHeaderInfo() {
        return null;
    }

    @Override
    public String getTitle() {
        // Only outside mode 1, and only at the root, is the generic select-item prompt shown;
        // otherwise the folder name is used, with null shown as an empty title.
        if (pickerMode != 1) {
            if (isRootFolder()) {
                return getString(R.string.common_select_item_desc);
            }
            return folderName != null ? folderName : "";
        } else {
            return folderName != null ? folderName : "";
        }
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.view_file_empty;
    }

    @Override
    public boolean isListHeaderEnabled() {
        return false;
    }

    @Override
    public void onHeaderInflated(View headerView) {
        // Reuses the shared empty layout from getHeaderLayoutRes and replaces its icon, title and
        // subtitle with the hidden-folder texts.
        ImageView emptyIcon = (ImageView) headerView.findViewById(R.id.iv_file_empty_icon);
        emptyIcon.setImageResource(R.drawable.empty_hidden);

        TextView title = (TextView) headerView.findViewById(R.id.tv_view_file_empty_title);
        title.setText(R.string.hidden_list_not_exist_desc);

        TextView subtitle = (TextView) headerView.findViewById(R.id.tv_view_file_empty_sub_title);
        subtitle.setText(R.string.file_recommend_add_button_desc);
    }

    @Override
    public int getFooterLayoutRes() {
        return R.layout.view_file_error;
    }

    @Override
    public boolean isFooterEnabled() {
        return false;
    }

    @Override
    public void onFooterInflated(View footerView) {
    }

    public static HiddenFolderPickerFragment newInstance(String uniqueId,
                                                   long folderId,
                                                   String folderName,
                                                   int pickerMode,
                                                   boolean isSelectable) {
        HiddenFolderPickerFragment fragment = new HiddenFolderPickerFragment();
        Bundle args = new Bundle();
        // These two keys use literal strings because this class's onCreate does not read them; the
        // other three match the constants that onCreate reads.
        args.putString("arg_page_code", uniqueId);
        args.putLong("arg_folder_id", folderId);
        args.putString(ARG_FOLDER_NAME, folderName);
        args.putInt(ARG_PICKER_MODE, pickerMode);
        args.putBoolean(ARG_IS_SELECTABLE, isSelectable);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        // Only modes 1 and 2 get buttons; for any other mode the action bar is left untouched and
        // actionButton stays null.
        switch (pickerMode) {
            case 2:
                actionBar.clearButtons();
                actionButton = actionBar.addTextButtonWithText(getString(R.string.phonedata_import),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Activity hostActivity = getActivity();
                        if (hostActivity instanceof FileListCallback) {
                            // The selection is forwarded only when the host implements
                            // FileListCallback; otherwise the tap does nothing.
                            ArrayList selectedFiles = getSelectedItems();
                            ((FileListCallback) hostActivity).onFilesChosen(selectedFiles);
                        }
                    }
                });
                // Starts disabled because nothing is selected yet; updateActionButton enables it
                // once a selection exists.
                actionButton.setEnabled(false);

                //Stat
                actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                                getStatName(), "close", "tap");

                        Activity activity = getActivity();
                        if (activity != null) {
                            // Mode 2 sets RESULT_CANCELED before finishing, so the caller can tell
                            // a close apart from an import.
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish();
                        }
                    }
                });
                break;
            case 1:
                //Stat
                actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                                getStatName(), "close", "tap");
                        // Mode 1 closes through the inherited finishHostActivity instead of
                        // setting a result here.
                        finishHostActivity();
                    }
                });

                //Button
                actionBar.clearButtons();
                actionButton = actionBar.addTextButtonFromResource(R.string.common_confirm_select,
                        new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           //Stat
                           ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                                   getStatName(), "complete", "tap");

                           Activity activity = getActivity();
                           if (activity instanceof FileCallback) {
                               // A positive folderId yields a FileData of type 2 carrying the
                               // folder's id and name; a folderId of zero or less reports null
                               // instead.
                               if (folderId > 0) {
                                   FileData data = new FileData(2);
                                   data.folderId = folderId;
                                   data.fileName = folderName;
                                   ((FileCallback) activity).onFileChosen(data);
                               } else {
                                   ((FileCallback) activity).onFileChosen(null);
                               }
                               // The activity is finished only when it implements FileCallback;
                               // with another host the picker stays open after the tap.
                               activity.finish();
                           }
                       }
                   });
                // Kept disabled until the first page loads; updateActionButton then applies
                // isSelectable.
                actionButton.setEnabled(false);

                //Option menu
                PopupMenuView.Builder builder = new PopupMenuView.Builder(getContext(), 2, false);

                //New folder
                builder.addCustomOption(R.drawable.option_icon_plus_selector, R.string.folder_create_new,
                        new NewFolderClickListener2(this));

                startActionTask(builder);
                break;
        }
    }

    @Override
    public void setupItemDecoration(RecyclerView.ItemDecoration decoration) {
        // Skip positions are set only for ListDividerDecoration; other decoration types are left
        // unchanged.
        if (decoration instanceof ListDividerDecoration) {
            int[] skipIndices = new int[] {
                -2, -1
            };
            ((ListDividerDecoration) decoration).setSkippedPositions(skipIndices);
        }
    }

    @Override
    public RowViewHolder createRowViewHolder(View rowView, int viewType) {
        RowViewHolder result;
        // Types 0, 1, 4 and 5 map to file and folder holders, and 3 maps to the load-more footer;
        // any other type, including 2, yields null.
        switch (viewType) {
            case 0:
                result = new GridItemViewHolder(rowView, false);
                break;
            case 1:
                result = new DetailedFileViewHolder(rowView, false);
                break;
            case 3:
                result = new FooterPresenter((ListLoadMoreFooterView) rowView);
                break;
            case 4:
                result = new FolderItemViewHolder(rowView, false);
                break;
            case 5:
                result = new FileItemViewHolder(rowView, false);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    @Override
    public void bindRow(RowViewHolder viewHolder, SelectableItem<FileData> item) {
        // A tap opens a folder (or checks a row in selection mode), as in FolderPickerFragment.
        if (viewHolder instanceof FileViewHolder) {
            ((FileViewHolder) viewHolder).setFileClickListener(createClickListener());
        }
        FileViewHolder holder;
        // Types 0 and 4 get non-clickable checkboxes, while 1 and 5 register this fragment as the
        // check listener so taps reach onStateChanged; type 3 is the footer and is bound by the
        // superclass.
        switch (getRowType(item)) {
            case 0:
                holder = (FileViewHolder) viewHolder;
                holder.bindRow(item);
                holder.checkboxClickable = false;
                break;
            case 1:
                holder = (FileViewHolder) viewHolder;
                holder.bindRow(item);
                holder.itemCheckedChangeListener = this;
                break;
            case 3:
                super.bindRow(viewHolder, item);
                break;
            case 4:
                holder = (FileViewHolder) viewHolder;
                holder.bindRow(item);
                holder.checkboxClickable = false;
                break;
            case 5:
                holder = (FileViewHolder) viewHolder;
                holder.bindRow(item);
                holder.itemCheckedChangeListener = this;
                break;
            default:
                break;

        }

        // setRow runs for every row type, including the footer and unmatched types, after any
        // type-specific binding.
        viewHolder.setRow(item);
    }

    //
    // RowViewHolder.RowStateListener
    //

    @Override
    public void onStateChanged(Object value, boolean enabled) {
        // The cast holds because bindRow registers this listener only on holders bound to a
        // SelectableItem<FileData>.
        SelectableItem<FileData> item = (SelectableItem<FileData>) value;
        if (enabled) {
            // Mode 3 allows only one selection: with one item already selected, the new check is
            // undone, its row is redrawn and a toast is shown.
            if (pickerMode == 3 && getSelectedCount() >= 1) {
                item.selected = false;
                int pos = indexOfRow(item);
                rowAdapter.notifyItemChanged(pos);
                CloudToast.showResource(R.string.file_select_only_one_desc_and, Toast.LENGTH_SHORT);
            } else {
                // Other modes cap selection at 5000. With 5000 already selected, 5000 + 1 > 5000,
                // so the new check is reverted; with 4999 selected, the item is added.
                final int MAX_SELECTION = 5000;
                if (getSelectedCount() + 1 > MAX_SELECTION) {
                    item.selected = false;
                    int pos = indexOfRow(item);
                    if (pos >= 0) {
                        rowAdapter.notifyItemChanged(pos);
                    }
                    CloudToast.showResource(R.string.hidden_select_5000limit_desc_and, Toast.LENGTH_SHORT);
                } else {
                    ((Set) selectedItems).add(item.data);
                }
            }
        } else {
            // Unchecking removes the item's data; removing data that was never added leaves the
            // selection unchanged.
            selectedItems.remove(item.data);
        }

        // Title and button are refreshed after every change, including rejected checks, so both
        // reflect the actual count.
        updateSelectionTitle();
        updateActionButton();
    }

    @Override
    public void applyListInsets(Rect rect) {
        TActionBar actionBar = getActionBarView();
        int originHeight = actionBar.getOriginHeight();
        // The top inset covers the fake status bar plus the action bar's original height. The
        // bottom inset uses the option-view height in mode 1 and the gallery footer height in
        // other modes.
        int topPadding = actionBar.getFakeStatusBarHeight() + originHeight;
        int bottomPadding;
        if (pickerMode == 1) {
            bottomPadding = DimenResources.getPixelSize(R.dimen.common_bottom_option_view_height);
        } else {
            bottomPadding = DimenResources.getPixelSize(R.dimen.gallery_footer_height);
        }

        rect.top = topPadding;
        rect.bottom = bottomPadding;
    }

    static private class NewFolderClickListener2 extends DebouncedClickListener {

        private final HiddenFolderPickerFragment fragment;

        private NewFolderClickListener2(HiddenFolderPickerFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Logs the tap under this fragment's stat name, then asks the fragment's fileActionHelper
         * to open the new-folder dialog.
         */
        @Override
        public void onDebouncedClick(View view) {
            //Stat
            ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                    fragment.getStatName(), "newfolder", "tap");
            fragment.fileActionHelper.showNewFolderDialog();
        }
    }

    @Override
    public FileListFragment.FileLoadTask createLoadTask(int loadType, long folderId) {
        return new HiddenPageLoader(this, loadType, loadType);
    }

    /**
     * Callback for the folder-missing alert: any progress value makes the fragment run
     * onFolderNotFound.
     */
    private static class RetryClickListener implements ProgressCallback {

        private final HiddenPageLoader fileLoadTask;

        private RetryClickListener(HiddenPageLoader fileLoadTask) {
            this.fileLoadTask = fileLoadTask;
        }

        @Override
        public void onProgress(int i) {
            this.fileLoadTask.fragment.onFolderNotFound();
        }
    }

    /**
     * Refresh task that reads cached picker rows (type 2) instead of the network and reports
     * itself as not refreshable.
     */
    public static class DefaultPageLoader extends FileListFragment.RefreshTask {
        private final HiddenFolderPickerFragment fragment;

        public DefaultPageLoader(HiddenFolderPickerFragment fragment) {
            fragment.super();

            this.fragment = fragment;
        }

        @Override
        public ArrayList<FileData> loadCached(long folderId) {
            // Reads the same picker cache that HiddenPageLoader fills through
            // insertFileListToPicker.
            return fragment.databaseHelper.getChildrenFromPicker(2, folderId);
        }

        @Override
        public void onItemsLoaded(ArrayList<FileData> items, boolean reachedEnd) {
            fragment.hideLoading();
            // Cached rows are always applied as load type 0, so they replace the whole list rather
            // than appending.
            HiddenFolderPickerFragment.applyPageResult(fragment, 0, items, reachedEnd);
            fragment.updateActionButton();
        }

        @Override
        public boolean isRefreshable() {
            return false;
        }
    }

    /**
     * Network loader for hidden-folder pages; pageIndex decides whether a load error shows the
     * full error view (0) or a dialog.
     */
    public static class HiddenPageLoader extends FileListFragment.FileLoadTask {
        private final HiddenFolderPickerFragment fragment;

        protected final int pageIndex;

        public HiddenPageLoader(HiddenFolderPickerFragment fragment, int loadType, int pageIndex) {
            fragment.super(loadType, -1L);
            this.fragment = fragment;

            this.pageIndex = pageIndex;
        }

        @Override
        public List<FileData> loadPage(long folderId, int start, int count) {
            SortField sortField = SortField.NAME;
            SortOrder sortOrder = SortOrder.ASC;
            // Sorting is fixed to name ascending. Only the first page clears the cached picker
            // children: start 0 wipes the cache and refills it, while start 100 only adds rows.
            boolean firstPage = start == 0;
            CloudHiddenFolderManager manager = (CloudHiddenFolderManager) fragment.hiddenFolderManager;
            if (firstPage) {
                manager.localDatabase.deleteChildrenFromPicker(2, folderId);
            }
            TrashResults.NamedFlaggedItems result = ((FileApiImpl) manager.remoteRepository).sortFiles(
                    manager.token, manager.memberId, folderId, start, count, sortField, sortOrder);
            // Only a zero result code writes the files to the cache, but resultCode, recursive and
            // the file list are recorded and returned for any code.
            if (result.result.code == 0) {
                manager.localDatabase.insertFileListToPicker(result.files);
            }

            resultCode = result.result.code;
            recursive = result.recursive;
            return result.files;
        }

        @Override
        public ArrayList<FileData> loadCached(long folderId) {
            return ((CloudFolderManagerImpl) fragment.folderRepository).listFiles(2, folderId);
        }

        @Override
        public void onPageLoaded(List<FileData> files, int start, boolean end) {
            // start is passed as the load type, so the first page (start 0) replaces all rows and
            // any later page appends.
            applyPageResult(fragment, start, files, end);
            fragment.updateActionButton();
        }

        @Override
        public void onLoadError(int reason) {
            // the hidden folder no longer exists
            if (reason == 51305) {
                // The alert is added to the fragment's task group before it is shown; confirming
                // it leads to onFolderNotFound through RetryClickListener.
                final TaskRegistry.TaskGroup runningTasks = TaskRegistry.getOrCreateGroup(fragment);
                CancelableDialog alert = CloudDialog.showTitledMessageWithListener(fragment.getActivity(),
                        0, R.string.folder_open_fail_not_exist_desc, new RetryClickListener(this));
                runningTasks.addTask(alert);
                alert.showDialog();
            } else {
                // A failed first page shows the error view; a failed later page shows a dialog
                // only when pendingFileRemoval is set.
                if (pageIndex == 0) {
                    fragment.showErrorView();
                } else {
                    if (fragment.pendingFileRemoval != null) {
                        fragment.showLoadFailDialog();
                    }
                }
            }
        }

    }

    /**
     * Converts loaded files into SelectableItems for the current mode and merges them into the
     * rows: load type 0 replaces all rows, and any other value appends before the footer.
     */
    public static void applyPageResult(HiddenFolderPickerFragment fragment, int loadType,
                                         List<FileData> files, boolean end) {
        Activity hostActivity = fragment.getActivity();
        FileFilter filter;
        // Only a host activity that implements FileFilter is used as a filter, and the filter is
        // consulted only in mode 1.
        if (hostActivity instanceof FileFilter) {
            filter = (FileFilter) hostActivity;
        } else {
            filter = null;
        }

        // convert to SelectableItem
        ArrayList<SelectableItem<FileData>> selectableItems = null;
        if (!CollectionUtil.isEmpty(files)) {
            selectableItems = new ArrayList<SelectableItem<FileData>>();
            for (FileData file : files) {
                SelectableItem<FileData> item = new SelectableItem<>(file);

                int fileType = file.subType;
                int folderType = fragment.pickerMode;
                // In mode 1, subType 1 rows are disabled, and other rows are enabled unless the
                // filter accepts them. In mode 2 every row is enabled and only subType 1 is
                // checkable, starting unchecked. Other modes keep the SelectableItem defaults.
                if (folderType == 1) {
                    item.checkable = false;
                    if (fileType == 1) {
                        item.enabled = false;
                    } else if (filter != null) {
                        item.enabled = !filter.accept(file);
                    } else {
                        item.enabled = true;
                    }
                } else if (folderType == 2) {
                    item.enabled = true;
                    if (fileType == 1) {
                        item.checkable = true;
                        item.selected = false;
                    } else {
                        item.checkable = false;
                    }
                }

                selectableItems.add(item);
            }
        }

        // append
        if (loadType == 0) {
            // A non-empty first page gets a trailing FooterData row. An empty page adds no footer,
            // notifies the adapter, and then passes null to setRows.
            if (!CollectionUtil.isEmpty(selectableItems)) {
                selectableItems.add(new SelectableItem(new FooterData(), false));
            } else {
                fragment.rowAdapter.notifyDataSetChanged();
            }
            fragment.setRows(selectableItems, true);
        } else {
            // Appending removes the last row, expected to be the footer, adds the new rows, then
            // puts the footer back so it stays last; selection is reset afterwards.
            SelectableItem<FileData> footer
                    = fragment.removeRowAt(fragment.getRows().size() - 1);

            fragment.addRows(selectableItems);

            if (footer != null) {
                fragment.addRow(footer);
            }

            fragment.resetSelection();
        }

        fragment.onLoadComplete(loadType);

        // Load state 2 marks that no more pages remain and 1 that more can load; reachedEnd takes
        // the value of end in both branches.
        if (end) {
            fragment.reachedEnd = true;
            fragment.setLoadState(2);
        } else {
            fragment.reachedEnd = end;
            fragment.setLoadState(1);
        }
    }

    @Override
    public int getPageSize() {
        return 1;
    }

    @Override
    public boolean isFloatingButtonVisible() {
        return false;
    }
}
