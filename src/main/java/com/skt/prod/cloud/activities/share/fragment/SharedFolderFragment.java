/*
 * Shows the folders shared with the user in a list, with a labelled section of pending share
 * tickets above them. SharedFolderLoader (refresh) and SharedTicketLoader (paged load) fetch
 * tickets from the share API and folders from the DAO or the share-folder source, and reach back
 * into the fragment through the static accessors. The first page goes through buildFolderItems,
 * which replaces every row, while later pages are appended through onFilesLoaded. Row types pick
 * the layout and view holder, and ticket rows get this fragment as their click listener. Option
 * codes and activity results open the receive-setting screen, reject a share or close the host
 * activity.
 */
package com.skt.prod.cloud.activities.share.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.folder.fragment.FooterData;
import com.skt.prod.cloud.activities.share.FolderTicketActivity;
import com.skt.prod.cloud.activities.share.ShareFolderSettingActivity;
import com.skt.prod.cloud.activities.view.ListLoadMoreFooterView;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.model.FileData;

import app.sharefolder.ShareFolder;
import app.cloud.dao.FileDao;
import app.share.api.ShareResults;
import app.cloud.filelist.footer.FooterPresenter;
import app.browse.main.FileListFragment;
import app.pager.FloatingActionButton;
import app.recycler.decor.ListDividerDecoration;
import app.fileoption.FileOptionHelper;
import app.base.activity.SelectableItem;
import app.club.ui.holder.RowViewHolder;
import app.ui.base.list.RecyclerListFragment;
import app.share.folder.holder.ShareFolderHolder;
import app.share.folder.holder.SharedFolderTicketViewHolder;
import app.share.folder.list.SharedFolderFileFragment;

import app.resource.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import app.common.CollectionUtil;

public class SharedFolderFragment extends SharedFolderFileFragment implements SharedFolderTicketViewHolder.TicketClickListener {

    /**
     * View-type codes returned by getRowType and read by getLayoutRes, createRowViewHolder and
     * bindRow; only this class produces the header and ticket types, and folder and footer rows
     * get their type from the superclass.
     */
    private static final int ROW_TYPE_FOLDER = 0;
    private static final int ROW_TYPE_FOOTER = 3;
    private static final int ROW_TYPE_HEADER = 10;
    private static final int ROW_TYPE_SHARED_FOLDER_TICKET = 11;

    /**
     * Action codes handled in onFileAction; any other action is only logged.
     */
    private static final int OPTION_RECEIVE_REJECT = 3;
    private static final int OPTION_RECEIVE_SETTING = 10;

    /**
     * Request codes that onActivityResult tells apart; any other code goes to the superclass.
     */
    private static final int REQUEST_RECEIVE_SETTING = 1008;
    private static final int REQUEST_FOLDER_TICKET = 1030;

    // Accessors used by the loader classes of this package
    public static FileDao getFolderDao(SharedFolderFragment fragment) {
        return fragment.databaseHelper;
    }

    public static ShareFolder getShareSource(SharedFolderFragment fragment) {
        return fragment.shareFolder;
    }

    public static ShareResults getShareApi(SharedFolderFragment fragment) {
        return fragment.shareApi;
    }

    public static void refreshFolderOf(SharedFolderFragment fragment) {
        fragment.refreshFiles();
    }

    /**
     * Used only for pages after the first; the first page instead goes through buildFolderItems,
     * which rebuilds the whole list.
     */
    public static void loadFolderPageOf(SharedFolderFragment fragment, int offset, List rows, boolean eof) {
        fragment.onFilesLoaded(offset, rows, eof);
    }

    /**
     * Marks a section label row: getRowType maps it to ROW_TYPE_HEADER, and its fileName holds the
     * label text.
     */
    @SuppressLint("ParcelCreator")
    public static class HeaderData extends FileData {
    }

    /**
     * Holder for label rows; it shows only the row's fileName and wires no click handling.
     */
    public static class LabelViewHolder extends RowViewHolder<FileData, SelectableItem<FileData>> {
        public final TextView labelText;

