package app.api.service.storage;

/**
 * Retrofit service of the storage API on the gateway (AppConfig.getGatewayUrl()). The component
 * hands it out; no caller calls a request on it yet.
 */
public interface StorageApi {
}
