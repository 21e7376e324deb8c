/*
 * ApiResult extended with a response body, image bytes and a captured ApiException. Every field
 * starts empty and the code starts at -1; toString shows the image as its byte count, or 0 when it
 * is null.
 */
package app.net.task;

import app.net.error.ApiException;

import org.json.JSONObject;

public class TaskResult extends ApiResult {
    public JSONObject body;
    public byte[] image;
    public ApiException exception;
    
    public TaskResult() {
        super(-1);
    }

    {
        code = -1;
        message = null;
        body = null;
        image = null;
        exception = null;
    }

    @Override
    public String toString() {
        return String.format("code [%d], msg [%s], body [%s], image [%d bytes], exception [%s]",
            code,
            message,
            body,
            (image != null ? image.length : 0),
            exception);
    }
}
