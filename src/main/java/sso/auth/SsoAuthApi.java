package sso.auth;

import java.util.Map;

public interface SsoAuthApi {

    /**
     * Receives the result map produced by each SsoAuthenticator operation.
     */
    interface SsoResultCallback {
        /**
         * On result.
         *
         * @param result the result
         */
        void onResult(Map<String, String> result);
    }
}
