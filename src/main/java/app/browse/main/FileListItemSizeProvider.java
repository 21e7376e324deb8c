package app.browse.main;

import com.skt.prod.cloud.R;

import app.cloud.filelist.callback.ListSpacing;
import app.cloud.selection.ViewMode;
import app.base.AppContext;
import app.fastscroll.sizing.ItemSizeProvider;
import app.common.android.res.DimenResources;
import app.startup.BaseCloudApplication;

public class FileListItemSizeProvider extends ItemSizeProvider {

    public final FileListFragment fragment;
    public final int spanCount;
    public final ListSpacing metrics;

    public FileListItemSizeProvider(FileListFragment fragment, int spanCount) {
        this.fragment = fragment;
        this.spanCount = spanCount;
        // Built once per provider, so later changes to footer type, span count or padding only
        // take effect in a newly created provider.
        metrics = new ListSpacing(fragment.getFooterViewType(),
                DimenResources.getDimensionPixelSize(R.dimen.gallery_footer_height),
                ((BaseCloudApplication) AppContext.context).getResources().getDimensionPixelSize(R.dimen.file_list_item_height),
                spanCount,
                fragment.fileListDecoration.padding);
    }

    @Override
    public int getTotalHeight() {
        if (fragment.viewMode == ViewMode.LIST) {
            int count = fragment.getRowCount();
            // The divider offset at the row count stands for the number of dividers from the top
            // down to the end of the list.
            int dividerCount = fragment.dividerDecoration.getOffsetForPosition(count);
            return metrics.getPositionOffset(count, dividerCount, fragment.hasFooterAtEnd());
        } else {
            int getAllSize = fragment.gridSpanHelper.folderCount + fragment.gridSpanHelper.fileCount;
            // grid rows hold three items each
            int itemCount = getAllSize <= 0 ? 0 : getAllSize % 3 == 0 ? (getAllSize / 3) : (getAllSize / 3) + 1;
            // Sums the row count times the divider size, the header size only when a footer sits
            // at the end, then the footer size and the padding.
            return itemCount * metrics.getDividerSize()
                    + (fragment.hasFooterAtEnd() ? metrics.getHeaderSize() : 0)
                    + metrics.getFooterSize()
                    + metrics.getPadding();
        }
    }

    @Override
    public int getItemHeight(int position) {
        if (fragment.viewMode == ViewMode.LIST) {
            int dividerCount = fragment.dividerDecoration.getOffsetForPosition(position);
            // Each position's height comes from ListSpacing using the total rows, the position and
            // the dividers before it.
            return metrics.getItemOffset(fragment.getRowCount(), position, dividerCount, fragment.hasFooterAtEnd());
        } else {
            return metrics.getDividerSize(fragment.getRowCount(), position, fragment.hasFooterAtEnd());
        }
    }
}
