/*
 * Shows the device's media folders as a selectable list and hands the chosen albums, each paired
 * with a folder made for it in the current cloud folder, to the host activity. LoadAlbumsTask
 * reads audio folders (pickerType 2) or image folders, drops empty ones and sorts them with
 * AlbumNameComparator. The result is applied by AlbumLoadResultRunnable only after the loading
 * overlay hides. A broadcast receiver registered in onViewCreated calls refresh(); a refresh that
 * arrives while a load is running is folded into one follow-up load. The bottom bar's save button
 * goes through startMoveTask, which runs FolderMergeTask and ends in the host's
 * FilesAlbumCallback.
 */
package album.folder.picker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.AlbumData;
import com.skt.prod.cloud.model.FileData;

import app.cloud.folder.inject.CloudFolderManager;
import app.network.NetworkStatusManager;
import app.sharefolder.ShareFolder;
import app.db.provider.MediaFileDaoFactory;
import app.cloud.dao.MediaDao;
import app.di.activities.AppComponent;
import app.content.model.MediaDirectory;
import app.receiver.FilteredReceiver;
import app.receiver.ImageVideoReceiver;
import app.receiver.MediaAudioReceiver;
import app.picker.AlbumSelectCallback;
import app.picker.FilesAlbumCallback;
import app.ui.picker.list.AlbumViewHolder;
import app.base.activity.SelectableItem;
import app.base.activity.SelectionMode;
import app.base.activity.Titled;
import app.club.ui.holder.RowViewHolder;
import app.ui.base.list.RecyclerListFragment;
import app.ui.base.list.SelectableListFragment;
import app.cloud.selection.FileConsumer;
import app.cloud.selection.FileSupplier;
import app.pager.LoadingOverlayLayout;
import app.recycler.decor.ListDividerDecoration;
import app.toast.CloudToast;
import app.util.MediaTransferUtil;
import app.util.StatusBarColorHelper;
import e.a.a.b.a.support.BroadcastManager;
import e.a.a.b.a.support.ExecutableTask;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.common.CollectionUtil;

/**
 * Lists the device media albums to pick and creates a cloud folder for each selected album.
 */
public class AlbumFolderPickerFragment extends SelectableListFragment implements Titled,
    RowViewHolder.RowSelectListener, RowViewHolder.RowStateListener, RowViewHolder.RowClickListener {

    /**
     * Data sources resolved in onCreate; FolderMergeTask reads localSource and remoteSource
     * directly from this fragment.
     */
    public MediaDao albumRepository;
    public ShareFolder localSource;
    public CloudFolderManager remoteSource;

    public LoadingOverlayLayout contentView;
    public TextView folderNameText;
    public View selectButton;
    public View saveButton;

    /**
     * Passed in as "arg_page_code" and returned unchanged by getStatName; null when the fragment
     * has no arguments.
     */
    public String pageCode;
    /**
     * 2 selects audio folders, the audio title and the audio receiver; any other value selects
     * image folders and the media title, but only 1 gets the image/video receiver in
     * onViewCreated.
     */
    public int pickerType = 1;

    /**
     * Created in onViewCreated and unregistered in onDestroyView, so it lives exactly as long as
     * the view.
     */
    public FilteredReceiver selectionListener;
    /**
     * The most recent load; refresh() and AlbumLoadResultRunnable replace it, and onDestroyView
     * clears it after cancelling an unfinished run.
     */
    public LoadAlbumsTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application's getPreferences() result is cast to AppComponent; all three data
        // sources come from it before any view exists, which FolderMergeTask and LoadAlbumsTask
        // rely on.
        AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
        albumRepository = MediaFileDaoFactory.provideMediaFileDao(component.contextModule);
        remoteSource = component.repositoryProvider.get();
        localSource = component.storageProvider.get();

        // Without arguments pageCode stays null and pickerType keeps its default of 1 (image
        // folders).
        Bundle args = getArguments();
        if (args != null) {
            pageCode = args.getString("arg_page_code");
            pickerType = args.getInt("arg_type", 1);
        }
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.view_album_list_item;
    }

    @Override
    public int getRowType(Object item) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createRowViewHolder(View view, int viewType) {
        return new AlbumViewHolder(view, pickerType);
    }

    @Override
    public void bindRow(RecyclerView.ViewHolder holder, Object object) {
        // Rows are the SelectableItem wrappers built by filterAlbums, so the cast holds for every
        // bound row.
        SelectableItem<AlbumData> row = (SelectableItem<AlbumData>)object;
        AlbumViewHolder rowHolder = (AlbumViewHolder)holder;

        // The mode is reapplied on every bind so recycled holders follow the current selection
        // mode.
        rowHolder.setMode(selectionMode, false);
        // All three row callbacks come back to this fragment, so clicks, check changes and
        // selections all update the fragment's own selectedItems.
        rowHolder.itemClickListener = this;
        rowHolder.itemCheckListener = this;
        rowHolder.itemLongClickListener = this;
        rowHolder.bind(row);
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.view_file_empty;
    }

    @Override
    public int getFooterLayoutRes() {
        return 0;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public RecyclerListFragment.LoadState createLoadState() {
        // Only a non-empty selection yields a LoadState, and it is built with loading set, the one
        // case onPendingLoad acts on.
        return CollectionUtil.isEmpty(selectedItems) ? null : new RecyclerListFragment.LoadState(true);
    }

    /** Rows are (re)loaded the same way as a refresh. */
    @Override
    public void onRowsUpdated() {
        refresh();
    }

    @Override
    public void refresh() {

        // waiting
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.restartPending = true;

        // immediate
        } else {
            loadTask = new LoadAlbumsTask();
            loadTask.executeDefault();
        }
    }

