/*
 * Requests the image properties of one file on one disk from the gallery service.
 * PhotoMetadata.fromJson parses the whole reply object into a PhotoMetadata.
 */
package api.gallery;

import android.util.Log;

import app.api.request.ContentResponseTask;
import app.content.model.PhotoMetadata;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import e.a.a.a.config.AppConfig;

public class GetImageProperty extends ContentResponseTask {
    public final long diskId;
    public final long fileId;

    /**
     * Null until a reply with code 0 parses. It keeps its previous value if fromJson throws.
     */
    public PhotoMetadata metadata;


    public GetImageProperty(long diskId, long fileId) {
        super(AppConfig.getGalleryApiUrl(), "Fennedex", "gallery", "GetImageProperty");

        this.diskId = diskId;
        this.fileId = fileId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();

        try {
            body.put("DISK_ID", this.diskId);
            body.put("FILE_ID", this.fileId);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("GalleryGetImagePropertyApi", "failed to make body", e);
            }
            return null;
        }

        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            try {
                metadata = PhotoMetadata.fromJson(json);

            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("GalleryGetImagePropertyApi", "failed to parse.", e);
                }
                // A reply that PhotoMetadata.fromJson cannot read is reported as code 101, not as
                // success with no metadata.
                result.code = 101;
            }
        }

        return result;
    }
}
