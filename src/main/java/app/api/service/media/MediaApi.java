package app.api.service.media;

/**
 * Retrofit service of the media API on the gateway (AppConfig.getGatewayUrl()). The component
 * hands it out; no caller calls a request on it yet.
 */
public interface MediaApi {
}
