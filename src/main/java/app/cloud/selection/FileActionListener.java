/*
 * Callback for an action taken on one file and for an unzip result.
 */
package app.cloud.selection;

import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.UnzipFileData;

public interface FileActionListener {
    void onFileAction(FileData fileData);

    void onUnzipped(UnzipFileData unzipFileData);
}
