/*
 * Talks to a map web service over HTTP: reverseGeocode turns a coordinate into an address string
 * by fetching and parsing an XML reply, and authenticate checks the API key on a background
 * thread. Both build their URLs from the static tmapUrl, which TmapConfig sets from its config
 * file, and read the mode flags and key held in TmapSdk, so TmapConfig must have loaded before
 * either is called. Failures mostly surface as a null address or as a message passed to the
 * callback, not as exceptions.
 */
package tmap.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TmapApiClient {



	/** The min long. */
    public double minLongitude = 124.0;

    /** The max long. */
    public double maxLongitude = 133.0;

    /** The min lat. */
    public double minLatitude = 32.0;

    /** The max lat. */
    public double maxLatitude = 39.0;


    /** The tmap API base url. */
	public static String tmapUrl;

    /** The REST API base url, read from the config properties. */
	public static String restUrl;

    static {
        new LinkedHashMap<String, String>();
    }

    /**
     * Example: (37.5, 127.0) passes the range check and requests tmapUrl +
     * geo/reversegeocoding?...&lat=37.5&lon=127.0, plus the key parameter in open-platform or
     * isPickat mode.
     */
    public String reverseGeocode(double latitude, double longitude) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError, SAXException {
        // The bounds form an open box: a point exactly on an edge, such as latitude 32.0, is
        // rejected with a warning and null, and no request is made.
        if (!((latitude > minLatitude && latitude < maxLatitude) && (longitude > minLongitude && longitude < maxLongitude))) {
            Log.w("SKT", "convertGpsToAddress 의 요청 좌표가 허용범위를 벗어났습니다.");
            return null;
        }

        String urlStr = "";
        Document doc = null;
        URLConnection conn = null;
        HttpURLConnection httpConnection = null;

        String encLatitude = URLEncoder.encode(Double.toString(latitude), "UTF-8");
        String encLongitude = URLEncoder.encode(Double.toString(longitude), "UTF-8");

        StringBuilder sb = new StringBuilder();
        // tmapUrl already ends with "/tmap/", so the path is appended without a leading slash.
        sb.append(tmapUrl).append("geo/reversegeocoding?version=1&coordType=WGS84GEO&addressType=A02&format=xml");
        sb.append("&lat=").append(encLatitude);
        sb.append("&lon=").append(encLongitude);

        urlStr = sb.toString();

        try {
        	// Open-platform mode sends the key both as an appKey query parameter and as a request
        	// header; isPickat mode sends it only as bizAppId.
        	if (TmapSdk.isOpenPlatform) {
        		urlStr +=  "&appKey=" + TmapSdk.apiKey;
        	} else if (TmapSdk.isPickat) {
        		urlStr +=  "&bizAppId=" + TmapSdk.apiKey;
        	}
            URL url = new URL(urlStr);
            conn = url.openConnection();
            // Both timeouts are 35 seconds, and the fetch runs on the calling thread, which waits
            // for up to that long in each phase.
            conn.setConnectTimeout(35000);
            conn.setReadTimeout(35000);

        	if (TmapSdk.isOpenPlatform) {
        		conn.setRequestProperty("appKey", TmapSdk.apiKey);
        	} 

            // Checked exceptions while opening are swallowed and leave httpConnection null, which
            // skips the fetch and makes the method return null.
            httpConnection = (HttpURLConnection) conn;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
        }

        try {
            if (httpConnection != null) {
            	InputStream in = null;
            	InputStreamReader isr = null;
            	try {
            		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            		try {
            			// Rejects documents that carry a DOCTYPE declaration where the parser
            			// supports the feature; otherwise parsing goes on without it.
            			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            		} catch (ParserConfigurationException ex) {
            			// the platform parser does not support this feature
            		}
            		DocumentBuilder db = factory.newDocumentBuilder();

            		in = conn.getInputStream();
            		isr = new InputStreamReader(in);
            		doc = db.parse(new InputSource(isr));
                } catch (RuntimeException ex) {
                    throw ex;
                } catch (Exception ex) {
                	doc = null;
                } finally {
            		// streams are closed whether or not the parse succeeds
            		if( in != null ) TmapSdk.closeQuietly( in );
            		if( isr != null ) TmapSdk.closeQuietly( isr );
                }

                // The status is only inspected after a failed parse, to log why; the method still
                // returns null in that case.
                if (doc == null && httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    if (httpConnection.getResponseMessage().equals("Unauthorized")) {
                        Log.w("SKT", "유효하지 않은 API Key 입니다.");
                    } else if (httpConnection.getResponseMessage().equals("Bad Request")) {
                        Log.w("SKT", "요청 데이터 오류입니다.");
                    } else {
                        Log.w("SKT", httpConnection.getResponseMessage());
                    }
                }
            }
        } catch (IOException ex) {
        }

        if (doc != null) {
        	String result = null;
            NodeList list = doc.getElementsByTagName("addressInfo");
            // Each addressInfo element overwrites result, so the return value comes from the last
            // one, or is null if that one has no fullAddress text.
            for (int i = 0; i < list.getLength(); i++) {
                Element element = (Element) list.item(i);
                NodeList nodeList = element.getElementsByTagName("fullAddress");

                if( nodeList.getLength() > 0 && nodeList.item(0).getFirstChild() != null )
                	result = nodeList.item(0).getFirstChild().getNodeValue();
                else
                	result = null;
            }

            return result;
        }

        return null;
    }

	public interface AuthCallback {
		public void onResult(String result);
	}

	/**
	 * Runs on a new thread and reports through the callback on that thread, not the caller's; if
	 * neither mode flag is set, the thread returns without ever invoking the callback.
	 */
	public static void authenticate(final AuthCallback callback) {
		Thread t = new Thread() {
			public void run() {
				final StringBuilder sb = new StringBuilder();
				if (TmapSdk.isOpenPlatform) {
					sb.append(TmapApiClient.tmapUrl);
					sb.append("auth/android?format=json&appKey=").append(TmapSdk.apiKey);
				} else {
					if (TmapSdk.isPickat) {
						sb.append(TmapApiClient.tmapUrl);
						sb.append("auth/android?format=json&appKey=").append(TmapSdk.apiKey);
					} else {
						return;
					}
				}

				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// A 200 reply sets the process-wide isAuthorized flag before reporting
						// "OK".
						TmapSdk.isAuthorized = true;
						callback.onResult("OK");

					} else {
						BufferedReader in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
						StringBuffer buffer = new StringBuffer();
						String line;
						while ((line = in.readLine()) != null) {
							buffer.append(line);
						}
						in.close();

						String result = null;
						try {
							// Error bodies are read as {"error":{"message":...}}; a parse failure
							// or an empty message falls back to a fixed default text.
							JSONObject jObj = new JSONObject(buffer.toString());
							jObj = jObj.getJSONObject("error");
							result = jObj.getString("message");
						} catch (Exception e) {
							result = null;
						}

						if (result == null || result.equals("")) {
							result = "ApiKey 인증에 실패 했습니다.";
						}
						callback.onResult(result);
					}
				} catch (Exception e) {
					// Network and I/O exceptions are reported as the exception message, which can
					// be null.
					callback.onResult(e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		};
		t.start();
	}
}
