package app.sso.auth;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import tid.sktelecom.ssolib.CustomTabAuthResultActivity;

/**
 * Host name check for the SSL verify request of CustomTabAuthResultActivity: any host passes in
 * the sandbox, otherwise the platform's default verifier decides.
 */
public class SslHostnameVerifier implements HostnameVerifier {

    public SslHostnameVerifier(CustomTabAuthResultActivity.SslVerifyTask task) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        if (SsoConfig.sandboxEnabled) {
            return true;
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
