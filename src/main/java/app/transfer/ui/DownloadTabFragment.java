/*
 * Sets up the download tab of the transfer screen. It supplies the DOWNLOAD task kind, a stat
 * name, an empty-state header with the download icon and text, and the download error footer. It
 * overrides no bottom-menu methods, so that behaviour is inherited from TransferFragment.
 */
package app.transfer.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.prod.cloud.R;

import e.a.a.b.a.support.DebouncedClickListener;
import app.transfer.task.TransferTask;

/**
 * Download tab of the transfer screen.
 */
public class DownloadTabFragment extends TransferFragment {

    @Override
    public TransferTask.Kind getTransferScope() {
        return TransferTask.Kind.DOWNLOAD;
    }

    @Override
    public String getStatName() {
        return "transfer.download";
    }

    @Override
    public void onHeaderInflated(View headerView) {
        // Bottom padding of bottomOptionHeight, a base-class value, matches the padding the footer
        // gets below.
        headerView.setPadding(0, 0, 0, bottomOptionHeight);

        ImageView emptyIcon = headerView.findViewById(R.id.iv_file_empty_icon);
        emptyIcon.setImageResource(R.drawable.empty_down);

        TextView desc = headerView.findViewById(R.id.tv_view_file_empty_title);
        desc.setText(R.string.transfer_download_history_none_desc);
    }

    @Override
    public void onFooterInflated(View footerView) {
        footerView.setPadding(0, 0, 0, bottomOptionHeight);

        // The footer's refresh button has a download-specific id, unlike the upload tabs.
        View refreshBtn = footerView.findViewById(R.id.tv_view_transfercontent_download_error_refresh);
        refreshBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
            }
        });
    }

    @Override
    public int getFooterLayoutRes() {
        // Layout that onFooterInflated receives once inflated.
        return R.layout.view_transfercontent_download_error;
    }
}
