/*
 * Posts one JSON request through a client from HttpClientFactory and turns the outcome into a
 * TaskResult holding numeric codes. execute encodes requestMsg with the subclass's encodeRequest,
 * then sends it with send. It maps a thrown ApiException code, or the RET_CODE in the response
 * HEADER, to the result. Codes 16002/16003 trigger an access-token refresh and at most one further
 * attempt. A single result object is filled in place across attempts, and execute and send both
 * cast this to CloudApiRequest, so instances must be of that type.
 */
package app.net.task;

import app.util2.TagLogger;
import android.text.TextUtils;
import android.util.Pair;

import java.net.SocketTimeoutException;

import app.api.HttpClientFactory;
import app.api.request.ApiHelper;
import app.api.request.CloudApiRequest;
import app.auth.CloudAuthManager;
import app.net.client.ApiClient;
import app.net.error.ApiException;

import org.json.JSONObject;

public abstract class BaseRequest {
    public static final String TAG = "e.a.a.b.a.f.a.b";
    //
    public static TagLogger logger = TagLogger.get(TAG);

    public String url;
    public String serviceName;
    public String apiName;
    public String requestId;
    /**
     * Applied in send only when above zero; otherwise the client keeps its own timeouts.
     */
    public int timeout;

    public boolean secure;

    public JSONObject requestMsg;
    public long requestTime;
    /**
     * Created in the constructor and reused by both attempts; replaced wholesale when a token
     * refresh fails.
     */
    public TaskResult result;

    public BaseRequest(String url, String serviceName, String apiName, String requestId, JSONObject requestMsg, boolean secure, int timeout) {
        //
        this.url = url;
        this.serviceName = serviceName;
        this.apiName = apiName;
        this.requestId = requestId;
        this.requestMsg = requestMsg;
        this.secure = secure;
        this.timeout = timeout;

        result = new TaskResult();
    }

    /**
     * Invoked from execute only for header codes 16000 and 16001, with the encoded request of the
     * current attempt.
     */
    public abstract void handleResultCode(JSONObject requestMsg, int code);

    /**
     * Called at the start of every attempt, so the second attempt after a token refresh encodes
     * the request again.
     */
    public abstract JSONObject encodeRequest(JSONObject userRequest);

