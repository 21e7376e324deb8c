/*
 * Callback that receives the chosen file together with a media album name and the full list of
 * media.
 */
package app.picker;

import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

public interface MediaCallback
{
    void onMediaChosen( FileData fileData, String mediaAlbumName, ArrayList<MediaData> allMedia );
}
