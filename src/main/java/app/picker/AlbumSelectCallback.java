/*
 * Callback that receives the album the user selected.
 */
package app.picker;

import com.skt.prod.cloud.model.AlbumData;

public interface AlbumSelectCallback
{
    void onAlbumSelected( AlbumData albumData );
}
