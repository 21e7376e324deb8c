package app.share.folder.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.share.fragment.SharedFolderFragment;

import java.util.ArrayList;
import java.util.List;

import app.base.activity.SelectableItem;
import app.base.activity.Titled;
import app.cloud.link.FileApi;
import app.cloud.link.FileApiImpl;
import app.content.model.ShareLink;
import app.share.folder.holder.ShareLinkViewHolder;
import app.ui.base.list.BaseFragment;
import app.ui.base.list.RecyclerListFragment;
import app.ui.base.list.TabFragment;

/**
 * The three tabs of the share screen: the links this user sent (0), the folders this user shares
 * with others (1) and the folders others share with this user, with their pending invitations (2).
 * "extra_landing_tab_id" in the arguments picks the tab shown first.
 */
public class ShareTabsFragment extends TabFragment implements Titled {
    @Override
    public String getTitle() {
        return getString(R.string.share_list_title);
    }

    @Override
    public int getPageCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return getString(R.string.share_link);
        } else if (position == 1) {
            return getString(R.string.share_folder_sharing);
        } else if (position == 2) {
            return getString(R.string.share_folder_shared);
        }
        return null;
    }

    @Override
    public BaseFragment createPage(int position) {
        if (position == 0) {
            return new ShareLinkListFragment();
        } else if (position == 1) {
            return new SharedFolderContentFragment();
        } else if (position == 2) {
            return new SharedFolderFragment();
        }
        return null;
    }

    /**
     * The links tab of the share screen: the links this user sent (link GetSendLinkList), each row
     * with LinkShareActions to open, send, release or delete it; the list is loaded again after a
     * removal.
     */
    public static class ShareLinkListFragment extends RecyclerListFragment<SelectableItem<ShareLink>, ShareLinkViewHolder> {

        public LinkShareActions actions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            actions = new LinkShareActions(this, this::reload);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            reload();
        }

        /** Loads the sent links in the background and shows them; a failed load shows no rows. */
        public void reload() {
            new Thread(() -> {
                FileApi.ItemListResult result = new FileApiImpl().getFileList();
                List<SelectableItem<ShareLink>> rows = new ArrayList<>();
                if (result != null && result.result.isSuccess() && result.getItems() != null) {
                    for (ShareLink link : result.getItems()) {
                        rows.add(new SelectableItem<>(link));
                    }
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isAdded()) {
                        setRows(rows, true);
                        onLoadComplete(rows.size());
                    }
                });
            }).start();
        }

        @Override
        public int getHeaderLayoutRes() {
            return R.layout.view_file_empty;
        }

        @Override
        public void onHeaderInflated(View header) {
            ((ImageView) header.findViewById(R.id.iv_file_empty_icon)).setImageResource(R.drawable.empty_share);
            ((TextView) header.findViewById(R.id.tv_view_file_empty_title)).setText(R.string.share_link_not_exist_desc);
        }

        @Override
        public int getFooterLayoutRes() {
            return 0;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            return new LinearLayoutManager(requireContext());
        }

        @Override
        public ShareLinkViewHolder createRowViewHolder(View view, int viewType) {
            return new ShareLinkViewHolder(view, actions);
        }

        @Override
        public void bindRow(ShareLinkViewHolder viewHolder, SelectableItem<ShareLink> row) {
            viewHolder.setRow(row);
        }

        @Override
        public void setupRecyclerView(RecyclerView recyclerView) {
        }

        @Override
        public int getRowType(SelectableItem<ShareLink> row) {
            return 0;
        }

        @Override
        public int getLayoutRes(int rowType) {
            return R.layout.view_share_link_list_item;
        }
    }
}
