/*
 * Describes one HTTP request as an immutable value built through RequestBuilder. Callers set the
 * url, and optionally the method and body, then call build(). build() rejects a missing url, and
 * the method defaults to GET.
 */
package app.http.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class Request {
	public final String url; // 请求地址
	public final String method; // 请求方式
	public final RequestBody body; // Request body
	public final Object tag;
	public final Map<String, String> headers = new HashMap<String, String>();

	/**
	 * Copies the builder's headers into this request's own map, so header changes made on the
	 * builder after build() do not reach this request.
	 */
	private Request(RequestBuilder builder) {
		this.url = builder.url;
		this.method = builder.method;
		for (Map.Entry<String, String> entry : builder.headers.entrySet()) {
			headers.put(entry.getKey(), entry.getValue());
		}
		this.body = builder.body;
		this.tag = builder.tag;
	}

	public static class RequestBuilder {
		public String url;
		public String method = "GET";
		public RequestBody body;
		public final Map<String, String> headers = new HashMap<String, String>();
		public Object tag;

		public RequestBuilder url(String url) {
			if (TextUtils.isEmpty(url))
				throw new NullPointerException("url == null");
			this.url = url;
			return this;
		}

		public RequestBuilder method(String method, RequestBody body) {
			if (TextUtils.isEmpty(method))
				throw new IllegalArgumentException(
						"method is null or 0 length");
			this.method = method;
			this.body = body;
			return this;
		}

		/**
		 * Checks the url again because a builder whose url() was never called still holds a null
		 * url.
		 */
		public Request build() {
			if (TextUtils.isEmpty(url))
				throw new IllegalStateException("url == null");
			return new Request(this);
		}
	}

}
