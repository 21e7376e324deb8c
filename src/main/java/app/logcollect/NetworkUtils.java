/*
 * Sends log-collection requests and file uploads over HttpURLConnection, and checks whether the
 * active connection permits it. requestJson posts a JSON object with HEADER and BODY and parses
 * the reply. uploadFile posts a multipart body made of a JSON part and a zip part, delimited by
 * the boundary from generateBoundary. That boundary is built once and cached in a static field
 * that all uploads share. isNetworkAllowed decides from the active connection's type.
 */
package app.logcollect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.util2.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 네트워크 처리 유틸
 */
public final class NetworkUtils {
	
	/**
	 * Holds 64 characters, so rand.nextInt(ALPHABET.length) picks any of them with equal chance.
	 */
	public static final char ALPHABET[] = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	/**
	 * Stays null until the first generateBoundary call, which sets it; later calls reuse it.
	 */
	public static String boundary = null;

	/**
	 * Builds 31 random characters on the first call only. uploadFile calls this four times, and
	 * the caching keeps the Content-Type header and every delimiter in one request identical.
	 */
	public static String generateBoundary() {
		if (null == boundary) {
			StringBuffer buf = new StringBuffer();
			Random rand = new Random();
			for (int i = 0; i < 31; i++) {
				buf.append(ALPHABET[rand.nextInt(ALPHABET.length)]);
			}
			boundary = buf.toString();
		}
		return boundary;
	}
	
