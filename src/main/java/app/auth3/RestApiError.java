/*
 * Holds an error reply from the REST server, with Gson mapping the upper-case keys ERR_CODE,
 * ERR_MSG and CONTENT onto the three public fields; toString prints all three for logging,
 * labelling them with m-prefixed names.
 */
package app.auth3;

import com.google.gson.annotations.SerializedName;

public class RestApiError {
    /**
     * This is the same ERR_CODE key that RestApiHandler.getErrorCode reads from a raw JsonObject.
     */
    @SerializedName("ERR_CODE")
    public int errorCode;
    @SerializedName("ERR_MSG")
    public String errorMsg;
    @SerializedName("CONTENT")
    public String content;

    public RestApiError(int errorCode, String errorMsg, String content) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.content = content;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RestApiError{");
        sb.append("mErrorCode=").append(errorCode);
        sb.append(", mErrorMsg='").append(errorMsg).append('\'');
        sb.append(", mContent='").append(content).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
