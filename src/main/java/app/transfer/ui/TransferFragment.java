/*
 * Abstract list screen that shows the transfers of one scope, chosen by subclasses, and drives a
 * bottom menu that pauses, resumes, cancels and clears them. onRowsUpdated loads transfers on a
 * single background thread and counts them per status. On the main thread it swaps in the rows,
 * the keyed items and the counters, which countStates and updateBottomMenu then read to enable
 * buttons and set the pause/start label. Loads requested while one is running collapse into one
 * follow-up reload. The fragment registers as a transfer listener in onCreateView and unregisters
 * in onDestroyView, and each action runs as a task in the fragment's task group.
 */
package app.transfer.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.NestedRecyclerView;
import com.skt.prod.cloud.activities.view.fastscroller.RecyclerViewVerticalFastScroller;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.lib.stat.StatManager;

import app.api.DataApiProvider;
import app.api.UserApiProvider;
import app.api.request.OperationResult;
import app.base.activity.BaseActivity;
import app.base.activity.SelectableItem;
import app.base.activity.ToolbarBaseActivity;
import app.club.ui.holder.RowViewHolder;
import app.cloud.dao.MediaDao;
import app.cloud.files.api.CloudFileApiClient;
import app.cloud.files.api.TrashResults;
import app.db.provider.MediaFileDaoFactory;
import app.di.activities.AppComponent;
import app.fastscroll.sizing.ListLayoutMeasurer;
import app.evtano.FileOpener;
import app.fileoption.PopupMenuView;
import app.net.task.ApiResult;
import app.recycler.decor.AbstractDividerDecoration;
import app.recycler.decor.ListDividerDecoration;
import app.share.api.ShareFolderApi;
import app.share.api.ShareResults;
import app.story.download.CloudTransferManager;
import app.story.download.TransferStatus;
import app.toast.CloudToast;
import app.transfer.list.holder.DownloadHolder;
import app.transfer.list.holder.DuplicateHolder;
import app.transfer.list.holder.LabelViewHolder;
import app.transfer.list.holder.RenameHolder;
import app.transfer.list.holder.TransferItemHolder;
import app.transfer.task.TransferTask;
import app.ui.base.list.RowListFragment;
import app.ui.dialog.CloudDialog;
import app.ui.label.model.LabelItem;
import app.ui.label.model.LabelItemBase;
import app.ui.label.model.TaggedRecord;
import shared.util.text.builder.FloatMath;
import app.util.ResultTask;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;