	/**
	 * Returns null when the status is not 200. Looking up the app's own versionName can throw
	 * NameNotFoundException.
	 */
	public static JSONObject requestJson(Context context, String logUrl, int currConfirmCode, String appId, String deviceId, int currLogKeyId, boolean mobileYn, boolean crashYn) throws IOException,
			JSONException, PackageManager.NameNotFoundException {
		JSONObject json = new JSONObject();
		try {
			JSONObject jsonHeader = new JSONObject();
			JSONObject jsonBody = new JSONObject();
			// BODY
			jsonBody.put("APP_ID", appId);
			jsonBody.put("VD_ID", deviceId);
			jsonBody.put("REQ_CODE", currConfirmCode);
			jsonBody.put("OS", Build.VERSION.RELEASE);
			jsonBody.put("APP_VER", context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName);
			jsonBody.put("DEVICE_MODEL", Build.MODEL);
			jsonBody.put("KEY", currLogKeyId);
			// Sends 1 for true and 0 for false: mobileYn goes to WIFI_ONLY and crashYn to
			// SILENT_ALERT.
			jsonBody.put("WIFI_ONLY", mobileYn ? 1 : 0);
			jsonBody.put("SILENT_ALERT", crashYn ? 1 : 0);
			// DATA
			json.put("HEADER", jsonHeader);
			json.put("BODY", jsonBody);
		} catch (Exception e) {
			throw e;
		}

		URL url = null;
		try {
			url = new URL(logUrl);
		} catch (MalformedURLException e) {
			throw e;
		}
		
		HttpURLConnection conn = null;
		JSONObject jsonRes = null;
		OutputStream dos = null;
	    ByteArrayOutputStream bos = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			dos = conn.getOutputStream();
			// getBytes() uses the platform default charset, which is UTF-8 on Android.
			dos.write(json.toString().getBytes()); 
			dos.flush(); 
			
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
	            bos = new ByteArrayOutputStream();
	            byte[] bbuf = new byte[1024];
	            int bcnt;
	            // Reads the whole body in 1 KB chunks before parsing, so a partial reply is never
	            // parsed.
	            while ((bcnt=is.read(bbuf, 0, bbuf.length)) != -1) {
	                bos.write(bbuf,0,bcnt);
	            }
				jsonRes = new JSONObject(new String(bos.toByteArray()));
			} 
		} catch (Exception e) {
			throw e;
		} finally {
			if (null != dos) {
				try {
					dos.close();
				} catch (Exception ex) {
				}
			}
			if (null != bos) {
			    try {
			        bos.close();
			    }  catch (Exception ex) {
			    }
			}
			// Disconnects in finally, on success and on error alike.
			if (null != conn) {
				conn.disconnect();
			}
		}
		
		return jsonRes;
	}

	/**
	 * Returns true only when the upload succeeds. A non-200 status throws an Exception carrying
	 * the code and message, and any other failure propagates. The response body is read and then
	 * discarded.
	 */
	public static boolean uploadFile(String uploadUrl, File uploadFile, String appId, String deviceId, int currLogKeyId) throws Exception {
		URL url = new URL(uploadUrl);
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		FileInputStream fis = null;
		int bytesRead;
		String fileName = uploadFile.getName();
		try {
			fis = new FileInputStream(uploadFile);
			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + generateBoundary());
			// Chunked streaming sends the body as it is written instead of buffering it to learn
			// its length.
			conn.setChunkedStreamingMode(8 * 1024);
			dos = new DataOutputStream(conn.getOutputStream());
			// The body starts with CRLF and then the first delimiter; the JSON part follows.
			dos.writeBytes("\r\n--" + generateBoundary() + "\r\n");

			// HEADER
			dos.writeBytes("Content-Disposition: form-data; name=\"DATA\"\r\n");
			dos.writeBytes("Content-Type: application/json; charset=UTF-8\r\n");
			dos.writeBytes("Content-Transfer-Encoding: 8bit\r\n");
			dos.writeBytes("\r\n");
			
			JSONObject json = new JSONObject();
			JSONObject jsonHeader = new JSONObject();
			JSONObject jsonBody= new JSONObject();
			jsonBody.put("APP_ID", appId);
			jsonBody.put("VD_ID", deviceId);
			jsonBody.put("KEY", currLogKeyId);
			jsonBody.put("FILE_MD5", "");
			json.put("HEADER", jsonHeader);
			json.put("BODY", jsonBody);
			
			dos.writeBytes(json.toString());
			dos.writeBytes("\r\n");
			
			// DATA
			dos.writeBytes("--" + generateBoundary() + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"UPLOAD_FILE\"; filename=\"" + fileName + "\"\r\n");
			dos.writeBytes("Content-Type: application/x-zip-compressed\r\n");
			dos.writeBytes("Content-Transfer-Encoding: binary\r\n");
			dos.writeBytes("\r\n");
			uploadFile.length();
			// Chunks are capped at 8 KB. Example: if available() reports 20000, the reads are
			// 8192, 8192 and 3616 bytes. A value of 0 gives a zero-length read, which ends the
			// loop.
			int bufferSize = Math.min(fis.available(), 8 * 1024);
			byte[] buf = new byte[bufferSize];
			bytesRead = fis.read(buf, 0, bufferSize);

			while (bytesRead > 0) {
				dos.write(buf, 0, bytesRead);
				bufferSize = Math.min(fis.available(), 8 * 1024);
				bytesRead = fis.read(buf, 0, bufferSize);
			}

			fis.close();

			dos.writeBytes("\r\n");
			// The closing delimiter carries a trailing "--" to end the multipart body.
			dos.writeBytes("--" + generateBoundary() + "--\r\n");
			dos.flush();
			dos.close();

			// getResponseCode sends the request once the output is closed and waits for the
			// status.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP error: responseCode=" + conn.getResponseCode() + ", responseMsg=" + conn.getResponseMessage());
			}
			
			InputStream is = conn.getInputStream();
			StringBuffer sb = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1) {
			    sb.append((char) ch);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (null != fis) {
					fis.close();
				}
			} catch (Exception e) {
			}

			try {
				if (null != dos) {
					dos.close();
				}
			} catch (Exception e) {
			}

			if (null != conn) {
				conn.disconnect();
			}
		}

		return true;
	}
	
	/**
	 * With no connected network the result is true. On an emulator, a non-Wi-Fi connection is
	 * allowed. Otherwise the result is true only when mobileYn is set and the connection is not
	 * Wi-Fi, so Wi-Fi yields false.
	 */
	public static boolean isNetworkAllowed(Context context, boolean mobileYn) {
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		boolean isCurrentNetworkOk = true;
		
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (null != activeNetwork && activeNetwork.isConnected()) {
			int connType = activeNetwork.getType();
			
			if (CommonUtils.isEmulator(false) && connType != ConnectivityManager.TYPE_WIFI) {
				isCurrentNetworkOk = true;
			} else {
				isCurrentNetworkOk = mobileYn && (connType != ConnectivityManager.TYPE_WIFI);
			}
		}
		
		return isCurrentNetworkOk;
	}
}