// MARK:- Loading

    public class LoadAlbumsTask extends ExecutableTask<Void, Object, ArrayList> {

        /**
         * Set by refresh() while this task runs; read and cleared in AlbumLoadResultRunnable.
         */
        public boolean restartPending;

        public LoadAlbumsTask() {
        }

        /**
         * Converts the DAO folders to selectable album rows; it returns null as soon as the task
         * is cancelled, checked before and after each costly step, and doInBackground passes that
         * null through unsorted.
         */
        public final ArrayList<SelectableItem<AlbumData>> filterAlbums(ArrayList<? extends MediaDirectory> input) {

            if (isCancelled()) {
                return null;
            }
            ArrayList<AlbumData> rows = toAlbumList(input);

            if (isCancelled()) {
                return null;
            }
            // Albums with a media count of zero or less are dropped, so an empty device folder
            // never appears as a row.
            Iterator<AlbumData> it = rows.iterator();
            while (it.hasNext()) {
                if (it.next().mediaCount <= 0)
                    it.remove();
            }

            if (isCancelled()) {
                return null;
            }
            return RecyclerListFragment.toSelectable(rows, true);
        }

        @Override
        public ArrayList doInBackground(Void[] args) {

            // pickerType 2 reads audio folders, every other value reads image folders with their
            // latest item.
            ArrayList rows = pickerType == 2 ?
                filterAlbums(albumRepository.getAudioFolders(true)) :
                filterAlbums(albumRepository.getImageFoldersWithLatest(true));

            if (rows != null) {
                // The comparator casts to SelectableItem, which matches the wrappers filterAlbums
                // returns.
                Collections.sort(rows, new AlbumNameComparator());
            }
            return rows;
        }

        /**
         * awaits transition to be made
         */
        @Override
        public void onPostExecute(final ArrayList result) {
            // A task cancelled in onDestroyView must not touch destroyed views. Its pending
            // restart is dropped with it.
            if (isCancelled()) {
                return;
            }
            // Rows are applied only once the overlay has hidden, inside AlbumLoadResultRunnable.
            contentView.hideLoadingThen(new AlbumLoadResultRunnable(this, result), true);
        }
    }

    /**
     * Applies the loaded albums and starts a pending reload.
     */
    public class AlbumLoadResultRunnable implements Runnable {
        public final LoadAlbumsTask loadTask;
        public final ArrayList albums;

        public AlbumLoadResultRunnable(LoadAlbumsTask loadTask, ArrayList albums) {
            this.loadTask = loadTask;
            this.albums = albums;
        }

        @Override
        public void run() {
            // The pending load is captured before setRows replaces the rows, then the rows are
            // swapped in and the load is reported complete.
            capturePendingLoad();
            setRows(albums, true);
            onLoadComplete(0);
            if (selectButton != null) {
                // Selection needs at least one row; in SELECTION mode selectButton is null and
                // this is skipped.
                selectButton.setEnabled(!CollectionUtil.isEmpty(getRows()));
            }
            // The pending flag is cleared before a fresh task replaces the fragment's loadTask, so
            // the reload started here does not itself trigger another.
            if (loadTask.restartPending) {
                loadTask.restartPending = false;
                AlbumFolderPickerFragment.this.loadTask = new LoadAlbumsTask();
                AlbumFolderPickerFragment.this.loadTask.executeDefault();
            }
        }
    }

    @Override
    public void onHeaderInflated(View header) {
        // The empty-state view is pushed down by the fake status bar height so its content starts
        // below it; e.g. top padding 20 with a height of 24 becomes 44.
        View emptyRoot = header.findViewById(R.id.empty_root);

        if (emptyRoot != null) {
            int left = emptyRoot.getPaddingLeft();
            int top = emptyRoot.getPaddingTop();
            int right = emptyRoot.getPaddingRight();
            int bottom = emptyRoot.getPaddingBottom();

            top += getActionBarView().getFakeStatusBarHeight();
            emptyRoot.setPadding(left, top, right, bottom);
        }

        ImageView emptyImage = (ImageView)emptyRoot.findViewById(R.id.iv_file_empty_icon);
        emptyImage.setImageResource(R.drawable.empty_error);

        TextView emptyText = (TextView)header.findViewById(R.id.tv_view_file_empty_title);
        emptyText.setText(R.string.gallery_device_list_not_exist_desc);
    }

    @Override
    public void onModeChanged(SelectionMode mode) {
        super.onModeChanged(mode);
        setupActionBar(getActionBarView());
    }

    @Override
    public String getStatName() {
        return pageCode;
    }

