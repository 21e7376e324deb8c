package app.api.service.device;

/**
 * Retrofit service of the device API on the gateway (AppConfig.getGatewayUrl()). The component
 * hands it out; no caller calls a request on it yet.
 */
public interface DeviceApi {
}
