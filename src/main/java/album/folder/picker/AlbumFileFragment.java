/*
 * Shows a media picker limited to one album. The album is packed as a parcelable argument by
 * newInstance and restored in onCreate. It then sets the browser's data source to the album's
 * folder as a parent directory. It is also passed with the confirmed selection to a host activity
 * that implements MediaCallback.
 */
package album.folder.picker;

import android.app.Activity;
import android.os.Bundle;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.model.AlbumData;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.media.cache.MediaLoadRequest;
import app.media.cache.SimpleLoadRequest;
import app.picker.MediaCallback;
import app.picker.image.MediaPickerFragment;

import java.util.ArrayList;

public class AlbumFileFragment extends MediaPickerFragment {

    private static final String ARG_ALBUM = "arg_album";

    public AlbumData albumData;

    public static AlbumFileFragment newInstance(AlbumData albumData) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_ALBUM, albumData);
        AlbumFileFragment fragment = new AlbumFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            albumData = (AlbumData) args.getParcelable(ARG_ALBUM);
        }
    }

    @Override
    public void setBrowserView(TorvoTroView browserView) {
        // albumData is null when the fragment was built without arguments; in that case no data
        // source is set on the browser view.
        if (albumData != null) {
            browserView.setDataSource(new SimpleLoadRequest(browserSource,
                    MediaLoadRequest.LoadType.LOAD_TYPE_PARENT_DIRECTORY, new Object[]{albumData.folder}));
        }
    }

    @Override
    public void onSelectionConfirmed(FileData folder, ArrayList<MediaData> result) {
        Activity activity = getActivity();
        // The chosen media reach the host only when it implements MediaCallback; with any other
        // host the confirmation has no effect here.
        if (activity instanceof MediaCallback) {
            ((MediaCallback) activity).onMediaChosen(folder, albumData.folder, result);
        }
    }

    @Override
    public String getStatName() {
        return "folder.upload.photo";
    }

}
