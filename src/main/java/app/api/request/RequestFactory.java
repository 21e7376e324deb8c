/*
 * Creates the two kinds of TransferExecutor. The JSON-call overload returns a CloudApiRequest with
 * its arguments unchanged. The file overload returns a FileTransferTask and passes a fixed 0 in
 * the argument that follows networkType.
 */
package app.api.request;

import app.cloud.network.NetworkType;
import app.upload.listener.ProgressListener;

import java.util.HashMap;

import org.json.JSONObject;

public class RequestFactory {
    public TransferExecutor create(String serviceName, String apiName, String requestId, String deviceId, JSONObject jSONObject, boolean secure, boolean checkUserChanged, int networkType) {
        return new CloudApiRequest(serviceName, apiName, requestId, deviceId, jSONObject, secure, checkUserChanged, networkType);
    }

    public TransferExecutor create(String apiName, String cloudDirectory, String fullPath, String mimeType, HashMap<String, String> headers, String authToken, long fileSize, long byteOffset, boolean isApiSecure, NetworkType networkType, ProgressListener uploadListener) {
        return new FileTransferTask(apiName, cloudDirectory, fullPath, mimeType, headers, authToken, fileSize, byteOffset, isApiSecure, networkType, 0, uploadListener);
    }
}
