/*
 * Lists five media categories plus a guide row, loads a count for each category in a background
 * task, and lets the user pick which categories to back up. onViewCreated builds placeholder rows
 * and starts LoadMediaTask. Its onPostExecute writes the permission state and counts into each
 * row's MediaEntry, then checks every row that has data. The hidden flag on each MediaItemHolder
 * is the shared selection state: bindRow toggles it, updateButtonEnabled counts it, and
 * backupSelected turns it into a media type list for PhoneDataResultTask. UploadTask enqueues
 * uploads for a list of media types, one type at a time.
 */
package app.phonedata.restore;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.ui.base.list.RecyclerListFragment;
import e.a.a.b.a.support.DebouncedClickListener;
import e.a.a.b.a.support.ExecutableTask;
import app.content.model.LocalFileItem;
import app.content.model.MediaType;
import app.content.model.Offset;
import app.permission2.PermissionManager;
import app.phonedata.list.holder.SelectItemClickListener;
import app.phonedata.list.holder.SelectFolderHolder;
import app.phonedata.list.holder.SelectItemHolder;
import app.backup.apps.MediaEntry;
import app.backup.phone.MediaItemHolder;
import app.scan.manager.DocumentMediaScanManager;
import app.scan.manager.MediaScanManager;
import app.story.download.TransferFactory;
import app.transfer.task.TransferTask;
import app.story.download.UploadManager;
import app.upload.AutoUploadManager;
import app.util.CloudUtils;
import app.recycler.decor.ListDividerDecoration;

import kotlin.NoWhenBranchMatchedException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 멀티미디어 백업
 */
public class PhoneDataMultimediaFragment extends RecyclerListFragment<Object, RecyclerView.ViewHolder> {
    /**
     * Kept so that onDestroyView can cancel a load that is still running.
     */
    public LoadMediaTask loadTask;

    /**
     * Enabled only while at least one category row has hidden set to true.
     */
    public TextView bottomButton;

    /**
     * The arguments bundle is empty, so nothing is read back from it.
     */
    public static PhoneDataMultimediaFragment newInstance() {
        Bundle args = new Bundle();
        PhoneDataMultimediaFragment fragment = new PhoneDataMultimediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Lets classes outside the fragment's hierarchy trigger a refresh
    public static void reloadList(PhoneDataMultimediaFragment fragment) {
        fragment.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getStatName() {
        return "phonedata.backup.multimedia";
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // add a button
        LayoutInflater.from(getActivity()).inflate(R.layout.view_phonedata_bottom_button, contentFrame);
        // The button is found in the fragment's view because the layout above was inflated into
        // contentFrame.
        bottomButton = (TextView) view.findViewById(R.id.bottom_button);
        bottomButton.setText(R.string.common_backup);
        bottomButton.setOnClickListener(new DebouncedClickListener()  {
            @Override
            public void onDebouncedClick(View v) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).sendEvent(getStatName(), "backup", "tap");
                backupSelected();
            }
        });

        // initialize the rows
        List<Object> rows = new ArrayList<>();

        // Placeholder rows, one per category, in display order. LoadMediaTask later updates their
        // MediaEntry fields in place, so the same holder objects must stay in the row list.
        rows.add(new MediaItemHolder(new MediaEntry(MediaType.IMAGE, 0, 0, false)));
        rows.add(new MediaItemHolder(new MediaEntry(MediaType.VIDEO, 0, 0, false)));
        rows.add(new MediaItemHolder(new MediaEntry(MediaType.MUSIC, 0, 0, false)));
        rows.add(new MediaItemHolder(new MediaEntry(MediaType.RECORDING, 0, 0, false)));
        rows.add(new MediaItemHolder(new MediaEntry(MediaType.DOCUMENT, 0, 0, false)));
        // The guide row is the only non-MediaItemHolder row, so getRowType gives it view type 1.
        rows.add(new GuideItem());

        setRows(rows, true);

        // load
        loadTask = new LoadMediaTask();
        // No row is checked yet at this point, so the button starts disabled until the load
        // finishes.
        loadTask.executeDefault();
        updateButtonEnabled();
    }


