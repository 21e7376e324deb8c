package app.http.request;

import app.net.error.ApiException;

/**
 * Carries one HTTP request to the server and hands back its response
 * (app.net.http.UrlConnectionTransport over HttpURLConnection).
 */
public interface Transport {

    ResponseCallback execute(Request request) throws ApiException;
}
