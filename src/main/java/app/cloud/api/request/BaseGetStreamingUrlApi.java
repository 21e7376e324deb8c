/*
 * Requests a streaming URL whose quality is chosen from the current network type. The constructor
 * fixes height and bitrates from the network type's ordinal. buildParams sends them with an
 * optional byte range. finish reads result_code and delivery_url on code 0 and sets code 101 when
 * either is missing.
 */
package app.cloud.api.request;

import android.util.Log;

import app.network.NetworkStatusManager;
import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGetStreamingUrlApi extends ContentResponseTask {

    public int resultCode;
    public String deliveryUrl;

    public final long height;
    public final int videoBitrate;
    public final int audioBitrate;

    public final long startOffset;
    public final long length;

    public BaseGetStreamingUrlApi(String host, String path, String method, long startOffset, long length) {
        super(host, "Fennedex", path, method);

        this.startOffset = startOffset;
        this.length = length;

        // stream quality follows the current network type
        switch (NetworkStatusManager.Holder.INSTANCE.getNetworkType().ordinal()) {
            case 1:
                height = 320;
                videoBitrate = 512;
                audioBitrate = 64;
                break;
            case 2:
                height = 480;
                videoBitrate = 1500;
                audioBitrate = 96;
                break;
            case 3:
                height = 720;
                videoBitrate = 2500;
                audioBitrate = 128;
                break;
            default:
                height = -1;
                videoBitrate = -1;
                audioBitrate = -1;
                break;
        }
    }

    @Override
    public JSONObject buildParams() {

        JSONObject params = new JSONObject();

        try {

            params.put("HEIGHT", height);
            params.put("VIDEO_BITRATE", videoBitrate);
            params.put("AUDIO_BITRATE", audioBitrate);

            // The range is sent only for a positive start. For example, startOffset 1000 and
            // length 500 send START_OFFSET 1000 and END_OFFSET 1500. A start of 0 sends no range,
            // whatever the length is.
            if (startOffset > 0) {
                params.put("START_OFFSET", startOffset);
                params.put("END_OFFSET", startOffset+length);
            }

        } catch (JSONException e) {
            if(Logger.isLoggable(Log.ERROR)) {
                Logger.error(BaseGetStreamingUrlApi.class.getSimpleName(), "failed to make body", e);
            }
            // A failed put returns null rather than a partially built body.
            return null;
        }

        return params;
    }

    @Override
    public ApiResult finish(ApiResult prev, JSONObject result) {

        prev = super.finish(prev, result);

        if(prev.code == 0) {
            try {

                resultCode = result.getInt("result_code");
                deliveryUrl = result.getString("delivery_url");

            } catch (JSONException e) {
                if(Logger.isLoggable(Log.ERROR)) {
                    Logger.error(BaseGetStreamingUrlApi.class.getSimpleName(), "failed to parse.", e);
                }
                prev.code = 101;
            }
        }

        return prev;
    }
}
