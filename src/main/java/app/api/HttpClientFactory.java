/*
 * Process-wide singleton that turns the connector set up by ConnectorBase into HTTP clients, one
 * new client per request for one.
 */
package app.api;

import app.cloud.network.ConnectionFactory;
import app.net.client.ApiClient;
import app.net.client.ConnectorBase;
import net.jalvovia.prod.ProdHttpClient;

public class HttpClientFactory extends ConnectorBase {

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, with thread-safe
     * class initialization and no explicit locking.
     */
    public static class SingletonHolder {

        public static final HttpClientFactory INSTANCE = new HttpClientFactory();
    }

    /**
     * Private, so getInstance is the only way in; ConnectionFactory.class is handed to
     * ConnectorBase.
     */
    private HttpClientFactory() {
        super(ConnectionFactory.class);
    }

    public static HttpClientFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Each call builds a new ProdHttpClient over the inherited connector, so all clients share
     * this singleton's connector.
     */
    public ApiClient createHttpClient() {
        final ProdHttpClient httpClient = new ProdHttpClient(connector);
        if (LOG.isDebugEnabled()) {
            LOG.debug("httpClient Create : ");
        }
        return httpClient;
    }
}
