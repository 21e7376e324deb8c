/*
 * Declares the notifications a file list receives: a full item set, additions, single-item updates
 * and changes, refresh requests, and the loading, loaded, error and empty states.
 */
package app.cloud.filelist.callback;

import com.skt.prod.cloud.model.FileData;

import app.browse.main.TagHolder;

import java.util.Collection;
import java.util.List;

public interface FileListCallbacks {
    void onFilesSet(List<FileData> items);
    void onFilesAdded(Collection<FileData> items);
    void onFileUpdated(FileData item);
    /**
     * Takes a TagHolder rather than a FileData, unlike the other item callbacks.
     */
    void onItemChanged(TagHolder tag);
    void onRefreshRequested();
    void onLoading();
    void onLoaded();
    void onError();
    void onEmpty();
}
