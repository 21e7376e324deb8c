package app.net.task;

/**
 * Outcome of a server call: the server's result code (0 is success) and its message. The code is
 * mutable, since a task may turn a server success into its own error code after reading the body.
 */
public class ApiResult {

    /** Result code; 0 means success. */
    public int code;

    /** Message that came with the code; may be null. */
    public String message;

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ApiResult(int code) {
        this(code, null);
    }

    public int getResultCode() {
        return code;
    }

    public ApiResult copy() {
        return new ApiResult(code, message);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", message=" + message + "}";
    }
}
