/*
 * Supplies the values a ServerConfig asks for: fixed client, product, version and key-name
 * strings, device-derived labels, and authenticated request handling. enqueueTransfer,
 * getSessionPair and requestTransfer each pass the AuthManager captured at construction to
 * RestfulAuthHelper.Companion. The constructor reads CloudApplication.getInstance(), so it depends
 * on that instance being available when this object is built.
 */
package app.auth2;

import android.util.Pair;

import com.google.gson.JsonObject;
import com.skt.prod.cloud.application.CloudApplication;

import app.auth.AuthManager;
import app.auth3.RestfulAuthHelper;
import app.databinding.Defaults;
import app.di.activities.AppComponent;
import e.a.a.b.a.device.DeviceProfile;
import app.talnotro.request.ServerConfig;
import app.util.Utilities;
import app.util2.TelephonyUtil;

import okhttp3.Request;
import okhttp3.Response;

public class CloudAppConfig implements ServerConfig {

    /**
     * Set once in the constructor from the component's getStateMachine() and shared by the three
     * methods that delegate to RestfulAuthHelper.
     */
    public AuthManager cloudRepository;


    public CloudAppConfig() {
        // getPreferences() is cast to AppComponent, so any other returned type throws
        // ClassCastException here.
        AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
        this.cloudRepository = component.getStateMachine();
    }

    public void enqueueTransfer(Request request, int type) {
        RestfulAuthHelper.Companion.clearIfUserMismatch(cloudRepository, request, type);
    }

    public String getChannel() {
        return DeviceProfile.model;
    }

    public String getBaseUrl() {
        return Defaults.defaultUserType.label;
    }

    public String getEnvironmentHost() {
        return DeviceProfile.getInstance().sdkLabel;
    }

    public ServerConfig.Environment getReleaseChannel() {
        ServerConfig.Environment environment = ServerConfig.Environment.ALPHA;
        return ServerConfig.Environment.REAL;
    }

    public int getDebugFlag() {
        return TelephonyUtil.isKoreanSim() ? 1 : 0;
    }

    public String getUserAgent() {
        return Utilities.getDeviceUuid();
    }

    public Pair<Integer, JsonObject> getSessionPair() {
        return RestfulAuthHelper.Companion.refreshToken(cloudRepository);
    }

    public Response requestTransfer(Request request) {
        return RestfulAuthHelper.Companion.buildAuthResponse(cloudRepository, request);
    }

    public String getClientId() {
        return "fennedex_android";
    }

    public String getVersion() {
        return "3.5.0";
    }

    public String getAuthKeyName() {
        return "AUTH_KEY";
    }

    public String getProductName() {
        return "fennedex";
    }
}