        public LabelViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tv_label_text);
        }

        @Override
        public void setRow(SelectableItem<FileData> row) {
            this.row = row;

            labelText.setText(row.data.fileName);
        }
    }

    /**
     * Row data for a pending share ticket; openTicket passes ticketId to FolderTicketActivity.
     */
    @SuppressLint("ParcelCreator")
    public static class SharedFolderTicketData extends FileData {

        public String ticketId;
        public String ticketOwnerName;

    }

    @Override
    public int getRefreshOffset() {
        // The refresh offset is a quarter of the spinner circle, so a 40px circle gives 10px.
        return refreshLayout.getCircleDiameter() / 4;
    }

    @Override
    public boolean hasDividerEnabled() {
        return false;
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        super.setupActionBar(actionBar);

        // Removes every button, including any the superclass setup added, so the bar shows no
        // actions.
        actionBar.clearButtons();
    }

    @Override
    public void onEmptyViewInflated(View view) {
        ((ImageView) view.findViewById(R.id.iv_file_empty_icon)).setImageResource(R.drawable.empty_share);
        ((TextView) view.findViewById(R.id.tv_view_file_empty_title)).setText(R.string.share_folder_shared_not_exist_desc);
    }

    @Override
    public FileListFragment.RefreshTask createRefreshTask() {
        // A new loader is built for each refresh, so its ticket cache and loaded flag start empty
        // each time.
        return new SharedFolderLoader(this);
    }

    @Override
    public FileListFragment.FileLoadTask createLoadTask(int requestType, long folderId) {
        // The folderId argument is not used, because the loader always works on the shared root
        // (-1); requestType also becomes the loader's mode, which decides how load errors are
        // reported.
        return new SharedTicketLoader(this, requestType, requestType);
    }

    public boolean isSelectableRow(int type) {
        return false;
    }

    @Override
    public void bindRow(RowViewHolder holder, SelectableItem<FileData> row) {
        // Listeners are set per row type before setRow; header rows need none and go straight to
        // setRow.
        switch (getRowType(row)) {
            case ROW_TYPE_FOLDER:
                ShareFolderHolder folderHolder = (ShareFolderHolder) holder;
                folderHolder.setItemCheckedChangeListener(createCheckedChangeListener());
                folderHolder.setFileClickListener(createClickListener());
                folderHolder.setMoreClickListener(createMoreClickListener());
                break;
            case ROW_TYPE_FOOTER:
                super.bindRow(holder, row);
                break;
            case ROW_TYPE_SHARED_FOLDER_TICKET:
                ((SharedFolderTicketViewHolder) holder).listener = this;
                break;
            default:
                break;
        }

        // Every holder, whatever its type, gets its row here.
        holder.setRow(row);
    }

    @Override
    public int[] getOptions(FileData fileData) {
        // Every item offers the same option set, whatever its data.
        return FileOptionHelper.folderSettingOption;
    }

    @Override
    public void onFileAction(int action, FileData fileItem) {
        // Logged before dispatch, so actions that no case handles are still counted.
        FileOptionHelper.logOptionStat(getStatName(), action, fileItem);

        switch (action) {
            case OPTION_RECEIVE_SETTING:
                ShareFolderSettingActivity.startReceiveSettingActivity(getActivity(), REQUEST_RECEIVE_SETTING, fileItem);
                break;
            case OPTION_RECEIVE_REJECT:
                // Rejecting a received share removes the item through the base class's delete
                // path.
                deleteFile(fileItem);
                break;
        }
    }

    @Override
    public int getRowType(SelectableItem<FileData> item) {
        // Ticket is checked before header; any other data falls through to the superclass, which
        // decides folder or footer.
        FileData data = item.data;
        if (data instanceof SharedFolderTicketData) {
            return ROW_TYPE_SHARED_FOLDER_TICKET;
        } else if (data instanceof HeaderData) {
            return ROW_TYPE_HEADER;
        }

        return super.getRowType(item);
    }

    @Override
    public int getLayoutRes(int rowType) {
        switch (rowType) {
            case ROW_TYPE_HEADER:
                return R.layout.common_label_without_right_text;
            case ROW_TYPE_SHARED_FOLDER_TICKET:
                return R.layout.view_shared_folder_ticket_list_item;
            default:
                return super.getLayoutRes(rowType);
        }
    }

    @Override
    public RowViewHolder createRowViewHolder(View itemView, int viewType) {
        switch (viewType) {
            case ROW_TYPE_FOLDER:
                return new ShareFolderHolder(itemView, true);
            case ROW_TYPE_HEADER:
                return new SharedFolderFragment.LabelViewHolder(itemView);
            case ROW_TYPE_FOOTER:
                return new FooterPresenter((ListLoadMoreFooterView) itemView);
            case ROW_TYPE_SHARED_FOLDER_TICKET:
                return new SharedFolderTicketViewHolder(itemView);
            default:
                // Only the four types above get a holder; any other type returns null.
                return null;
        }
    }

    @Override
    public void attach(FloatingActionButton floatingButton) {
        floatingButton.hideSlide();
    }

    @Override
    public boolean isFloatingButtonVisible() {
        return false;
    }

    @Override
    public boolean isFooterEnabled() {
        return false;
    }

    @Override
    public void setupItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (decoration instanceof ListDividerDecoration) {
            ((ListDividerDecoration) decoration).setSkippedPositions(new int[]{-2, -1});
        }
    }

    @Override
    public void setFooterOffsets(Rect outRect) {
        outRect.top = 0;
        // The footer adds only bottom space, the height of the gallery footer dimension.
        outRect.bottom = ResourceUtils.getDimensionPixelSize(R.dimen.gallery_footer_height);
    }

    @Override
    public boolean isListHeaderEnabled() {
        return false;
    }

    public boolean isFileSelectable(boolean empty, FileData data) {
        return true;
    }

    @Override
    public int getPageSize() {
        return 1;
    }

    public long getSortTime(FileData data) {
        // Items sort by creation time.
        return data.createdYmdt;
    }

    @Override
    public boolean isViewModeEnabled() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FOLDER_TICKET) {
            // Result code 101 from the ticket screen closes the host activity; other results are
            // ignored.
            if (resultCode == 101) {
                finishHostActivity();
            }
        } else if (requestCode == REQUEST_RECEIVE_SETTING) {
            // the receive setting result needs no handling here
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void openTicket(SharedFolderTicketData data) {
        // The result returns to onActivityResult under REQUEST_FOLDER_TICKET.
        FolderTicketActivity.startForTicket(this, data.ticketId, REQUEST_FOLDER_TICKET);
    }

    /**
     * Builds the first page in this order: tickets label, tickets, accepted label, folders,
     * footer. With 2 tickets and 3 folders that gives 8 rows: label, t1, t2, label, f1, f2, f3,
     * footer. With no tickets it gives only folders and footer, and with 2 tickets and no folders
     * it gives label, t1, t2, footer. The accepted label appears only when both lists are
     * non-empty.
     */
    public static void buildFolderItems(SharedFolderFragment fragment, List<SharedFolderFragment.SharedFolderTicketData> tickets, List<FileData> files, boolean hasMore) {
        // Old rows are cleared first, so a refresh never mixes with earlier content.
        fragment.rowAdapter.rows.clear();

        List<SelectableItem<FileData>> itemList = new ArrayList<>();

        if (!CollectionUtil.isEmpty(tickets)) {
            SharedFolderFragment.HeaderData header = new SharedFolderFragment.HeaderData();
            header.fileName = fragment.getString(R.string.share_wait_accept_invite);

            itemList.add(new SelectableItem<FileData>(header));

            for (SharedFolderTicketData data : tickets) {
                itemList.add(new SelectableItem<FileData>(data));
            }
        }

        if (!CollectionUtil.isEmpty(tickets) && !CollectionUtil.isEmpty(files)) {
            SharedFolderFragment.HeaderData header = new SharedFolderFragment.HeaderData();
            header.fileName = fragment.getString(R.string.share_folder_accepted);

            itemList.add(new SelectableItem<FileData>(header));
        }

        List<SelectableItem<FileData>> selectables = RecyclerListFragment.toSelectable(files, true);

        if (!CollectionUtil.isEmpty(selectables)) {
            itemList.addAll(selectables);
        }

        if (!CollectionUtil.isEmpty(itemList)) {
            // The footer is not selectable and is added only when there is at least one other row.
            itemList.add(new SelectableItem<FileData>(new FooterData(), false));
        }

        fragment.setRows(itemList, true);

        // When there are no tickets and no folders, the header view is added and the load state is
        // left unchanged.
        if (CollectionUtil.isEmpty(tickets) && CollectionUtil.isEmpty(files)) {
            fragment.addHeaderView();
        } else {
            // The hasMore flag picks both reachedEnd and the load state: true gives reachedEnd
            // true and state 2, false gives reachedEnd false and state 1.
            if (hasMore) {
                fragment.reachedEnd = true;
                fragment.setLoadState(2);
            } else {
                fragment.reachedEnd = false;
                fragment.setLoadState(1);
            }
        }

        // Load completion is signalled in every case, including the empty one.
        fragment.onLoadComplete(0);
    }

    @Override
    public void onErrorViewInflated(View view) {
        // The error view shows only the generic list-failure text.
        TextView errorTitle = view.findViewById(R.id.tv_view_file_error_title);

        errorTitle.setText(R.string.common_list_fail_desc);
    }
}
