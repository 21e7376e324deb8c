/*
 * Supplies a fresh SsoAuthenticator as the SsoAuthApi implementation on every call.
 */
package app.auth;

import sso.auth.SsoAuthApi;
import sso.auth.SsoAuthenticator;

public class ClientProvider {
    public SsoAuthApi createClient(){ return new SsoAuthenticator(); }
}
