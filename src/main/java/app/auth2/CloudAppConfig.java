package app.auth2;

import android.util.Pair;

import com.google.gson.JsonObject;
import com.skt.prod.cloud.application.CloudApplication;

import app.auth.AuthManager;
import app.auth3.RestfulAuthHelper;
import app.databinding.Defaults;
import app.di.activities.AppComponent;
import e.a.a.b.a.device.DeviceInfo2;
import app.talnotro.request.ServerConfig;
import app.util.Utilities;
import app.util2.TelephonyUtil;

import okhttp3.Request;
import okhttp3.Response;

public class CloudAppConfig implements ServerConfig {

    public AuthManager cloudRepository;


    public CloudAppConfig() {
        // The cast throws ClassCastException unless getPreferences() returns an AppComponent.
        AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
        // The repository is fetched once, here; every later call delegates with this same
        // instance.
        this.cloudRepository = component.getStateMachine();
    }

    @Override
    public void enqueueTransfer(Request request, int type) {
        RestfulAuthHelper.INSTANCE.enqueueTransfer(cloudRepository, request, type);
    }

    @Override
    public String getChannel() {
        return DeviceInfo2.model;
    }

    @Override
    public String getBaseUrl() {
        return Defaults.defaultUserType.baseUrl;
    }

    @Override
    public String getEnvironmentHost() {
        return DeviceInfo2.getInstance().sdkLabel;
    }

    @Override
    public ServerConfig.Environment getReleaseChannel() {
        ServerConfig.Environment environment = ServerConfig.Environment.ALPHA;
        // This method always returns REAL.
        return ServerConfig.Environment.REAL;
    }

    @Override
    public int getDebugFlag() {
        // Returns 1 only when isKoreanSim() is true, otherwise 0.
        return TelephonyUtil.isKoreanSim() ? 1 : 0;
    }

    @Override
    public String getUserAgent() {
        return Utilities.getDeviceUuid();
    }

    @Override
    public Pair<Integer, JsonObject> getSessionPair() {
        return RestfulAuthHelper.INSTANCE.getSessionPair(cloudRepository);
    }

    @Override
    public Response requestTransfer(Request request) {
        return RestfulAuthHelper.INSTANCE.requestTransfer(cloudRepository, request);
    }

    /**
     * The fixed strings below are sent as is, so changing any of them changes what the server
     * receives.
     */
    @Override
    public String getClientId() {
        return "fennedex_android";
    }

    @Override
    public String getVersion() {
        return "3.5.0";
    }

    @Override
    public String getAuthKeyName() {
        return "AUTH_KEY";
    }

    @Override
    public String getProductName() {
        return "fennedex";
    }
}
