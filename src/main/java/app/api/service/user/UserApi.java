package app.api.service.user;

/**
 * Retrofit service of the user account API on the gateway (AppConfig.getGatewayUrl()). The
 * component hands it out; no caller calls a request on it yet.
 */
public interface UserApi {
}
