/*
 * Lists the folders the user shares, built on the base file list. A refresh first shows the shared
 * folders stored in the database. Page loads then fetch from the share folder API, and the share
 * folder manager's cache is kept in step with what was fetched. Rows of type 0 are shared folder
 * rows with file and more-button listeners; type 3 is the load-more footer. Action 10 opens the
 * send settings for a folder. The footer, view mode, list header and floating button are all
 * turned off.
 */
package app.share.folder.list;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browse.main.FileListFragment;
import app.cloud.dao.FileDao;
import app.cloud.filelist.callback.FavoriteFileOperator;
import app.cloud.filelist.callback.FileOperator;
import app.cloud.filelist.footer.FooterPresenter;
import app.club.ui.holder.RowViewHolder;
import app.base.activity.SelectableItem;
import app.fileoption.FileOptionHelper;
import app.pager.FloatingActionButton;
import app.recycler.decor.ListDividerDecoration;
import app.sharefolder.ShareFolderManager;
import app.share.api.ShareFolderApiImpl;
import app.share.api.result.SharedFolderListResult;
import app.share.folder.holder.ShareRowHolder;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.share.ShareFolderSettingActivity;
import com.skt.prod.cloud.activities.view.ListLoadMoreFooterView;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.model.FileData;

import app.common.android.res.DimenResources;

import java.util.ArrayList;
import java.util.List;

public class SharedFolderContentFragment extends FileListFragment {

    /**
     * Set in createFileActionHelper and null before that.
     */
    public FavoriteFileOperator fileOperator;

    @Override
    public RefreshTask createRefreshTask() {
        return new ContentLoader();
    }

    @Override
    public FileOperator createFileActionHelper() {
        // The operator is kept in fileOperator as well as returned, so the fragment and the base
        // list use the same instance.
        fileOperator = new FavoriteFileOperator(this, folderId, this);
        return fileOperator;
    }

    @Override
    public long getRowId(SelectableItem<FileData> item) {
        // The creation time doubles as the row id, so rows are told apart by it.
        return item.data.createdYmdt;
    }

    @Override
    public int getRefreshOffset() {
        // The refresh offset is a quarter of the indicator circle; for example, a diameter of 40
        // px gives 10.
        return refreshLayout.getCircleDiameter() / 4;
    }

