/*
 * Binds footer data to a file list's load-more footer view, choosing a loading, count-info, end or
 * error display from the data's page index and counts.
 */
package app.cloud.filelist.footer;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.folder.fragment.FooterData;
import com.skt.prod.cloud.activities.view.ListLoadMoreFooterView;
import com.skt.prod.cloud.application.CloudApplication;

import app.base.activity.SelectableItem;
import app.club.ui.holder.RowViewHolder;

public class FooterPresenter extends RowViewHolder<FooterData, SelectableItem<FooterData>> {

    public final ListLoadMoreFooterView footerView;

    public FooterPresenter(ListLoadMoreFooterView parent) {
        super(parent);
        footerView = parent;
    }

    @Override
    public void setRow(SelectableItem<FooterData> row) {
        // The row is stored before any check, so the holder keeps the current row even when its
        // data is null.
        this.row = row;
        FooterData data = row.data;
        if (data != null) {
            // 1: loading, 2: loaded, 3: load failed
            switch (data.getPageIndex()) {
                case 1:
                    footerView.showLoading();
                    break;
                case 2:
                    // With more to load, a count line is shown; with nothing more, the end state
                    // is shown.
                    if (data.getHasMore()) {
                        // Example: 2 loaded and 5 in total give the folder phrase, ", " and the
                        // file phrase; 0 loaded gives only the file phrase; both 0 leave an empty
                        // string that is still passed to showInfo.
                        String info = data.getLoadedCount() > 0 ? CloudApplication.getInstance().getString(R.string.folder_count_folder_format_and, data.getLoadedCount()) : "";
                        if (data.getLoadedCount() > 0 && data.getTotalCount() > 0) {
                            info += ", ";
                        }
                        info += data.getTotalCount() > 0 ? CloudApplication.getInstance().getString(R.string.folder_count_file_format_and, data.getTotalCount()) : "";
                        footerView.showInfo(info);
                    } else {
                        footerView.showEnd();
                    }
                    break;
                case 3:
                    footerView.showLoadError();
                    break;
                // Any other page index leaves the view as it was.
                default:
                    break;
            }
        } else {
            // Missing data is shown as the end of the list.
            footerView.showEnd();
        }
    }
}
