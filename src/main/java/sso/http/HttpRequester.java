package sso.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.sso.auth.JsonUtil;
import app.sso.auth.LoadingView;
import app.sso.auth.PinnedTrustManager;
import app.sso.auth.SsoConfig;
import app.sso.auth.SsoLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

/**
 * 별도의 thread로 Http GET or POST request 처리하며 결과를 Handler를 통해 제공한다.
 * 
 */
public class HttpRequester {
	/**
	 * SEND_TYPE_JSON posts params as a JSON body. POST and PUT send the query string as the body,
	 * and GET and DELETE append it to the URL.
	 */
	public static enum RequestMethod {
		SEND_TYPE_GET, SEND_TYPE_POST, SEND_TYPE_PUT, SEND_TYPE_DELETE, SEND_TYPE_JSON
	}

	/**
	 * This counter is shared by all instances and only grows through nextSeq. The first request
	 * gets 10001.
	 */
	public static int connectionSeq = 10000;
	public int connSeq = 0;

	/** android Context instance */
	public Context context = null;
	/** http connection instance */
	public URLConnection connection = null;
	/** HTTP 요청을 처리하기 위해 생성된 thread */
	public Thread worker = null;
	/** message loop관련 looper instance */
	public Looper looper = null;
	/** thread handler instance */
	public Handler handler = null;
	/** HTTP 요청시 사용되는 parameter */
	public HashMap<String, Object> params = new HashMap<String, Object>();

	/** http request 중지 요청여부 */
	public boolean stopRequested = false;
	/** 로딩화면 수행 */
	public LoadingView loadingPopup = null;
	/** 로딩화면 표시 flag */
	public boolean showLoading = false;

	/**
	 * HttpRequester 생성자 
	 * @param ctx 
	 */
	public HttpRequester(Context ctx) {
		context = ctx;
	}
	
	/**
	 * worker thread requester 를 중지 시킨다. 
	 */
	public static void shutdown(HttpRequester requester) {
		// Closing the connection also clears params and dismisses the loading view. Quitting the
		// looper then ends Looper.loop in RequestThread, so the worker thread exits.
		requester.disconnect();
		
		if (requester.looper != null) {
			requester.looper.quit();
			requester.looper = null;
			requester.worker = null;
		}
	}

	/**
	 * HTTP 요청 parameter를 query string 형태로 만든다.
	 */
	public final String buildQueryString() {
		// Each value must be a String or a Map<String,String>, and any other type throws
		// ClassCastException. Map entries are flattened to the top level: {a="1", m={b="2"}} gives
		// "a=1&b=2", in HashMap order.
		Set<String> keys = params.keySet();
		StringBuilder buffer = new StringBuilder();
		for (String key : keys) {
			if(params.get(key) instanceof String){
				buffer.append(key + "=" + encodeValue((String) params.get(key)) + "&");
			}else{
				Map<String, String> s = (Map<String, String>) params.get(key);
				for (String key2 : s.keySet()) {
					buffer.append(key2 + "=" + encodeValue(s.get(key2)) + "&");
				}
			}
		}
		// This drops the trailing '&'. With no params the result is "".
		if (buffer.length() > 0) {
			buffer.setLength(buffer.length() - 1);
		}
		return buffer.toString();
	}

	private static String encodeValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * JSON String을 파라미터 형태로 변환하여 파라미터로 설정한다.
	 * 
	 * @param json
	 */
	public void addParamsFromJson(String json) {
		// Each top-level JSON entry is copied into params and overwrites an existing key.
		Map<String, String> params = JsonUtil.fromJson(json, Map.class);
		Set<String> keys = params.keySet();
		for (String key : keys) {
			this.params.put(key, params.get(key));
		}
	}

	/**
	 * HTTP 요청 thread에 요청 정보를 전달한다.
	 * 
	 * @param strUrl request url
	 * @param requestMethod request method[POST/GET]
	 */
	public void request(String strUrl, RequestMethod requestMethod, ResultDispatcher dispatcher) {
		// Paths not starting with "http" get the configured host prepared in front. Both http and
		// https URLs are used as given.
		if (!strUrl.startsWith("http")) {
			strUrl = SsoConfig.getHostUrl() + strUrl;
		}
		
		// One instance runs a single request at a time. A call while worker is set is only logged.
		if (worker == null) {
			if (showLoading) {
				try {
					// The loading view is shown only when the context is an Activity.
					if (context != null && (context instanceof Activity)) {
						loadingPopup = new LoadingView(context);
						if (loadingPopup != null) {
							loadingPopup.show();
						}	
					}
				} catch (Exception e) {
					SsoLog.logError(e.getMessage());
				}
			}
			worker = new Thread(new RequestThread(this, strUrl, requestMethod, dispatcher));
			worker.setName("SSOTick");
			worker.start();
		} else {
			SsoLog.logDebug("SSO does not support REUSE.");
		}
	}

	/**
	 * 요청번호를 증가시켜 반환한다.
	 * @return 요청번호
	 */
	public final synchronized int nextSeq() {
		// Example: with the counter at 10000, this returns 10001.
		synchronized (HttpRequester.class) {
			connectionSeq++;
			return connectionSeq;
		}
	}

	/**
	 * user agent 문자열을 반환한다.
	 * 
	 * @return string user-agent
	 */
	public final String userAgent() {
		String strUserAgent;
		strUserAgent = "";
		SsoLog.logDebug("user-agent=" + strUserAgent);
		return strUserAgent;
	}

