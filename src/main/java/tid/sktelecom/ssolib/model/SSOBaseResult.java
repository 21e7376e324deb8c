package tid.sktelecom.ssolib.model;

/**
 * A result of the SSO library that finishes itself after Gson has filled its fields
 * (app.sso.auth.JsonUtil.fromJson calls postProcess).
 */
public interface SSOBaseResult {

    /** Called once after parsing, to derive or check fields. */
    void postProcess();
}
