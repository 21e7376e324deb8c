package album.folder.picker;

import app.receiver.MediaAudioReceiver;

/**
 * The audio-change receiver of a folder picker: MediaAudioReceiver hands each audio change to its
 * owner.
 */
public class FolderPickerHandler extends MediaAudioReceiver {

    /** What a picker does when the device's audio files change. */
    public interface Owner {
        void onAudioChanged();
    }

    public final Owner owner;

    public FolderPickerHandler(Owner owner) {
        this.owner = owner;
    }
}