import app.concurrent.ThreadFactoryBuilder;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import app.common.CollectionUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TransferFragment extends RowListFragment implements CloudTransferManager.TransferListener {
    /**
     * Set while a load runs; onRowsUpdated checks it to avoid overlapping loads.
     */
    public boolean isLoading = false;
    /**
     * Records that onRowsUpdated was called during a load, so exactly one more load runs when the
     * current one finishes.
     */
    public boolean reloadPending = false;
    /**
     * Keyed by the transfer map's key and replaced as a whole after each load; its size is what
     * countStates returns for a null set.
     */
    public LongSparseArray<SelectableItem<LabelItemBase>> transferItems = new LongSparseArray<>(10);
    /**
     * The five counters are set by each load and adjusted by incrementCount/decrementCount;
     * statuses with ordinal 0, 3 or above 6 have no counter.
     */
    public int progressCount;
    public int queuedCount;
    public int pausedCount;
    public int errorCount;
    public int cancelledCount;
    /**
     * True until the first load finishes, so only that load computes and applies a scroll
     * position.
     */
    public boolean initialLoad = true;
    /**
     * A single thread, so loads run one after another in request order; shut down in onDestroy.
     */
    public final Executor loaderExecutor;
    public PopupMenuView bottomMenu;
    public View bottomMenuView;
    /**
     * Pixel height kept clear at the bottom of the list, the fast scroller, the header and the
     * footer so the bottom menu does not cover them.
     */
    public final int bottomOptionHeight;
    public CloudTransferManager transferManager;
    public MediaDao fileMetaLoader;
    public ListDividerDecoration listDivider;
    public TrashResults downloadRepository;
    public ShareResults fileRepository;

    public TransferFragment() {
        // The loader thread is non-daemon, has normal priority and is named transferLoader-N.
        ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
        threadFactoryBuilder.setNameFormat("transferLoader-%d");
        threadFactoryBuilder.setDaemon(false);
        threadFactoryBuilder.setPriority(Thread.NORM_PRIORITY);
        this.loaderExecutor = Executors.newSingleThreadExecutor(threadFactoryBuilder.build());
        this.bottomOptionHeight = FloatMath.toPixels(R.dimen.transfer_fragment_bottom_option_view_height);
    }

    /**
     * Transfer kind shown by this screen; passed to every transfer manager call made here.
     */
    public abstract TransferTask.Kind getTransferScope();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The object returned by getPreferences is cast to AppComponent to reach the modules that
        // provide the DAO and the two API clients.
        AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
        this.fileMetaLoader = MediaFileDaoFactory.provideMediaFileDao(component.contextModule);
        this.downloadRepository = DataApiProvider.provideDataApi(component.storageModule);
        this.fileRepository = UserApiProvider.provideUserApi(component.storageModule);
        // Shared manager instance used by loads, pause, resume, cancel and listener registration.
        this.transferManager = CloudTransferManager.Holder.instance;
    }

    @Override
    public void onRowsUpdated() {
        // A call during a load only marks a reload; the running load's onPostExecute starts it, so
        // many calls in a row cost one extra load.
        if (this.isLoading) {
            this.reloadPending = true;
            return;
        }
        this.isLoading = true;
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
        // Counters and items are gathered in the task's own fields and published only in
        // onPostExecute, so the fragment's fields never hold a half-finished load.
        CancelableTask<Void, Void, ArrayList<SelectableItem<LabelItemBase>>> task = new CancelableTask<Void, Void, ArrayList<SelectableItem<LabelItemBase>>>() {
            private int progress;
            private int queued;
            private int paused;
            private int error;
            private int cancelled;
            private final LongSparseArray<SelectableItem<LabelItemBase>> items = new LongSparseArray<>(10);
            private int scrollIndex = -1;

            protected ArrayList<SelectableItem<LabelItemBase>> doInBackground(Void... param) {
                ArrayList<SelectableItem<LabelItemBase>> list = null;
                try {
                    list = loadTransfers();
                    // Only the first load picks a scroll target; later reloads leave the scroll
                    // position alone.
                    if (TransferFragment.this.initialLoad) {
                        this.scrollIndex = TransferFragment.this.findScrollPosition(list);
                    }
                } catch (InterruptedException e) {
                }
                return list;
            }

            private ArrayList<SelectableItem<LabelItemBase>> loadTransfers() throws InterruptedException {
                LinkedHashMap<Long, TransferTask> outgoingTransfers = TransferFragment.this.transferManager.getTransfers(TransferFragment.this.getTransferScope());
                ArrayList<SelectableItem<LabelItemBase>> list = new ArrayList<>();
                for (Map.Entry<Long, TransferTask> longTransferTaskEntry : outgoingTransfers.entrySet()) {
                    TransferTask transferTask = (TransferTask) ((Map.Entry) longTransferTaskEntry).getValue();
                    // Counted by status ordinal; transfers with ordinal 3 are left out of the list.
                    switch (transferTask.state.ordinal()) {
                        case 1:
                            this.progress++;
                            break;
                        case 2:
                            this.queued++;
                            break;
                        case 3:
                            continue;
                        case 4:
                            this.cancelled++;
                            break;
                        case 5:
                            this.error++;
                            break;
                        case 6:
                            this.paused++;
                            break;
                        default:
                            break;
                    }
                    // A transfer whose state has ordinal 0 or above 6 falls through the switch and
                    // is listed without being counted.
                    SelectableItem<LabelItemBase> selectableItem = new SelectableItem(new TaggedRecord(((Long) ((Map.Entry) longTransferTaskEntry).getKey()).longValue(), transferTask));
                    // The list keeps the map's iteration order, and items are keyed by the same
                    // key as the map.
                    this.items.put(((Long) ((Map.Entry) longTransferTaskEntry).getKey()).longValue(), selectableItem);
                    list.add(selectableItem);
                }
                return list;
            }

            protected void onPostExecute(ArrayList<SelectableItem<LabelItemBase>> list) {
                // setRows below appends the trailing label row to this list when it is not empty.
                TransferFragment.this.rowAdapter.notifyDataSetChanged();
                TransferFragment.this.setRows(list, true);
                // Items and counters are replaced together here, so countStates and the bottom
                // menu refreshed next see counts that match the new rows.
                TransferFragment.this.transferItems = this.items;
                TransferFragment.this.progressCount = this.progress;
                TransferFragment.this.queuedCount = this.queued;
                TransferFragment.this.pausedCount = this.paused;
                TransferFragment.this.errorCount = this.error;
                TransferFragment.this.cancelledCount = this.cancelled;
                TransferFragment.this.refreshBottomMenu();
                if (TransferFragment.this.initialLoad) {
                    TransferFragment.this.initialLoad = false;
                    // findScrollPosition returns list.size() - 1 when nothing is in progress or
                    // paused, which is -1 only for an empty list, so an empty first load skips
                    // scrolling.
                    if (this.scrollIndex != -1) {
                        TransferFragment.this.scrollToPosition(this.scrollIndex, false, false);
                        // once laid out, a list that ends at its last rows shows its top row whole
                        TransferFragment.this.recyclerView.post(TransferFragment.this::showTopRowWhole);
                    }
                }
                // Cleared before the pending check so the recursive onRowsUpdated call starts a
                // new load instead of marking another pending one.
                TransferFragment.this.isLoading = false;
                if (TransferFragment.this.reloadPending) {
                    TransferFragment.this.reloadPending = false;
                    TransferFragment.this.onRowsUpdated();
                }
            }
        };
        // Runs on loaderExecutor, so it is serialized with other loads; it is also added to the
        // fragment's task group.
        task.executeOn(this.loaderExecutor, new Void[0]);
        group.addTask(task);
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setBackgroundColor(ContextCompat.getColor(recyclerView.getContext(), R.color.gray_1));
        this.listDivider = new ListDividerDecoration(R.drawable.list_divider_gray_2_with_white_bg, 1, new int[]{-2, -1});
        recyclerView.addItemDecoration(this.listDivider);
        View fastScrollView = inflateItemView(R.layout.view_file_list_fast_scroller);
        RecyclerViewVerticalFastScroller fastScroller = (RecyclerViewVerticalFastScroller) fastScrollView.findViewById(R.id.vfs_view_file_list_fast_scroller);
        // Bottom padding keeps the scroller track above the bottom menu.
        fastScroller.setInternalPadding(0, 0, 0, bottomOptionHeight);
        // The scroll size provider and the fast scroller are attached only when the list is a
        // NestedRecyclerView.
        if (recyclerView instanceof NestedRecyclerView) {
            NestedRecyclerView recyclerView1 = (NestedRecyclerView) recyclerView;
            // Supplies the current row count, including the label row, and the divider decoration
            // for scroll sizing.
            recyclerView1.setScrollSizeProvider(new ListLayoutMeasurer() {
                @Override
                public int getItemCount() {
                    return CollectionUtil.size(TransferFragment.this.getRows());
                }

                @Override
                public AbstractDividerDecoration getSizeCalculator() {
                    return TransferFragment.this.listDivider;
                }
            });
            fastScroller.setRecyclerView(recyclerView1);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with addIfAbsent in onCreateView, so a re-created view never registers twice and
        // a destroyed view gets no callbacks.
        this.transferManager.transferListeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        ((ExecutorService) this.loaderExecutor).shutdown();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sums the counters of the given statuses by ordinal; for example, a set with ordinals 1 and
     * 2, with progressCount 2 and queuedCount 3, gives 5. A null set returns the number of listed
     * transfers, and statuses without a counter add nothing.
     */
    public int countStates(Set<TransferStatus> transferStatuses) {
        if (transferStatuses == null) {
            return this.transferItems.size();
        }
        int count = 0;
        for (TransferStatus transferStatus : transferStatuses) {
            int value;
            switch (transferStatus.ordinal()) {
                case 1:
                    value = this.progressCount;
                    break;
                case 2:
                    value = this.queuedCount;
                    break;
                case 4:
                    value = this.cancelledCount;
                    break;
                case 5:
                    value = this.errorCount;
                    break;
                case 6:
                    value = this.pausedCount;
                    break;
                default:
                    continue;
            }
            count = value + count;
        }
        return count;
    }

    /**
     * Requires bottomMenuView, which createBottomMenu inflates, so this must not run before the
     * menu has been created.
     */
    public void updateBottomMenu() {
        // Cancel is enabled when any status other than SUCCESS has a counted transfer.
        Set<TransferStatus> transferStatuses = EnumSet.allOf(TransferStatus.class);
        transferStatuses.remove(TransferStatus.SUCCESS);
        this.bottomMenuView.findViewById(R.id.cancel_transfer).setEnabled(countStates(transferStatuses) > 0);
        TextView pauseStartButton = (TextView) this.bottomMenuView.findViewById(R.id.pause_or_resume_transfer);
        pauseStartButton.setEnabled(countStates(EnumSet.of(TransferStatus.PROGRESS, TransferStatus.QUEUED, TransferStatus.PAUSED)) > 0);
        // The label says pause while anything is in progress or queued and shows the start text
        // otherwise; it is set only when it differs from the current text.
        String pauseOrStartText = countStates(EnumSet.of(TransferStatus.PROGRESS, TransferStatus.QUEUED)) > 0 ? getString(R.string.transfer_pause) : getString(R.string.transfer_upload_start_and);
        if (!pauseStartButton.getText().toString().equals(pauseOrStartText)) {
            pauseStartButton.setText(pauseOrStartText);
        }
        // The remove-completed button depends only on the counter mapped to SUCCESS's ordinal.
        this.bottomMenuView.findViewById(R.id.remove_complete_transfers).setEnabled(countStates(EnumSet.of(TransferStatus.SUCCESS)) > 0);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Vertical orientation, not reversed.
        return new LinearLayoutManager(getContext(), 1, false);
    }

    @Override
    public void onFooterInflated(View headerView) {
        // The footer gets the same bottom padding as the header so its content is not hidden
        // behind the bottom menu.
        headerView.setPadding(0, 0, 0, this.bottomOptionHeight);
    }

    @Override
    public void onHeaderInflated(View headerView) {
        headerView.setPadding(0, 0, 0, this.bottomOptionHeight);
    }

    public final void refreshBottomMenu() {
        // Hidden fragments neither attach the menu nor refresh its buttons.
        if (this.userVisible) {
            PopupMenuView filterView = this.bottomMenu;
            FragmentActivity activity = getActivity();
            // The menu is attached unless the activity already shows this exact popup; with a
            // non-toolbar activity the attach branch runs, but showBottomMenu then does nothing.
            if ((activity instanceof ToolbarBaseActivity) ? !((ToolbarBaseActivity) activity).isCurrentPopup(filterView) : true) {
                ViewGroup container = this.recyclerView;
                if (container != null) {
                    container.setPadding(0, container.getPaddingTop(), 0, this.bottomOptionHeight);
                }
                if (this.bottomMenu == null) {
                    // Created lazily once, which also inflates bottomMenuView for
                    // updateBottomMenu.
                    this.bottomMenu = createBottomMenu();
                }
                showBottomMenu(this.bottomMenu);
            }
            // Buttons are refreshed even when the menu was already showing.
            updateBottomMenu();
        }
    }

    public final void showBottomMenu(PopupMenuView menu) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ToolbarBaseActivity) {
            ((ToolbarBaseActivity) activity).attachPopupMenu(menu);
        }
    }

    public PopupMenuView createBottomMenu() {
        // Inflated without a parent; the popup builder below hosts it as its custom view.
        this.bottomMenuView = LayoutInflater.from(getContext()).inflate(R.layout.view_transfer_content_common_bottom_menu, null);
        this.bottomMenuView.findViewById(R.id.cancel_transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TransferFragment.this.viewDestroyed) {
                    TransferFragment.this.showCancelDialog();
                }
            }
        });
        TextView pauseOrResume = (TextView) this.bottomMenuView.findViewById(R.id.pause_or_resume_transfer);
        // The listener keeps the TextView so its tasks can disable and relabel this button.
        pauseOrResume.setOnClickListener(new PauseButtonClickListener(this, pauseOrResume));
        this.bottomMenuView.findViewById(R.id.remove_complete_transfers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TransferFragment.this.viewDestroyed) {
                    ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(TransferFragment.this.getStatName(), "delete", "tap");
                    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(TransferFragment.this);
                    CancelableTask<Void, Void, Void> task = new CancelableTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... param) {
                            try {
                                // Uses the same shared manager instance that transferManager
                                // holds.
                                CloudTransferManager.Holder.instance.removeCompleted(TransferFragment.this.getTransferScope());
                            } catch (InterruptedException e) {
                            }
                            return null;
                        }

                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            TransferFragment.this.unregisterFromActivity();
                        }

                        protected void onPreExecute() {
                            super.onPreExecute();
                        }
                    };
                    task.stopAndReturn();
                    group.addTask(task);
                }
            }
        });
        Context context = getContext();
        PopupMenuView.Builder builder = new PopupMenuView.Builder(context, 3, 0, false);
        // The inflated layout is used as the popup's content.
        builder.options.customView = this.bottomMenuView;
        return builder.create(null);
    }

    @Override
    public int getRowType(Object contentData) {
        LabelItemBase data = (LabelItemBase) ((SelectableItem) contentData).data;
        // Transfer rows use their kind's code as view type; every other row, such as the trailing
        // LabelItem, uses 100, which createRowViewHolder and getLayoutRes treat as the label row.
        return data instanceof TaggedRecord ? ((TaggedRecord) data).payload.kind.code : 100;
    }

    public final void showCancelDialog() {
        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(getStatName(), "cancel", "tap");
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
        // Two-choice dialog with an empty title; the callback acts only on value 1, and any other
        // value leaves the transfers untouched.
        CancelableDialog dialog = CloudDialog.buildTwoChoiceDialog(getContext(), "", getString(R.string.transfer_upload_cancel_question), getString(R.string.common_yes), getString(R.string.common_no), null, null, new ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                if (progress == 1) {
                    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(TransferFragment.this);
                    CancelableTask<Void, Void, Boolean> task = new CancelableTask<Void, Void, Boolean>() {
                        protected Boolean doInBackground(Void... param) {
                            boolean needConfirmation = false;
                            try {
                                // True when cancelAllOf reports more than zero; onPostExecute
                                // receives the value but does not use it.
                                needConfirmation = TransferFragment.this.transferManager.cancelAllOf(TransferFragment.this.getTransferScope()) > 0;
                            } catch (InterruptedException e) {
                            }
                            return Boolean.valueOf(needConfirmation);
                        }

                        protected void onPostExecute(Boolean needConfirmation) {
                            super.onPostExecute(needConfirmation);
                            TransferFragment.this.unregisterFromActivity();
                        }

                        protected void onPreExecute() {
                            super.onPreExecute();
                            TransferFragment.this.isHandledByActivity();
                        }
                    };
                    task.stopAndReturn();
                    group.addTask(task);
                }
            }
        });
        // The dialog is added to the fragment's task group before it is shown.
        group.addTask(dialog);
        dialog.showDialog();
    }

    public final TaggedRecord getTransferItem(SelectableItem<LabelItemBase> item) {
        LabelItemBase data = item.data;
        // Returns null for rows that are not transfers, such as the trailing label row.
        return data instanceof TaggedRecord ? (TaggedRecord) data : null;
    }

    /**
     * Resumes the scope's pending transfers in the background. The button is disabled first so
     * repeat taps can't queue more tasks, and afterwards updateBottomMenu sets its enabled state
     * and label from the counters.
     */
    public final void toggleTransfers(TextView button) {
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
        CancelableTask<Void, Void, Void> task = new CancelableTask<Void, Void, Void>() {
            protected Void doInBackground(Void... param) {
                try {
                    TransferFragment.this.transferManager.resumePending(TransferFragment.this.getTransferScope());
                } catch (InterruptedException e) {
                }
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                TransferFragment.this.updateBottomMenu();
            }

            protected void onPreExecute() {
                super.onPreExecute();
                button.setEnabled(false);
            }
        };
        task.stopAndReturn();
        group.addTask(task);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View inflate = super.onCreateView(inflater, container, bundle);
        // addIfAbsent keeps a single registration even if onCreateView runs again before
        // onDestroyView.
        this.transferManager.transferListeners.addIfAbsent(this);
        return inflate;
    }

    @Override
    public void onFocused() {
        super.onFocused();
        // Re-shows and refreshes the bottom menu each time this fragment gains focus.
        refreshBottomMenu();
    }

    /**
     * Uses the same ordinal mapping as loadTransfers and countStates to adjust one counter for one
     * transfer's current state; ordinals without a counter are ignored.
     */
    public final void incrementCount(TransferTask transferTask) {
        switch (transferTask.state.ordinal()) {
            case 1:
                this.progressCount++;
                return;
            case 2:
                this.queuedCount++;
                return;
            case 4:
                this.cancelledCount++;
                return;
            case 5:
                this.errorCount++;
                return;
            case 6:
                this.pausedCount++;
                return;
            default:
                return;
        }
    }

    /**
     * Mirror of incrementCount, with the same ordinal mapping.
     */
    public final void decrementCount(TransferTask transferTask) {
        switch (transferTask.state.ordinal()) {
            case 1:
                this.progressCount--;
                return;
            case 2:
                this.queuedCount--;
                return;
            case 4:
                this.cancelledCount--;
                return;
            case 5:
                this.errorCount--;
                return;
            case 6:
                this.pausedCount--;
                return;
            default:
                return;
        }
    }

    /**
     * Picks the first PROGRESS row, else the first PAUSED row, else the last row. For example,
     * [SUCCESS, PAUSED, PAUSED, PROGRESS] gives 3, [PAUSED, SUCCESS] gives 0, [SUCCESS, SUCCESS]
     * gives 1, and an empty list gives -1. This runs before setRows appends the label row, so that
     * row is never chosen.
     */
    public final int findScrollPosition(ArrayList<SelectableItem<LabelItemBase>> list) {
        int lastPausedPosition = -1;
        int lastInProgressPosition = -1;
        for (int i = 0; i < list.size(); i++) {
            LabelItemBase data = list.get(i).data;
            if (data instanceof TaggedRecord) {
                TransferStatus state = ((TaggedRecord) data).payload.state;
                if (state == TransferStatus.PROGRESS) {
                    lastInProgressPosition = i;
                    break;
                } else if (state == TransferStatus.PAUSED && lastPausedPosition == -1) {
                    lastPausedPosition = i;
                }
            }
        }
        if (lastInProgressPosition >= 0) {
            return lastInProgressPosition;
        }
        if (lastPausedPosition >= 0) {
            return lastPausedPosition;
        }
        return list.size() - 1;
    }

    /** Scrolls back the part of the top row that lies above the list, so that row shows whole. */
    private void showTopRowWhole() {
        // getChildAt(0) is the first laid-out child. A top above the padding means the row is cut
        // off, and scrolling by the negative difference moves the content down; with padding 0 and
        // top -40, it scrolls by -40.
        View top = this.recyclerView.getChildAt(0);
        if (top != null && top.getTop() < this.recyclerView.getPaddingTop()) {
            this.recyclerView.scrollBy(0, top.getTop() - this.recyclerView.getPaddingTop());
        }
    }

    /**
     * Ignores a null item and rows not in the list, where indexOfRow is below zero, and scrolls
     * the RecyclerView directly.
     */
    public final void scrollTo(SelectableItem<LabelItemBase> item) {
        if (item != null) {
            int position = indexOfRow(item);
            if (position >= 0) {
                this.recyclerView.scrollToPosition(position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createRowViewHolder(View itemView, int kindCode) {
        RowViewHolder holder;
        // 100 is the view type getRowType gives to non-transfer rows.
        if (kindCode == 100) {
            holder = new LabelViewHolder(itemView);
        } else {
            // Kind codes are mapped to holder types by ordinal. Each holder gets one listener
            // through its constructor and another through its listener field, both bound to this
            // fragment, and an ordinal outside 1–3 yields a null holder.
            switch (TransferTask.Kind.fromCode(kindCode).ordinal()) {
                case 1:
                    DuplicateHolder duplicateHolder = new DuplicateHolder(itemView, new TransferStartListener(this));
                    holder = duplicateHolder;
                    ((TransferItemHolder) duplicateHolder).listener = new RetryListener(this);
                    break;
                case 2:
                    RenameHolder renameHolder = new RenameHolder(itemView, new TransferActionHandler(this));
                    holder = renameHolder;
                    ((TransferItemHolder) renameHolder).listener = new CancelProgressDialogListener(this);
                    break;
                case 3:
                    DownloadHolder downloadHolder = new DownloadHolder(itemView, new LocalFileOpenListener(this));
                    holder = downloadHolder;
                    ((TransferItemHolder) downloadHolder).listener = new CancelProgressListener(this);
                    break;
                default:
                    holder = null;
                    break;
            }
        }
        return holder;
    }

    /**
     * Fetches the file's metadata by id, using the signed-in user's id, and hands it to the
     * opener; a result with no file opens nothing, and onStatus always calls
     * unregisterFromActivity.
     */
    public final void downloadFile(FileOpener opener, BaseActivity activity, long fileId, int position) {
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(activity);
        ResultTask<TrashResults.SingleFileSuccess> task = new ResultTask<TrashResults.SingleFileSuccess>() {
            @Override
            public void onStatus(ApiResult result) {
                // 51205: the file no longer exists on the server
                if (result.code == 51205) {
                    CloudToast.showResource(R.string.common_file_not_found_desc, Toast.LENGTH_SHORT);
                }
                TransferFragment.this.unregisterFromActivity();
            }

            @Override
            public TrashResults.SingleFileSuccess doInBackground(Void... params) {
                TrashResults repository = TransferFragment.this.downloadRepository;
                // The user id is read from preferences when the task runs, not when it is created.
                long userId = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getUserId();
                return repository.fetchFile(userId, fileId);
            }

            @Override
            public void onSuccess(TrashResults.SingleFileSuccess result) {
                FileData fileData = result.file;
                if (fileData != null) {
                    opener.open(fileData);
                }
            }
        };
        task.stopAndReturn();
        group.addTask(task);
    }

    /**
     * Same flow as downloadFile, but the file is looked up by folder and file id through
     * fileRepository, without a user id.
     */
    public final void loadThumbnail(FileOpener opener, BaseActivity activity, long fileId, long folderId, int position) {
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(activity);
        ResultTask<TrashResults.SingleFileSuccess> task = new ResultTask<TrashResults.SingleFileSuccess>() {
            @Override
            public void onStatus(ApiResult result) {
                // 51205: the file no longer exists on the server
                if (result.code == 51205) {
                    CloudToast.showResource(R.string.common_file_not_found_desc, Toast.LENGTH_SHORT);
                }
                TransferFragment.this.unregisterFromActivity();
            }

            @Override
            public TrashResults.SingleFileSuccess doInBackground(Void... params) {
                ShareResults repository = TransferFragment.this.fileRepository;
                return repository.getFileById(folderId, fileId);
            }

            @Override
            public void onSuccess(TrashResults.SingleFileSuccess result) {
                FileData fileData = result.file;
                if (fileData != null) {
                    opener.open(fileData);
                }
            }
        };
        task.stopAndReturn();
        group.addTask(task);
    }

    /**
     * Cancels one transfer in this scope, identified by the record's createdAt, on a background
     * task.
     */
    public final void startActionTask(TaggedRecord transferItem) {
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
        CancelableTask<Void, Void, Void> task = new CancelableTask<Void, Void, Void>() {
            protected Void doInBackground(Void... param) {
                TransferFragment.this.transferManager.cancel(TransferFragment.this.getTransferScope(), transferItem.createdAt);
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                TransferFragment.this.unregisterFromActivity();
            }

            protected void onPreExecute() {
                super.onPreExecute();
                TransferFragment.this.isHandledByActivity();
            }
        };
        task.stopAndReturn();
        group.addTask(task);
    }

    /**
     * Every row, whether a transfer or the label, binds through RowViewHolder.setRow.
     */
    @Override
    public void bindRow(RecyclerView.ViewHolder holder, Object object) {
        ((RowViewHolder) holder).setRow((SelectableItem) object);
    }

    @Override
    public int getHeaderLayoutRes() {
        // The empty-file layout serves as the list header.
        return R.layout.view_file_empty;
    }

    @Override
    public void setRows(List rows, boolean numberedByIndex) {
        // A non-empty list gets a trailing LabelItem row added to the caller's own list; an empty
        // list gets no label row.
        if (!rows.isEmpty()) {
            rows.add(new SelectableItem(new LabelItem()));
        }
        super.setRows(rows, numberedByIndex);
    }

    @Override
    public int getLayoutRes(int viewType) {
        // View type 100, the label row, uses the footer layout; every transfer kind shares one
        // item layout.
        return viewType == 100 ? R.layout.view_gallery_footer : R.layout.view_transfer_file_list_item;
    }
}
