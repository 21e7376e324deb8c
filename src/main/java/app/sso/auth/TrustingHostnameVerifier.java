/*
 * Hostname verifier that accepts every host while the sandbox flag is on, and otherwise uses the
 * platform's default HTTPS hostname verifier.
 */
package app.sso.auth;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import tid.sktelecom.ssolib.SSOActivity;

public class TrustingHostnameVerifier implements HostnameVerifier {

    public TrustingHostnameVerifier(SSOActivity.SslCheckTask task) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The flag is read on every verification, so a change affects later handshakes.
        if (SsoConfig.sandboxEnabled) {
            return true;
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