	/**
	 * HTTP connection을 종료한다.
	 */
	public final synchronized void disconnect() {
		try {
			if (connection != null) {
				if (connection instanceof HttpsURLConnection) {
					((HttpsURLConnection) connection).disconnect();
				} else {
					((HttpURLConnection) connection).disconnect();
				}
				
				connection = null;
			}
			
			if (params != null) {
				params.clear();
				params = null;
			}
		} catch (Exception e) {
			SsoLog.logDebug("disconnect exception=" + e.toString());
		}
		
		try {
			if (loadingPopup != null) {
				SsoLog.logDebug("disconnect stop loadingPopup...");
				loadingPopup.dismiss();
				loadingPopup = null;
			}	
		} catch (Exception e) {
			SsoLog.logDebug("disconnect stop loadingPopup exception=" + e.toString());
		}
	}

	/**
	 * 요청을 전송하고 그 결과를 handler에 전달한다.
	 * @param strUrl
	 * @param requestMethod
	 */
	public final void send(String strUrl, RequestMethod requestMethod) {
		String result = "";
		String method = "POST";
		String postParams = null;

		try {
			// API URL 작성
			switch (requestMethod) {
				case SEND_TYPE_POST:
					method = "POST";
					postParams = buildQueryString();
					break;
				case SEND_TYPE_PUT:
					method = "PUT";
					postParams = buildQueryString();
					break;
				case SEND_TYPE_DELETE:
					method = "DELETE";
					// DELETE carries its parameters in the URL and sends no body.
					strUrl = strUrl + "?" + buildQueryString();
					postParams = null;
					break;
				case SEND_TYPE_JSON:
					method = "POST";
					postParams = JsonUtil.toJson(params);
					break;
				case SEND_TYPE_GET:
				default:
					// GET carries its parameters in the URL and sends no body.
					method = "GET";
					strUrl = strUrl + "?" + buildQueryString();
					postParams = null;
					break;
			}
			
			URL url = new URL(strUrl);
			
			if (url.getProtocol().equalsIgnoreCase("https")) {
				// HTTPS certificates are checked by PinnedTrustManager through a dedicated TLS
				// context.
				TrustManager[] TrustManagerArray = {new PinnedTrustManager()};
				
				SSLContext sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init(null, TrustManagerArray, null);
				
				HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
				con.setSSLSocketFactory(sslcontext.getSocketFactory());

				con.setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						// 개발서버에서는 hostname 값 검증 생략
						if (SsoConfig.sandboxEnabled) {
							return true;
						} else {
							return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
						}
					}
				});
				con.setRequestMethod(method);
				connection = con;
			} else {
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod(method);
				connection = con;
			}

			if (connection != null) {
				// The server is asked to close the socket after the response, so every request
				// opens a fresh connection.
				connection.setRequestProperty("Connection", "Close");
				connection.setRequestProperty("Accept", "application/json");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				connection.setRequestProperty("User-Agent", this.userAgent());
				connection.setUseCaches(false);

				// connection timeout
				connection.setConnectTimeout(SsoConfig.timeoutMillis);
				// read timeout
				connection.setReadTimeout(SsoConfig.timeoutMillis);

				// Only a non-null body switches the connection to output. GET, DELETE and the
				// default case only read.
				if (postParams != null) {
					SsoLog.logDebug(postParams);
					connection.setRequestProperty("Content-Length", String.valueOf(postParams.getBytes().length));
					
					connection.setDoOutput(true);
					
					BufferedOutputStream osw = new BufferedOutputStream(connection.getOutputStream(), 8 * 1024);
					osw.write(postParams.getBytes("UTF-8"));
					osw.close();
				} else {
					SsoLog.logDebug("read prepare...setDoInput");
					connection.setDoInput(true);
				}
				
				BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"), 8 * 1024);
				String strTemp = "";
				// readLine strips line breaks, so a multi-line response is joined into one line.
				while ((strTemp = br.readLine()) != null) {
					result += strTemp;
				}
				br.close();
				
				String strResult =  "requestChatMessage strUrl=" + strUrl + ", result=" + result;
				SsoLog.log(SsoLog.Level.INFO, "_SSOLib_", strResult);

				Message message = null;
				// Only JSON requests check for surrounding braces. Other methods report 2001 for
				// any body read, even an empty one.
				if (RequestMethod.SEND_TYPE_JSON == requestMethod) {
					// API 로그
					result = result.trim();
					SsoLog.logDebug("API Result = " + result);
					
					// json 유효성 검증
					if (result.startsWith("{") && result.endsWith("}")) {
						// 2001 means success, 2002 failure and 2003 certificate failure.
						// ResponseHandler forwards these codes to the ResultDispatcher.
						message = handler.obtainMessage(2001, result);
					} else {
						message = handler.obtainMessage(2002, result);
					}	
				} else {
					message = handler.obtainMessage(2001, result);
				}
				handler.sendMessage(message);

			} else {
				Message message = handler.obtainMessage(2002, "비정상적인 접속입니다.");
				handler.sendMessage(message);
			}

		} catch (Exception e) {
			SsoLog.logWarn("conn_seq[" + connSeq + "] execute exception=" + e.toString());
			Message message = null;
			// ssl 인증 실패 
			if (e.getCause() != null && e.getCause().getClass().equals(CertificateException.class)) {
				message = handler.obtainMessage(2003, "SSL 인증서 확인 오류");
			} else {
				message = handler.obtainMessage(2002, "네트워크 통신이 실패 하였습니다.");	
			}
			handler.sendMessage(message);
		} finally {	
			// This runs on every path, so params is null after send returns.
			disconnect();
		}
	}
}
