package media.streaming;

import app.cloud.api.request.BaseGetStreamingUrlApi;
import app.cloud.files.api.TrashResults.MessageResult;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.FileData;

import java.util.concurrent.Callable;

/**
 * Builds the server call that hands out a streaming URL for a remote video. The callable runs the
 * request on the calling thread; its MessageResult carries the response, the result code and the
 * delivery URL (message2). Club items (category 9) ask the club API, shared-folder items (8 and 11,
 * when shared) the share API, hidden-folder items (2) the secret resource API with the session's
 * token, everything else the cloud resource API.
 */
public final class StreamingCallables {

    private StreamingCallables() {
    }

    /** Returns null when there is no file to stream. */
    public static Callable<MessageResult> streaming(final FileData file) {
        if (file == null) {
            return null;
        }
        return new Callable<MessageResult>() {
            @Override
            public MessageResult call() {
                BaseGetStreamingUrlApi api = createApi(file);
                api.run();
                return new MessageResult(api.response, api.resultCode, api.deliveryUrl);
            }
        };
    }

    static BaseGetStreamingUrlApi createApi(FileData file) {
        String password = file.encryptedYn ? file.password : null;
        switch (file.category) {
            case 9:
                return new app.club.api.StreamingUrlApi(file.clubId, file.clubContentId, password, 0, 0);
            case 2:
                // hidden folder: the secret API, with the open session's token and disk
                CloudHiddenFolderManager hidden = (CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance();
                return new app.fennedex.api.resource.GetStreamingUrlApi(hidden.token, hidden.memberId, file.fileId,
                        file.downloadUri, password, 0, 0);
            case 8:
            case 11:
                if (file.sharedYn) {
                    return new app.share.api.GetStreamingUrlApi(file.shareFolderId, file.fileId, password, 0, 0);
                }
                // not shared: requested like a regular cloud file
            default:
                long diskId = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId();
                return new app.cloud.api.file.StreamingUrlApi(diskId, file.fileId, file.downloadUri, password, 0, 0);
        }
    }
}