    public TaskResult execute() {
        JSONObject encodedRequest;

        // At most two attempts; the second happens only after a successful token refresh on code
        // 16002 or 16003.
        for (int i=0; i<2; ++i) {
            Pair<JSONObject, byte[]> httpResponse = null;
            String serverMsg = null;

            try {
                encodedRequest = encodeRequest(requestMsg);
                httpResponse = send(encodedRequest);

            } catch (ApiException ae) {
                if (logger.isDebugEnabled()) {
                    logger.debug("[" + requestId + "] exception : " + ae.getMessage());
                }

                // Every exception branch below returns at once, so a send failure is never
                // retried.
                result.exception = ae;

                // Mapping of client error codes: 902 to 99, 904 to 104, 901 to 103 or 106, 903 to
                // 100, anything else to 107.
                if ("902".equals(ae.code)) {
                    result.code = 99;
                    result.message = null;

                } else if ("904".equals(ae.code)) {
                    result.code = 104;
                    result.message = null;

                } else if ("901".equals(ae.code)) {
                    // CONNECTION FAILED
                    if (ae.getCause() instanceof SocketTimeoutException) {
                        // true unless the timeout was raised inside Socket.connect
                        boolean timeout = true;
                        try {
                            // Scans the cause's stack for a frame in java.net.Socket.connect; for
                            // example, a read timeout leaves the flag true and gives 106, while a
                            // connect timeout gives 103.
                            for (StackTraceElement e : ae.getCause().getStackTrace()) {
                                if ("java.net.Socket".equals(e.getClassName()) && "connect".equals(e.getMethodName())) {
                                    timeout = false;
                                    break;
                                }
                            }
                        } catch (Exception igo) {
                            // IGNORE;
                        }

                        result.code = timeout == true ? 106 : 103;
                    } else {
                        result.code = 103;
                    }
                    result.message = null;

                } else if ("903".equals(ae.code)) {
                    result.code = 100;
                    result.message = null;

                } else {
                    result.code = 107;
                    result.message = null;
                }

                return result;
            }


            // A null pair (send returns null for a null encoded request) and a pair with both
            // parts null are both treated as no response and give code 100.
            if (httpResponse != null && (httpResponse.first != null || httpResponse.second != null)) {
                JSONObject resHeader = httpResponse.first;
                ApiResult aResult;

                if (resHeader != null) {
                    // A missing or malformed HEADER yields code 101, which falls through to the
                    // default branch below.
                    aResult = ResponseUtils.parseHeader(resHeader, requestId);
                } else {
                    // An image-only response with no JSON part counts as success, code 0.
                    aResult = new ApiResult(0, null);

                    if (logger.isErrorEnabled()) {
                        logger.error("[" + requestId + "] result OK");
                    }
                }

                switch (aResult.code) {
                    case 16002:
                    case 16003:	{	// access token expired

                        if (logger.isDebugEnabled()) {
                            logger.debug("Access Token has been expired. : " + aResult);
                        }

                        // Trying to token refresh
                        TaskResult refreshTaskResult = ((CloudAuthManager)((CloudApiRequest)this).authInfo).refreshAccessToken();
                        // The expired code is kept in result, so if the second attempt also
                        // expires and refreshes, the loop ends and execute returns that code.
                        if (refreshTaskResult.code == 0) {
                            result.code = aResult.code;
                            result.message = aResult.message;
                            continue;
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Access Token update failed.");
                            }

                            // Any exception, body or image already stored in the old result is
                            // dropped in favour of the refresh outcome.
                            result = refreshTaskResult;
                            return result;
                        }

                    }

                    case 0: {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Receive success response");
                        }

                        result.code = aResult.code;
                        result.message = aResult.message;
                        // With a JSON part whose BODY is missing or not an object, the success
                        // becomes 101; an image-only response keeps code 0 and a null body.
                        if (httpResponse.first != null) {
                            result.body = ResponseUtils.parseBody(httpResponse.first);
                            if (result.body == null) {
                                result.code = 101;
                                result.message = null;
                            }
                        }

                        result.image = httpResponse.second;

                        return result;
                    }

                    case 9000:{
                        if (logger.isDebugEnabled()) {
                            logger.debug("Receive service unavailable response");
                        }

                        result.code = aResult.code;
                        result.message = aResult.message;

                        // BODY-MESSAGE
                        try {
                            // A missing body makes getString throw, and so does a missing
                            // RET_MESSAGE; the catch then leaves serverMsg null, and the header's
                            // RET_MSG stays in place.
                            result.body = ResponseUtils.parseBody(httpResponse.first);
                            serverMsg = result.body.getString("RET_MESSAGE");
                        } catch (Exception e) {
                            //
                        }

                        if (!TextUtils.isEmpty(serverMsg)) {
                            result.message = serverMsg;
                        }

                        CloudApiRequest request = (CloudApiRequest)this;
                        return result;
                    }
                    default: {
                        // Codes 16000 and 16001 go to the subclass hook without parsing the body;
                        // every other failing code parses the body when the JSON part exists.
                        switch (aResult.code) {
                            case 16000: {
                                handleResultCode(encodedRequest, aResult.code);
                                break;
                            }
                            case 16001: {
                                handleResultCode(encodedRequest, aResult.code);
                                break;
                            }

                            default:
                                if (httpResponse.first != null) {
                                    result.body = ResponseUtils.parseBody(httpResponse.first);
                                }
                                break;
                        }

                        if (logger.isErrorEnabled()) {
                            CloudApiRequest request = (CloudApiRequest)this;
                            ApiHelper.getInstance();
                            logger.error("Receive fail response: " + aResult + "/unknown)");
                        }

                        // request failed
                        result.code = aResult.code;
                        result.message = aResult.message;

                        return result;
                    }

                }

            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("[" + requestId + "] responseMsg is null");
                }

                //request failed, no response received
                result.code = 100;
                result.message = null;

                return result;
            }
        }

        // Reached only after two expired-token responses that were both refreshed successfully;
        // result then holds the second expired code.
        return result;
    }

    public final Pair<JSONObject, byte[]> send(JSONObject requestMsg) throws ApiException {

        // Returns null rather than throwing; execute then reports code 100.
        if (requestMsg == null) {
            if (logger.isErrorEnabled()) {
                logger.error("performUserRequestThroughPost() requestMsg is null");
            }
            return null;
        }

        ApiClient httpRequest = null;
        Pair<JSONObject, byte[]> response = null;

        try {
            CloudApiRequest request = (CloudApiRequest)this;
            httpRequest = HttpClientFactory.getInstance().createHttpClient();

            if (timeout > 0) {
                httpRequest.setTimeouts(timeout);
            }
            // The pair holds the parsed JSON response and the raw bytes; execute uses the bytes as
            // the image.
            response = httpRequest.postForJson(url, requestMsg);

            return response;

        } catch (ApiException e) {
            if (logger.isErrorEnabled()) {
                logger.error("performUserRequest(): [Fail: " + e + "]", e);
            }

            // Rethrown after logging so that execute can map the exception's code to a result
            // code.
            throw e;
        }
    }
}