    @Override
    public void onFooterInflated(View footer) {
        ((TextView) footer.findViewById(R.id.tv_view_file_error_title)).setText(R.string.common_list_fail_desc);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void attach(FloatingActionButton fab) {
        // The floating button is hidden on attach, matching isFloatingButtonVisible returning
        // false.
        fab.hideSlide();
    }

    @Override
    public void setupActionBar(TActionBar titleActionBar) {
        super.setupActionBar(titleActionBar);
        // Removes any buttons after the base setup, so this screen's title bar has none.
        titleActionBar.clearButtons();
    }

    /**
     * Empty-state icon and texts shown when the user shares no folders.
     */
    @Override
    public void onHeaderInflated(View header) {
        ((ImageView) header.findViewById(R.id.iv_file_empty_icon)).setImageResource(R.drawable.empty_share);
        ((TextView) header.findViewById(R.id.tv_view_file_empty_title)).setText(R.string.share_folder_sharing_not_exist_desc);
        ((TextView) header.findViewById(R.id.tv_view_file_empty_sub_title)).setText(R.string.share_folder_recommend_desc);
    }

    @Override
    public RowViewHolder createRowViewHolder(View view, int viewType) {
        // Type 0 is a shared folder row and type 3 is the load-more footer; any other type yields
        // null.
        switch (viewType) {
        case 0:
            return new ShareRowHolder(view);
        case 3:
            return new FooterPresenter((ListLoadMoreFooterView) view);
        }
        return null;
    }

    @Override
    public void bindRow(RowViewHolder viewHolder, SelectableItem<FileData> row) {
        // Normal rows get fresh click listeners on each bind and footers go through the base
        // binding; setRow runs afterwards for both.
        int viewType = getRowType(row);
        if (viewType == 0) {
            ShareRowHolder holder = (ShareRowHolder) viewHolder;
            holder.setFileClickListener(createClickListener());
            holder.setMoreClickListener(createMoreClickListener());
        } else if (viewType == 3) {
            super.bindRow(viewHolder, row);
        }
        viewHolder.setRow(row);
    }

    @Override
    public void onFileAction(int action, FileData item) {
        switch (action) {
        // Action 10 logs the option and opens the share send settings for the item with request
        // code 1008; other actions go to the base class.
        case 10:
            FileOptionHelper.logOptionStat(getStatName(), action, item);
            ShareFolderSettingActivity.startSendSettingFromFragment(this, 1008, item);
            break;
        default:
            super.onFileAction(action, item);
        }
    }

    @Override
    public boolean isFooterEnabled() {
        return false;
    }

    @Override
    public boolean isViewModeEnabled() {
        return false;
    }

    @Override
    public boolean isListHeaderEnabled() {
        return false;
    }

    @Override
    public void setFooterOffsets(final Rect outRect) {
        // No gap above the footer, and the gallery footer height below it.
        outRect.top = 0;
        outRect.bottom = DimenResources.getPixelSize(R.dimen.gallery_footer_height);
    }

    @Override
    public void setupItemDecoration(final RecyclerView.ItemDecoration decoration) {
        // Only a ListDividerDecoration gets skipped positions -2 and -1; other decorations are
        // left as they are.
        if (decoration instanceof ListDividerDecoration) {
            ((ListDividerDecoration) decoration).setSkippedPositions(new int[]{-2, -1});
        }
    }

    @Override
    public boolean isFloatingButtonVisible() {
        return false;
    }

    @Override
    public FileLoadTask createLoadTask(int partitionId, long folderId) {
        // The loader's page is set from partitionId and the folderId argument is not passed on, so
        // onLoadComplete redraws only when partitionId is 0.
        return new ContentPageLoader(partitionId, partitionId);
    }

    @Override
    public int getPageSize() {
        return 1;
    }

    /**
     * A refresh shows the shared folders from the database starting at position 0, then reports
     * that the cache has been displayed.
     */
    private class ContentLoader extends RefreshTask {

        public ContentLoader() {
            super();
        }

        @Override
        public boolean isRefreshable() {
            return true;
        }

        @Override
        public ArrayList<FileData> loadCached(final long folderId) {
            final FileDao dao = databaseHelper;
            return dao.getSharedFolders();
        }

        @Override
        public void onItemsLoaded(final ArrayList<FileData> items, final boolean nextPageAvailable) {
            // Cached items are placed from position 0 before onCacheDisplayed is called.
            onFilesLoaded(0, items, nextPageAvailable);
            onCacheDisplayed();
        }
    }

    private class ContentPageLoader extends FileLoadTask {
        private final int page;

        public ContentPageLoader(final int partitionId, final int page) {
            // Uses -1 as its folder id; loadPage does not read folderId.
            super(partitionId, -1L);
            this.page = page;
        }

        @Override
        public ArrayList<FileData> loadCached(final long folderId) {
            final FileDao dao = databaseHelper;
            return dao.getSharedFolders();
        }

        @Override
        public List<FileData> loadPage(final long folderId, final int start, final int count) {
            // Fetches count items from start. For example, start 0 with count 1 clears the cache,
            // then appends the one item on success and sets recursive from hasMore.
            ShareFolderManager sf = (ShareFolderManager) shareFolder;

            // the first page starts a new cache
            if (start == 0) {
                sf.cache.clear();
            }
            SharedFolderListResult result = ((ShareFolderApiImpl) sf.shareFolderApi).getSharedFolders(start, count);
            // A failed response leaves the cache as it was, but its items and code are still
            // passed back.
            if (result.response.code == 0) {
                sf.cache.addAll(result.items);
            }
            resultCode = result.response.code;
            // recursive takes the server's hasMore flag, and resultCode takes the response code.
            recursive = result.hasMore;
            return result.items;
        }

        @Override
        public void onPageLoaded(final List<FileData> items, final int start, final boolean hasMore) {
            // Each page is placed at its start position in the list.
            onFilesLoaded(start, items, hasMore);
        }

        @Override
        public void onLoadComplete(final int pageId) {
            // Only a loader created with page 0 redraws the list once its page is shown (a restarted
            // load here came back to this point and restarted it again, without end).
            if (page == 0) {
                rowAdapter.notifyDataSetChanged();
            }
        }

    }

}