    @Override
    public void setupRecyclerView(RecyclerView newRecyclerView) {
        newRecyclerView.setBackgroundColor(
                ContextCompat.getColor(newRecyclerView.getContext(), R.color.gray_1));
        newRecyclerView.addItemDecoration(new ListDividerDecoration(R.drawable.list_select_mode_divider_gray_2_with_white_bg, 1, new int[] {-2, -1}));
        // The bottom padding equals the button's height, so the last rows can scroll clear of the
        // button drawn over the list.
        newRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.phonedata_bottom_button_height));
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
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
    public void onDestroyView() {
        // cancel(true) requests interruption, which doInBackground checks between media types.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public int getLayoutRes(int viewType) {
        // View types come from getRowType: 0 for a category row, 1 for anything else.
        switch (viewType) {
            case 0:
                return R.layout.view_phonedata_select_list_item;
            case 1:
            default:
                return R.layout.view_phonedata_multimedia_guide;
        }
    }

    @Override
    public int getRowType(Object row) {
        if (row instanceof MediaItemHolder) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder createRowViewHolder(View view, int viewType) {
        // The guide row needs no binding, so a bare holder is enough; bindRow skips any holder
        // that is not a SelectFolderHolder.
        switch (viewType) {
            case 0:
                return new SelectFolderHolder(view);
            default:
                return new BottomButtonHolder(view);
        }
    }

    @Override
    public void bindRow(RecyclerView.ViewHolder holder, Object row) {
        if (holder instanceof SelectFolderHolder) {
            final MediaItemHolder item = (MediaItemHolder) row;
            SelectFolderHolder folderHolder = (SelectFolderHolder) holder;
            // Tapping a row flips its hidden flag. Lists that depend on it are then refreshed
            // through resetSelection, and the button state is recomputed.
            SelectItemHolder.SelectActionListener listener = new SelectItemHolder.SelectActionListener() {
                @Override
                public void onAction() {
                    if (item.hidden) {
                        item.hidden = false;
                    } else {
                        item.hidden = true;
                    }

                    resetSelection();
                    updateButtonEnabled();
                }
            };

            // The checkbox shows the hidden flag, which is the same flag backupSelected reads.
            folderHolder.checkView.setChecked(item.hidden);
            // rows without any data cannot be selected
            folderHolder.itemView.setEnabled(item.data.index > 0);
            folderHolder.itemView.setOnClickListener(new SelectItemClickListener(listener));

            int iconRes;
            switch (item.data.mediaType) {
                case IMAGE:
                    iconRes = R.drawable.icon_phonedata_camera;
                    break;
                case VIDEO:
                    iconRes = R.drawable.icon_phonedata_video;
                    break;
                case MUSIC:
                    iconRes = R.drawable.icon_phonedata_music;
                    break;
                case RECORDING:
                    iconRes = R.drawable.icon_phonedata_voice;
                    break;
                case DOCUMENT:
                    iconRes = R.drawable.icon_phonedata_documents;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            folderHolder.iconView.setImageResource(iconRes);

            int titleRes;
            switch (item.data.mediaType) {
                case IMAGE:
                    titleRes = R.string.common_photo;
                    break;
                case VIDEO:
                    titleRes = R.string.common_video;
                    break;
                case MUSIC:
                    titleRes = R.string.phonedata_music_and;
                    break;
                case RECORDING:
                    titleRes = R.string.common_record_and;
                    break;
                case DOCUMENT:
                    titleRes = R.string.common_document;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            folderHolder.nameView.setText(titleRes);

            // selected holds whether storage permission was granted at load time. For example,
            // with permission and index 12, the row shows the count format filled with 12; without
            // permission, it shows the permission text instead of a count.
            if (item.data.selected) {
                folderHolder.countView.setText(folderHolder.itemView.getContext()
                        .getString(R.string.search_result_format, item.data.index));
            } else {
                folderHolder.countView.setText(folderHolder.itemView.getContext().getString(R.string.common_none_permission));
            }

            // The child views follow the row's enabled state, so rows with a zero count appear
            // greyed out as a whole.
            folderHolder.checkView.setEnabled(folderHolder.itemView.isEnabled());
            folderHolder.iconView.setEnabled(folderHolder.itemView.isEnabled());
            folderHolder.nameView.setEnabled(folderHolder.itemView.isEnabled());
            folderHolder.countView.setEnabled(folderHolder.itemView.isEnabled());
            // Category rows have no drill-down, so the arrow view is hidden.
            folderHolder.goView.setVisibility(View.GONE);
        }
    }

    public final void backupSelected() {
        List<MediaEntry> data = new ArrayList<>();

        // Collects the checked rows in display order; the guide row is skipped by the type check.
        for (Object row : getRows()) {
            if (row instanceof MediaItemHolder) {
                MediaItemHolder holder = (MediaItemHolder) row;
                if (holder.hidden) {
                    data.add(holder.data);
                }
            }
        }

        List<MediaType> transferTasks = new ArrayList<>(CloudUtils.collectionSizeOrDefault(data, 10));
        for (MediaEntry item: data) {
            transferTasks.add(item.getMediaType());
        }

        // The media types are passed in row order; an empty list is possible only if the button
        // was enabled when nothing was checked.
        new PhoneDataResultTask(PhoneDataMultimediaFragment.this, transferTasks).executeDefault();
    }

    /**
     * Scans storage and reads a queue offset per media type off the main thread, then fills the
     * rows on completion. Cancelling it from the dialog also leaves the screen.
     */
    public class LoadMediaTask extends ExecutableTask<Void, Void, Map<MediaType, Offset>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Both the cancel button and dismissing the dialog cancel the task and navigate back,
            // so the list is never shown half-loaded.
            showProgressDialog(R.string.phonedata_check_data_desc_and, R.string.common_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel(true);
                    handleBackPress();
                }
            }, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancel(true);
                    handleBackPress();
                }
            });
        }

        @Override
        public Map<MediaType, Offset> doInBackground(Void... voids) {
            try {
                HashMap<MediaType, Offset> result = new HashMap<>();

                // Without storage permission no scan runs and the map stays empty, so every row
                // keeps a zero count and stays disabled.
                if (PermissionManager.isGranted(PermissionManager.storagePermissions)) {
                    MediaScanManager.SharedInstanceHolder.instance.runScan("PHONEDATA");
                    DocumentMediaScanManager.SharedInstanceHolder.instance.runScan(null);

                    result.put(MediaType.IMAGE, AutoUploadManager.AutoUploadHolder.instance.getQueue(MediaType.IMAGE));
                    // Checked after each query so that a cancel from the dialog or onDestroyView
                    // stops the work early and returns null.
                    if (Thread.currentThread().isInterrupted()) return null;

                    result.put(MediaType.VIDEO, AutoUploadManager.AutoUploadHolder.instance.getQueue(MediaType.VIDEO));
                    if (Thread.currentThread().isInterrupted()) return null;

                    result.put(MediaType.MUSIC, AutoUploadManager.AutoUploadHolder.instance.getQueue(MediaType.MUSIC));
                    if (Thread.currentThread().isInterrupted()) return null;

                    result.put(MediaType.RECORDING, AutoUploadManager.AutoUploadHolder.instance.getQueue(MediaType.RECORDING));
                    if (Thread.currentThread().isInterrupted()) return null;

                    result.put(MediaType.DOCUMENT, AutoUploadManager.AutoUploadHolder.instance.getQueue(MediaType.DOCUMENT));
                }
                return result;
            } catch (InterruptedException e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Map<MediaType, Offset> result) {
            super.onPostExecute(result);

            // update data
            boolean granted = PermissionManager.isGranted(PermissionManager.storagePermissions);

            for (Object row : getRows()) {
                if (row instanceof MediaItemHolder) {
                    MediaEntry data = ((MediaItemHolder) row).data;
                    if (data != null) {
                        // The permission is checked again here rather than carried over from
                        // doInBackground; bindRow uses it to choose between the count and the
                        // permission text.
                        data.selected = granted;

                        // A type missing from the map leaves that row's index unchanged.
                        Offset offset = result.get(data.getMediaType());
                        if (offset != null) {
                            data.index = offset.getIndex();
                        }
                    }
                }
            }

            dismissProgressDialog();

            // check all items that have data
            setAllChecked(PhoneDataMultimediaFragment.this, true);

            // Runs after setAllChecked, so the button is enabled whenever any category has data.
            updateButtonEnabled();
        }
    }

    /**
     * Counts rows with hidden set; for example, two checked categories give 2, which enables the
     * button, while 0 disables it.
     */
    public final void updateButtonEnabled() {
        int checked = 0;
        for (Object row : getRows()) {
            if (row instanceof MediaItemHolder &&
                    ((MediaItemHolder) row).hidden) {
                checked++;
            }
        }
        bottomButton.setEnabled(checked > 0);
    }

    /**
     * Only rows whose index is above zero are changed, so empty categories can never become
     * checked here; their current flag is left as it is.
     */
    public static void setAllChecked(PhoneDataMultimediaFragment fragment, boolean checked) {
        for (Object row : fragment.getRows()) {
            if (row instanceof MediaItemHolder) {
                MediaItemHolder selectableItem = (MediaItemHolder) row;
                if (selectableItem.data.index > 0) {
                    selectableItem.hidden = checked;
                }
            }
        }
        // Called once after the loop, so the list is redrawn with every changed flag.
        fragment.resetSelection();
    }

    /**
     * Plain holder for the guide row, which has nothing to bind.
     */
    public class BottomButtonHolder extends RecyclerView.ViewHolder {

        public BottomButtonHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each media type is handled on its own: upload targets are looked up, one upload transfer is
     * built per file path, and the batch is enqueued. An empty list does nothing.
     */
    public static class UploadTask extends ExecutableTask<Void, Void, Void> {

        public List<MediaType> mediaTypeList;

        public UploadTask(List<MediaType> mediaTypeList) {
            this.mediaTypeList = mediaTypeList;
        }

        @Override
        public Void doInBackground(Void... none) {
            for (MediaType mt : mediaTypeList) {
                ArrayList<LocalFileItem> items = AutoUploadManager.AutoUploadHolder.instance.findUploadTargets(
                        0, false, true, new MediaType[]{mt});

                ArrayList<TransferTask> tasks = new ArrayList<>();
                for (LocalFileItem item : items) {
                    // The File is built from the item's stored path; the false flag is passed
                    // through unchanged to the factory.
                    tasks.add(TransferFactory.createUpload(new File(item.getPath()), false));
                }
                try {
                    UploadManager.INSTANCE.enqueue(TransferTask.Kind.UPLOAD, tasks, true);
                } catch (Exception e) {
                    // a failed media type does not stop the remaining ones
                }
            }
            return null;
        }
    }

    /**
     * Marker type for the guide row; it carries no data and only drives the row type.
     */
    public static final class GuideItem {}

}
