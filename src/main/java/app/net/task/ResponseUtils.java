/*
 * Static helpers that parse the HEADER/BODY envelope of a JSON response and read an HTTP response
 * body as text. The class also holds the process-wide flag that BaseTask uses to run single-flight
 * tasks one at a time.
 */
package app.net.task;

import app.util2.TagLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import app.http.request.ResponseCallback;
import app.net.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseUtils {
	//
	public static final String	TAG							= "e.a.a.b.a.f.a.d";
	public static TagLogger		logger						= TagLogger.get(TAG);
	
	/**
	 * Returns null when BODY is absent, JSON null, or not an object; resJson itself must be
	 * non-null.
	 */
	public static JSONObject parseBody(JSONObject resJson) {
		JSONObject json = null;
		try {
			if (!resJson.isNull("BODY")) {
				json = resJson.getJSONObject("BODY");
			}
		} catch (JSONException je) {
			
			if (logger.isErrorEnabled()) {
				logger.error("Cannot parse body from response", je);
			}
		}

		return json;
	}
	
	/**
	 * Falls back to code 101 with a null message when HEADER is missing, or when HEADER or
	 * RET_CODE cannot be read as the expected type.
	 */
	public static ApiResult parseHeader(JSONObject resJson, String reqId) {

		int code = 101;
		String message = null;

		try {
			if (!resJson.isNull("HEADER")) {
				JSONObject header = resJson.getJSONObject("HEADER");
				code = header.getInt("RET_CODE");
				// optString gives an empty string when RET_MSG is absent, so a parsed header never
				// has a null message.
				message = header.optString("RET_MSG");

			} else {
				if (logger.isErrorEnabled()) {
					logger.error("[" + reqId + "] Cannot get the resultCode from response");
				}

				code = 101;
				message = null;
			}

		} catch (JSONException je) {
			if(logger.isErrorEnabled()) { 
				logger.error("JSONException: Cannot get the resultCode from response", je);
			} 

			code = 101;
			message = null;
		}

		return new ApiResult(code, message);
	}
	
	public static final AtomicBoolean	inFlight	= new AtomicBoolean();
	
	/**
	 * The callback must be an HttpResponse, because it is cast directly; a gzip Content-Encoding,
	 * in any letter case, wraps the stream in a decompressor.
	 */
	public static String readBody(ResponseCallback method) throws IOException {
		BufferedReader reader = null;
		StringBuilder outputBuilder = null;
		InputStream stream = null;

		if (method == null) {
			throw new IOException("http response null!!");
		}

		HttpResponse response = (HttpResponse)method;

		String encoding = response.connection.getHeaderField("Content-Encoding");

		try {
			outputBuilder = new StringBuilder();

			stream = response.getInputStream();
			if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
				stream = new GZIPInputStream(stream);
			}

			reader = new BufferedReader(new InputStreamReader(stream));
			// Lines are joined without separators, so the line breaks in the body are dropped.
			for (String line; (line = reader.readLine()) != null;) {
				outputBuilder.append(line);
			}
		} catch (IOException e) {
			throw e;

		} catch (OutOfMemoryError e) {

			throw e;

		} catch (Error e) {
			// An OutOfMemoryError propagates unchanged, but every other Error becomes an
			// IOException with no message.
			throw new IOException();

		} finally {
			// Closing the reader also closes the wrapped stream. An exception from closing the
			// reader replaces any exception already in flight.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					throw e;
				}
			} else if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
		}

		return outputBuilder.toString();
	}
}
