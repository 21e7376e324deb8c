package app.http.request;

import app.net.error.ApiException;

/**
 * A connection that carries requests to the server and hands back their responses
 * (app.net.http.UrlConnectionTransport over HttpURLConnection); a PartFactory makes them.
 */
public interface Part {

    ResponseCallback execute(Request request) throws ApiException;
}
