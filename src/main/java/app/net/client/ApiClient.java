/*
 * Sends JSON POST requests through a transport built by a connection factory and turns each reply
 * into either parsed JSON or raw image bytes. postForJson builds the request with the stored
 * headers and hands it to execute, which sends it and rejects a missing reply or a status of 300
 * or more. postForJson then reads the body, and consumeContent disconnects the connection
 * afterwards. Failures become ApiException or HttpException with codes 900 (client), 901
 * (network), 903 (HTTP or bad body) or 904 (out of memory). The code casts the factory to
 * ConnectionFactory, the part to UrlConnectionTransport and replies to HttpResponse.
 */
package app.net.client;

import app.util2.TagLogger;

import android.util.Pair;

import app.cloud.network.ConnectionFactory;
import app.http.request.ResponseCallback;
import app.http.request.PartFactory;
import app.http.request.Part;
import app.http.request.Request;
import app.http.request.RequestBody;
import app.net.error.ApiException;
import app.net.error.HttpException;
import app.net.http.HttpResponse;
import app.net.http.UrlConnectionTransport;
import app.net.task.ResponseUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 네트워킹 클래스
 */
public class ApiClient {

	public static final String TAG = "e.a.a.b.a.f.b.a";
	public static TagLogger LOG = TagLogger.get(TAG);
	public Part connection;
	public int connectorId;
	/**
	 * Every entry is copied into each POST built by postForJson, so a header changed here applies
	 * only to later requests.
	 */
	public final Map<String, String> headers = new HashMap<String, String>();

	/**
	 * The factory must be a ConnectionFactory, or the cast throws ClassCastException; the part it
	 * creates for connectorId serves every request from this client.
	 */
	public ApiClient(int connectorId, PartFactory connector) {
		super();
		this.connectorId = connectorId;
		this.connection = ((ConnectionFactory)connector).create(connectorId);
	}

	/**
	 * Sets the same value as both the connect and the read timeout on the transport, so it affects
	 * only requests sent after the call.
	 */
	public void setTimeouts(int timeout) {
		UrlConnectionTransport transport = (UrlConnectionTransport)connection;
		transport.connectTimeoutMs = timeout;
		transport.readTimeoutMs = timeout;
	}

	/**
	 * Returns (json, null) for a JSON body and (null, bytes) for an image body. Status errors are
	 * raised inside execute before any body is read.
	 */
	public Pair<JSONObject, byte[]> postForJson(String url, JSONObject requestJson) throws ApiException {

		HttpResponse response = null;
		int statusCode = -1;
		String respstr = null;
		byte[] resp = null;
		JSONObject json = null;

		RequestBody body = ((UrlConnectionTransport)connection).createBody(requestJson);
		Request.RequestBuilder builder = new Request.RequestBuilder();
		builder.method("POST", body);
		builder.url(url);
		builder.headers.putAll(this.headers);
		Request httppost = builder.build();
		response = (HttpResponse)execute(httppost);
		// execute throws instead of returning null, so -1 would appear only if it returned
		// nothing.
		statusCode = response != null ? response.getStatusCode() : -1;

		try {
			// Any content type containing "image/" takes the raw-bytes path. The finally block
			// still runs on this early return, so the connection is disconnected after the bytes
			// are read.
			String contentType = response.connection.getContentType();
			if(contentType != null && contentType.contains("image/")) {
				resp = readFully(response.getInputStream());
		        return new Pair<JSONObject, byte[]>(json, resp);
			} else {
				respstr = ResponseUtils.readBody(response);
			}

			// Trimming lets a body with leading whitespace pass the prefix check. A null body
			// fails here with NullPointerException, which maps to code 900.
			respstr = respstr.trim();

			// A body that does not start like JSON, such as an HTML error page, is rejected with
			// 903 and the status code before parsing is tried.
			if (!respstr.startsWith("{") && !respstr.startsWith("[")) {
				if(LOG.isErrorEnabled()) LOG.error("postForJSON() Response is not JSON type: " + respstr);
				throw new HttpException("903", "HTTP error", null, statusCode);
			}

			json = new JSONObject(respstr);

		} catch (IOException e) {
			if(LOG.isErrorEnabled()) {
				LOG.error("post() with JSONorImage " + url + " - [Fail: IOException]");
				LOG.error("details exception: ", e);
			}
			throw new HttpException("901", "Network error", e, statusCode);
		} catch (JSONException e) {
			if(LOG.isErrorEnabled()) {
				LOG.error("post() with JSONorImage " + httppost + " - [Fail: JSONException]");
				LOG.error("details : " + respstr);
				LOG.error("details exception : ", e);
			}
			throw new HttpException("903", "HTTP error", e, statusCode);
		} catch (NullPointerException e) {
			if(LOG.isErrorEnabled()) {
				LOG.error("post() with JSONorImage " + httppost + " - [Fail: NullPointerException]");
				LOG.error("details : " + respstr);
				LOG.error("details exception : ", e);
			}
			throw new HttpException("900", "Client error", e, statusCode);
		} catch (OutOfMemoryError error) {
			if(LOG.isErrorEnabled()) {
				LOG.error("post() with JSONorImage " + httppost + " - [Fail: OutOfMemoryError]");
				LOG.error("details : " + respstr);
				LOG.error("details error : ", error);
			}
			throw new HttpException("904", "Out of Memory error", error, statusCode);
		} finally {
			// Runs on every path, including the image return and every throw, so no connection is
			// left open after this method.
			consumeContent(response);
		}
		
        return new Pair<JSONObject, byte[]>(json, resp);

	}

