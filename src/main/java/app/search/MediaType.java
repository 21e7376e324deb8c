package app.search;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

/**
 * The file types a search can be narrowed to. code is the SEARCH_FILE_TYPE value sent to the
 * server (1 image, 2 audio, 3 video, 4 document); the label is the type's localized name.
 */
public enum MediaType {
    PHOTO(1, R.string.common_photo),
    AUDIO(2, R.string.common_audio),
    MOVIE(3, R.string.common_video),
    DOCUMENT(4, R.string.common_document);

    private final int code;
    private final int labelResId;

    MediaType(int code, int labelResId) {
        this.code = code;
        this.labelResId = labelResId;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return CloudApplication.getInstance().getString(labelResId);
    }
}
