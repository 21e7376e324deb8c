/*
 * Row-select listener that opens the tapped row's file in the fragment.
 */
package app.browse.main;

import com.skt.prod.cloud.model.FileData;

import app.base.activity.SelectableItem;
import app.club.ui.holder.RowViewHolder;

public class LoadResultListener implements RowViewHolder.RowSelectListener {
    private final FileListFragment fragment;

    public LoadResultListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRowSelect(Object data) {
        final SelectableItem<FileData> rowItem = (SelectableItem<FileData>) data;

        // The fragment's back interceptor runs first and its result is ignored, so opening happens
        // either way.
        fragment.handleBackInterceptor();
        fragment.openItem(rowItem);
    }
}
