/*
 * Callback that receives the chosen files, each paired with an AlbumData in a Pair.
 */
package app.picker;

import android.util.Pair;

import com.skt.prod.cloud.model.AlbumData;
import com.skt.prod.cloud.model.FileData;

import java.util.List;

public interface FilesAlbumCallback
{
    void onFilesSelected( final List<Pair<FileData, AlbumData>> files );
}
