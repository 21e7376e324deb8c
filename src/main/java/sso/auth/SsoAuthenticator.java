/*
 * Wraps the SSOInterface library's login, password, member, auto-login, validation and logout
 * calls behind one class. Each method creates a fresh SSOInterface, passes its arguments straight
 * through and adapts the library's ResultCallback to the caller's SsoResultCallback, so no state
 * is kept between calls. Results reach the caller on whatever thread the library invokes its
 * callback.
 */
package sso.auth;

import android.content.Context;

import java.util.HashMap;

import tid.sktelecom.ssolib.SSOInterface;

public class SsoAuthenticator implements SsoAuthApi {
    /**
     * cieInfo is handed to the library unchanged; this class neither reads nor modifies it.
     */
    public void login(Context context, HashMap<String, String> cieInfo, SsoResultCallback callback) {
        SSOInterface ssoInterface = new SSOInterface();
        // The anonymous adapter only forwards the HashMap, which is already a Map, so callers
        // receive the library's own result object; a null callback fails only when the result
        // arrives.
        ssoInterface.login(context, cieInfo, new SSOInterface.ResultCallback() {
            @Override
            public void onResult(HashMap<String, String> result) {
                callback.onResult(result);
            }
        });
    }

    public void changePassword(Context context, HashMap<String, String> cieInfo, String newPassword, SsoResultCallback callback) {
        SSOInterface ssoInterface = new SSOInterface();
        ssoInterface.changePassword(context, cieInfo, newPassword, new SSOInterface.ResultCallback() {
            @Override
            public void onResult(HashMap<String, String> result) {
                callback.onResult(result);
            }
        });
    }

    public void viewMember(Context context, HashMap<String, String> cieInfo, String memberKey, SsoResultCallback callback) {
        SSOInterface ssoInterface = new SSOInterface();
        ssoInterface.viewMember(context, cieInfo, memberKey, new SSOInterface.ResultCallback() {
            @Override
            public void onResult(HashMap<String, String> result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * The three flags share a type and are forwarded in the same order to ssoAutoLogin, so
     * swapping arguments here would change behavior without a compile error.
     */
    public void autoLogin(Context context, HashMap<String, String> cieInfo, String memberKey, boolean isMobile, boolean useSKTapp,
            boolean useSKTUA, SsoResultCallback callback) {
        SSOInterface ssoInterface = new SSOInterface();
        ssoInterface.ssoAutoLogin(context, cieInfo, memberKey, isMobile, useSKTapp, useSKTUA, new SSOInterface.ResultCallback() {
            @Override
            public void onResult(HashMap<String, String> result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Maps to ssoValidate; param is passed as given without checks.
     */
    public void validate(Context context, HashMap<String, String> cieInfo, String param, boolean isMobile, SsoResultCallback callback) {
        SSOInterface ssoInterface = new SSOInterface();
        ssoInterface.ssoValidate(context, cieInfo, param, isMobile, new SSOInterface.ResultCallback() {
            @Override
            public void onResult(HashMap<String, String> result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * type and allCie go straight to ssoLogout, which decides their meaning.
     */
    public void logout(Context context, HashMap<String, String> cieInfo, String type, boolean allCie, SsoResultCallback callback) {
        SSOInterface ssoInterface = new SSOInterface();
        ssoInterface.ssoLogout(context, cieInfo, type, allCie, new SSOInterface.ResultCallback() {
            @Override
            public void onResult(HashMap<String, String> result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * The password travels only as an argument to the library; nothing here stores or logs it.
     */
    public void authPassword(Context context, HashMap<String, String> cieInfo, String password, SsoResultCallback callback) {
        SSOInterface ssoInterface = new SSOInterface();
        ssoInterface.authPassword(context, cieInfo, password, new SSOInterface.ResultCallback() {
            @Override
            public void onResult(HashMap<String, String> result) {
                callback.onResult(result);
            }
        });
    }

}