	/**
	 * On success, returns a response whose connection is still open; the caller must read it and
	 * then call consumeContent. A failure disconnects first and then throws: a 404, for example,
	 * gives 903 with status 404.
	 */
	public ResponseCallback execute(Request request) throws ApiException {

		ResponseCallback response = null;

		try {
			response = ((UrlConnectionTransport)connection).execute(request);

			if (response == null) {
				if(LOG.isErrorEnabled()) LOG.error("request(): " + request + " - [Fail: Response null]");
				throw new ApiException("901", "Network error");
			}

			final int statusCode = ((HttpResponse)response).getStatusCode();
			if (statusCode >= 300) {
				consumeContent(response);
				if(LOG.isErrorEnabled()) LOG.error("request(): " + request + " - [Fail: Receive Error Response] " + statusCode);
				throw new HttpException("903", "HTTP error", null, statusCode);
			}

			return response;
		} catch (Exception e) {
			// response is still null if the transport itself threw; consumeContent ignores null.
			// An ApiException already thrown above is rethrown unchanged, so its code survives;
			// consumeContent runs again on that path, and a failure there is only logged.
			consumeContent(response);
			if (e instanceof ApiException) {
				ApiException de = (ApiException) e;
				throw de;
			} else {
				if(LOG.isErrorEnabled()) LOG.error("request(): " + request + " - [Fail: Exception - " + e.getMessage() + "]", e);
				throw new ApiException("901", "Network error", e);
			}
		} catch (Error error) {
			consumeContent(response);
			if(LOG.isErrorEnabled()) LOG.error("request(): " + request + " - [Fail: Error - " + error.getMessage() + "]", error);
			throw new ApiException("900", "Client error", error);
		}

	}

	/**
	 * Disconnecting is how a response is released, and it doubles as cleanup after an error, so
	 * any exception here is logged and never thrown.
	 */
	public final void consumeContent(ResponseCallback response) {
		try {
			if (response != null)
				((HttpResponse)response).connection.disconnect();
		} catch (Exception e) {
			if(LOG.isErrorEnabled()) LOG.error("consumeContent(): Error]", e);
		}
	}


	/** Reads the stream to its end; the caller closes it. */
	public static byte[] readFully(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// Copies in 8192-byte chunks until read returns -1, keeping the whole body in memory. This
		// is why postForJson also catches OutOfMemoryError.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
