package app.sso.auth;

/**
 * The package of the app that uses the SSO library, recorded when SSOInterface initializes.
 */
public final class SsoAppInfo {
    public static String packageName;

    private SsoAppInfo() {
    }
}