// MARK:- Selection Rows


    @Override
    public boolean shouldCaptureLoad() {
        // Loads are captured only in SELECTION mode, where there is a selection to carry over.
        return selectionMode == SelectionMode.SELECTION;
    }

    @Override
    public void onPendingLoad(RecyclerListFragment.LoadState load) {
        // Rebuilds selectedItems against the current rows: each previously selected album is
        // matched by full path and replaced by that row's data, and albums with no matching row
        // are dropped.
        if (!load.isLoading) return;

        // keep the previous selection across the reloaded rows
        ArrayList<AlbumData> crossSelection = new ArrayList<>(this.selectedItems);
        this.selectedItems.clear();

        // manually change selection check rows
        Map<String, SelectableItem<AlbumData>> rowsMap;

        // Rows are keyed by full path; if two rows share a path the later one wins, and rows
        // without data are left out.
        List<SelectableItem<AlbumData>> rows = getRows();
        if (!CollectionUtil.isEmpty(rows)) {
            rowsMap = new HashMap<>();
            for (SelectableItem<AlbumData> representation:rows) {
                if (representation.data != null) {
                    rowsMap.put(representation.data.getFullPath(), representation);
                }
            }
        } else {
            rowsMap = Collections.emptyMap();
        }

        // E.g. selected albums at paths P and Q with only P still listed: selectedItems ends as
        // P's row data alone, and that row gets the same hidden flag onRowClick sets on a row it
        // selects.
        for (AlbumData item:crossSelection) {
            SelectableItem<AlbumData> representation = rowsMap.get(item.getFullPath());
            if (representation != null) {
                representation.hidden = true;
                this.selectedItems.add(representation.data);
            }
        }

        updateSelectionTitle();
    }

    public final void updateSelectionTitle() {
        TActionBar actionBar = getActionBarView();
        if (actionBar == null) {
            return;
        }

        // With 3 albums selected the format string receives 3; with none the plain selection
        // prompt is shown.
        int count = getSelectedCount();
        String title = count > 0 ? String.format(getString(R.string.common_select_foler_format_and), count) :
            getString(R.string.common_select_item_desc);
        actionBar.setTitleText(title);

        if (saveButton != null) {
            // Saving is enabled only while at least one album is selected.
            saveButton.setEnabled(getSelectedCount() > 0);
        }
    }

    @Override
    public void onRowClick(Object object) {
        SelectableItem<AlbumData> item = (SelectableItem<AlbumData>)object;
        // Only a click in NORMAL mode acts: it selects that album and enters SELECTION mode in one
        // step; clicks in SELECTION mode are left to the check callback.
        if (selectionMode == SelectionMode.NORMAL) {

            this.selectedItems.add(item.data);
            setSelectionMode(SelectionMode.SELECTION);

            item.hidden = true;
            refreshRow(item.data);
            updateSelectionTitle();
        }
    }


    @Override
    public void onRowSelect(Object object) {
        final AlbumData album = (AlbumData)object;
        // Unlike the other row callbacks, this one receives the AlbumData itself, and it is
        // ignored once the view is destroyed.
        if (viewDestroyed) {
            return;
        }
        FragmentActivity parent = getActivity();
        if (parent instanceof AlbumSelectCallback) {
            ((AlbumSelectCallback)parent).onAlbumSelected(album);
        }
    }

    @Override
    public void onStateChanged(Object object, boolean checked) {
        SelectableItem<AlbumData> row = (SelectableItem<AlbumData>)object;
        // Checking adds the row's album, unchecking removes it, and the title and save button
        // follow the new count.
        if (checked) {
            this.selectedItems.add(row.data);
        } else {
            this.selectedItems.remove(row.data);
        }
        updateSelectionTitle();
    }

    // MARK:- Page Event

    /**
     * display current folder name specified to confirm the selection
     */
    public final void showFolderName(FileData folder) {
        // A null folder means nothing was chosen, and the generic folder label is shown.
        if (folder == null) {
            folderNameText.setText(getString(R.string.common_folder));
        } else {
            folderNameText.setText(folder.fileName);
        }
    }

    @Override
    public void onFocused() {
        FileData folder = findCurrentFolder();
        showFolderName(folder);

        // The folder name is re-read on each focus, since the host may have changed its selected
        // folder while this page was away.
        super.onFocused();
    }

    public final FileData findCurrentFolder() {
        FileData selected = null;
        FragmentActivity parent = getActivity();
        if (parent instanceof FileSupplier) {
            List<FileData> parentFolders = ((FileSupplier)parent).getSelectedFiles();
            if (!CollectionUtil.isEmpty(parentFolders)) {
                // The last entry of the host's selected-file list is taken as the current folder;
                // null when the host is not a FileSupplier or its list is empty, which
                // FolderMergeTask treats as the root folder.
                selected = parentFolders.get(parentFolders.size() - 1);
            }
        }
        return selected;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with contentFrame as the parent for layout params but not attached; it is added
        // below with bottom gravity.
        View saveFolderView = inflater.inflate(R.layout.view_picker_folder_selection_popup,
            contentFrame, false);

        folderNameText = (TextView)saveFolderView.findViewById(R.id.tv_view_picker_folder_selection_popup_position);

        View changeButton = saveFolderView.findViewById(R.id.tv_view_picker_folder_selection_popup_change);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the folder picker with CODE_CHANGE; onActivityResult handles its answer.
                FilePickerActivity.startPickerFromFragment(AlbumFolderPickerFragment.this, null, null, true, CODE_CHANGE);
            }
        });

        saveButton = saveFolderView.findViewById(R.id.tv_view_picker_folder_selection_popup_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each save starts with a new, empty pair list that FolderMergeTask fills; the
                // false flag means a duplicate folder name will ask before merging.
                ArrayList<Pair<FileData, AlbumData>> result = new ArrayList<>();
                List<AlbumData> requested = getSelectedItems();
                startMoveTask(result, requested, false);
            }
        });

        FrameLayout.LayoutParams saveFolderViewLp =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The bar overlays the bottom of contentFrame; setupRecyclerView adds bottom padding to
        // the list.
        saveFolderViewLp.gravity = Gravity.BOTTOM;
        contentFrame.addView(saveFolderView, saveFolderViewLp);

        // set text
        FileData folder = findCurrentFolder();
        showFolderName(folder);

        // register broadcast receiver
        if (pickerType == 1) {
            // Both receivers only call refresh(), so media changes reload the list through the
            // same coalescing path.
            selectionListener = new ImageVideoReceiver() {
                @Override
                public void onImageVideoChanged() {
                    refresh();
                }
            };

        } else {
            selectionListener = new FolderPickerHandler(new FolderPickerHandler.Owner() {
                @Override
                public void onAudioChanged() {
                    refresh();
                }
            });
        }

        // Registered here and unregistered in onDestroyView; the two must stay paired.
        BroadcastManager bcm = BroadcastManager.from(CloudApplication.getInstance());
        // The filter comes from the receiver itself, so each receiver type listens only to its own
        // broadcasts.
        bcm.register(selectionListener, selectionListener.createFilter());
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the task is cancelled and the view torn down, so no refresh() can
        // start on a destroyed view.
        BroadcastManager.from(CloudApplication.getInstance()).unregister(selectionListener);

        // Cancelling makes onPostExecute return early, dropping the result and any pending restart
        // along with it.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroyView();
    }

    // MARK:- Action Bar Setup

    @Override
    public void setupActionBar(TActionBar actionBar) {
        // NORMAL mode shows a close button and a select button; SELECTION mode animates to orange
        // and shows a close text button that returns to NORMAL. Both branches rebuild the buttons
        // from scratch.
        switch (selectionMode) {
            case NORMAL: {
                actionBar.restoreColors();
                actionBar.resetTitle();
                actionBar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.gray_7));

                StatusBarColorHelper.getInstance().applyWindowColor(getActivity());

                actionBar.setLeftImageButton(R.drawable.appbar_btn_close_black_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishHostActivity();
                    }
                });

                actionBar.clearButtons();
                // The button reference is kept so load results can enable or disable it.
                selectButton = actionBar.addTextButton(R.string.common_select, R.color.common_point_color_selector,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (viewDestroyed) {
                                return;
                            }
                            if (NetworkStatusManager.instance.isSupported()) {
                                CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT);
                                return;
                            }
                            updateSelectionTitle();
                            setSelectionMode(SelectionMode.SELECTION);
                        }
                    });

                if (saveButton != null) {
                    saveButton.setEnabled(getSelectedCount() > 0);
                }
                if (selectButton != null) {
                    // The select button is usable only when the list has rows.
                    selectButton.setEnabled(!CollectionUtil.isEmpty(getRows()));
                }
                break;
            }
            case SELECTION: {
                actionBar.animateTo(ContextCompat.getColor(getContext(), R.color.orange));
                actionBar.restoreTitle();

                StatusBarColorHelper.getInstance().restoreWindowColor(getActivity());

                actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishHostActivity();
                    }
                });

                // clearButtons removes the select button, so the reference is cleared to keep
                // later code from enabling a button no longer shown.
                selectButton = null;
                actionBar.clearButtons();
                actionBar.addTextButton(R.string.common_close, R.color.white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving SELECTION mode goes through onModeChanged, which rebuilds the
                        // action bar for NORMAL.
                        setSelectionMode(SelectionMode.NORMAL);
                    }
                });

                updateSelectionTitle();

                break;
            }
        }
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setBackgroundColor(ContextCompat.getColor(recyclerView.getContext(), R.color.white));

        ListDividerDecoration decoration =
            new ListDividerDecoration(R.drawable.list_divider_gray_2_with_white_bg, 1, new int[0]);
        recyclerView.addItemDecoration(decoration);

        // Bottom padding leaves room under the last row for the folder bar added in onViewCreated.
        int bottom = getResources().getDimensionPixelSize(R.dimen.base_media_file_picker_recycler_view_padding_bottom);
        recyclerView.setPadding(0, 0, 0, bottom);
    }

    // MARK:- On Activity result

    private static final int CODE_CHANGE = 1006;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled for any result code; without data only the folder name is refreshed.
        if (requestCode == CODE_CHANGE) {
            if (data != null) {
                // The picker returns a key, not the list; MediaTransferUtil.takeTemporary
                // exchanges it for the stored folder list, which the host receives when it is a
                // FileConsumer.
                String moveRowsKey = data.getStringExtra("extra_folder_stack_key");
                @SuppressWarnings("unchecked")
                ArrayList<FileData> moveRowsData =
                    (ArrayList<FileData>)MediaTransferUtil.takeTemporary(moveRowsKey);
                if (moveRowsData != null) {
                    FragmentActivity parent = getActivity();
                    if (parent instanceof FileConsumer) {
                        ((FileConsumer)parent).process(moveRowsData);
                    }
                }
            }
            // show the folder that is now selected
            FileData folder = findCurrentFolder();
            // The host may now have a different current folder, so the label is refreshed.
            showFolderName(folder);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view is wrapped in a loading overlay that starts visible; LoadAlbumsTask hides
        // it before rows are applied.
        contentView = LoadingOverlayLayout.wrap(super.onCreateView(inflater, container, savedInstanceState));
        contentView.setClickable(true);
        contentView.showLoading(true);
        return contentView;
    }

    // MARK:- Merge

    public final void startMoveTask(List<Pair<FileData, AlbumData>> result, List<AlbumData> requested,
                               boolean boost) {
        // MergeConfirmListener also calls this, with the pairs made so far and the albums left.
        // The CollectionUtil.isEmpty branch hands result to the parent without creating folders.
        if (CollectionUtil.isEmpty(requested)) {
            // With nothing left to create, the pairs made so far go straight to the host; e.g.
            // MergeConfirmListener passes null after a duplicate on the last album.
            FragmentActivity parent = getActivity();
            if (parent != null && parent instanceof FilesAlbumCallback) {
                ((FilesAlbumCallback)parent).onFilesSelected(result);
            }

        } else {
            // The task is registered in the fragment's task group before task.stop() is called on
            // it.
            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
            CancelableTask task = new FolderMergeTask(this, requested, boost, result);
            group.addTask(task);
            task.stop();
        }
    }

    /**
     * Lets FolderMergeTask deliver its finished pairs; nothing happens when the fragment has no
     * activity or the activity is not a FilesAlbumCallback.
     */
    public static void notifyFilesSelected(AlbumFolderPickerFragment fragment, List<Pair<FileData, AlbumData>> pairs) {
        FragmentActivity parent = fragment.getActivity();
        if (parent != null && parent instanceof FilesAlbumCallback) {
            ((FilesAlbumCallback)parent).onFilesSelected(pairs);
        }
    }

    /**
     * Null or empty input gives an empty list, and folders for which AlbumData.fromDto returns
     * null are skipped, so the result may be shorter than the input.
     */
    public static ArrayList toAlbumList(ArrayList input) {
        ArrayList<AlbumData> result = new ArrayList<>();
        if (!CollectionUtil.isEmpty(input)) {
            for (Object media:input) {
                AlbumData dataTemp = AlbumData.fromDto((MediaDirectory)media);
                if (dataTemp != null) {
                    result.add(dataTemp);
                }
            }
        }
        return result;
    }

    @Override
    public String getTitle() {
        // Only pickerType 2 gets the audio album title; every other type shows the media title.
        return pickerType == 2 ?
            getString(R.string.common_audio_album_and) : getString(R.string.common_media);
    }
}
