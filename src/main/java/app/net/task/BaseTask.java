/*
 * Runnable that builds request parameters, runs a BaseRequest from
 * ContentResponseTask.connectionFactory, and passes the outcome through overridable prepare and
 * finish hooks. run does these steps in order: an optional single-flight guard, prepare,
 * buildParams, execute, finish, then logging. The guard is released in a finally block. Because
 * run casts this to ContentResponseTask, subclasses must be of that type.
 */
package app.net.task;

import app.util2.TagLogger;
import app.api.request.ApiHelper;
import app.api.request.ContentResponseTask;

import org.json.JSONObject;

public abstract class BaseTask implements Runnable {

    public static final String TAG = BaseTask.class.getName();
    public static TagLogger logger = TagLogger.get(TAG);
    public TaskResult result;
    /**
     * These flags and retryCount are passed unchanged to the connection factory when the request
     * is created.
     */
    public boolean retryOnFail = true;
    public boolean cacheable = false;
    /**
     * Uses the process-wide ResponseUtils.inFlight flag, so only one single-flight task can hold
     * it at a time; the others get code 102.
     */
    public boolean singleFlight = false;
    public String url;
    public String accessToken;
    public String sessionKey;
    public String deviceId;
    public int retryCount;

    public BaseTask(String url, String accessToken, String sessionKey, String deviceId) {
        this.url = url;
        this.accessToken = accessToken;
        this.sessionKey = sessionKey;
        this.deviceId = deviceId;
        this.retryCount = 0;
    }

    /**
     * Called before the request parameters are built.
     *
     * @param data current result
     * @return the result to continue with; a non-zero code skips the request
     */
    public ApiResult prepare(ApiResult data) {
        if (logger.isDebugEnabled()) {
            logger.debug("doInBackgroundPreExecute()");
        }

        return data;
    }

    @Override
    public void run() {

        if (logger.isDebugEnabled()) {
            logger.debug("doInBackground()");
        }

        JSONObject params;
        JSONObject jsonObj;
        // Starts as success, code 0; each later step may overwrite the code.
        ApiResult data = new ApiResult(0, null);
        boolean acquired = false;

        try {
            // for singleFlight option
            if (singleFlight && !(acquired = ResponseUtils.inFlight.compareAndSet(false, true))) {
                data.code = 102;
                data.message = null;
            }

            data = prepare(data);
            if (data.code == 0) {
                params = buildParams(); // abstract method to be overriden by subclass

                if (params != null) {
                    BaseTask request = (ContentResponseTask)this;
                    BaseRequest connect = (BaseRequest) ContentResponseTask.connectionFactory.create(request.url, request.accessToken, request.sessionKey, request.deviceId, params, request.retryOnFail, request.cacheable, request.retryCount);
                    // The full TaskResult stays in the result field; only its code, message and
                    // body are carried forward into data.
                    result = connect.execute();

                    data.code = result.code;
                    data.message = result.message;

                    jsonObj = result.body;

                } else {
                    // No parameters means no network call: code 111 with a null body.
                    data.code = 111;
                    data.message = null;

                    jsonObj = null;
                }

            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("doInBackground() doInBackgroundPreExecute return " + data);
                }
                jsonObj = null;
            }

            // finish always runs, receiving a null body whenever the request was skipped or failed
            // before a body was parsed.
            data = finish(data, jsonObj);

        } finally {

            // Only the task that set the flag clears it, so a rejected task cannot release another
            // task's hold.
            if (acquired) {
                ResponseUtils.inFlight.set(false);
            }
        }

        if (data.code == 0) {
            if (logger.isDebugEnabled()) {
                logger.debug("onPostExecute() send success response to user thread");
            }

        } else {
            if (logger.isDebugEnabled()) {
                ContentResponseTask task = (ContentResponseTask)this;
                ApiHelper.getInstance();
                logger.debug("onPostExecute() send failure response to user thread: result(" + data
                        + "/unknown)");
            }
        }
    }

    /**
     * Called after the request has finished.
     *
     * @param data result of the request
     * @param obj  response body, or null
     * @return the final result
     */
    public ApiResult finish(ApiResult data, JSONObject obj) {
        if (logger.isDebugEnabled()) {
            logger.debug("doInBackgroundPostExecute()");
        }

        return data;
    }

    /**
     * Same as the four-argument constructor, but it sets retryCount explicitly instead of 0.
     */
    public BaseTask(String url, String accessToken, String sessionKey, String deviceId, int retryCount) {
        this.url = url;
        this.accessToken = accessToken;
        this.sessionKey = sessionKey;
        this.deviceId = deviceId;
        this.retryCount = retryCount;
    }

    /**
     * Implement this to give task-specific behavior to the BaseTask
     *
     * @return the parameters as JSONObject to run the specific task with, or null
     */
    public abstract JSONObject buildParams();
}
