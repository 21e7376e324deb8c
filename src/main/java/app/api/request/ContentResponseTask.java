/*
 * Base for tasks whose reply header carries a CONTENT string: construction and prepare pass
 * straight to BaseTask, and finish keeps the result and pulls CONTENT out of the header.
 */
package app.api.request;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.task.ApiResult;
import app.net.task.BaseTask;

public abstract class ContentResponseTask extends BaseTask {

    /**
     * Response
     */
    public ApiResult response;
    public String content;
    public static RequestFactory connectionFactory = new RequestFactory();


    public ContentResponseTask(String requestUrl, String tag, String key, String wsKey) {
        super(requestUrl, tag, key, wsKey);
    }

    public ContentResponseTask(String requestUrl, String tag, String key, String wsKey, int retry) {
        super(requestUrl, tag, key, wsKey, retry);
    }

    @Override
    public ApiResult prepare(ApiResult response) {
        super.prepare(response);
        return response;
    }

    @Override
    public ApiResult finish(ApiResult response, JSONObject header) {
        super.finish(response, header);
        this.response = response;
        // Only codes 9000 and 9006 read CONTENT; a null header leaves content unset, and a header
        // without a CONTENT string turns the code into 101.
        if (this.response.code == 9000 || this.response.code == 9006) {
            if (header != null)
                try {
                    this.content = header.getString("CONTENT");
                } catch (JSONException e) {
                    this.response.code = 101;
                }
        }
        return this.response;
    }
}
