/*
 * Extends the list callbacks with a notice carrying a loaded folder's id and its items.
 */
package app.cloud.filelist.callback;

import com.skt.prod.cloud.model.FileData;

import java.util.List;

public interface FileLoadCallbacks extends FileListCallbacks {
    void onFilesLoaded(long folderId, List<FileData> items);
}
