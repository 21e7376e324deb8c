/*
 * Checked exception that carries a ResultCode and optional string parameters. Its message comes
 * from the result code instead of the empty text passed to Exception.
 */
package app.sso.auth;

import java.text.MessageFormat;
import java.util.HashMap;

import app.util2.StringBuilders;

public class SsoException extends Exception {
    public ResultCode errorCode;
    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null.
     */
    public HashMap<String, String> params;

    public SsoException(ResultCode errorCode) {
        super("");
        this.errorCode = errorCode;
    }

    public SsoException(ResultCode errorCode, HashMap<String, String> params) {
        super("");
        this.errorCode = errorCode;
        this.params = params;
    }

    @Override
    public String getMessage() {
        // With no code the empty base message is returned.
        if (errorCode == null) {
            return super.getMessage();
        }
        return errorCode.message;
    }

    @Override
    public String toString() {
        // getLocalizedMessage falls back to getMessage, so when a code is set its message appears
        // after the bracketed code.
        String localizedMessage = getLocalizedMessage();
        if (localizedMessage != null) {
           return StringBuilders.concat(SsoException.class.getName(), ": [", errorCode.code, "] ", localizedMessage);
        }
        return StringBuilders.concat(SsoException.class.getName(), ": [", errorCode.message, "]");
    }
}
