/*
 * Callback that receives all the files chosen in one selection.
 */
package app.picker;

import com.skt.prod.cloud.model.FileData;

import java.util.List;

public interface FileListCallback
{
    void onFilesChosen( final List<FileData> fileList );
}
