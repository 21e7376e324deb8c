package app.sso.auth;

import java.text.MessageFormat;
import java.util.HashMap;

import shared.util.text.builder.FloatMath;

public class SsoException extends Exception {
    public ResultCode errorCode;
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
        if (errorCode == null) {
            return super.getMessage();
        }
        return MessageFormat.format(super.getMessage(), errorCode.message);
    }

    @Override
    public String toString() {
        String localizedMessage = getLocalizedMessage();
        if (localizedMessage != null) {
           return FloatMath.appendWith(FloatMath.begin(SsoException.class.getName(), ": ["), errorCode.code, "] ", localizedMessage);
        }
        return FloatMath.appendAndBuild(FloatMath.begin(SsoException.class.getName(), ": ["), errorCode.message, "]");
    }
}
