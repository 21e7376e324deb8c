/*
 * Loads the map SDK's endpoint settings from an asset properties file once per process, and
 * provides API-key authentication and a carrier lookup. The constructor fills TmapApiClient's URLs
 * and the TmapSdk mode flags, takes the context as the result listener if it implements
 * ConfigListener, and records the carrier label. setApiKey then uses those flags and URLs to
 * authenticate and reports success or failure to the listener.
 */
package tmap.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public class TmapConfig {

	public ConfigListener listener;
	public Context context;

	public interface ConfigListener {
		public void onResult(boolean result);
	}
	
	public String carrierName = "";
	
	public TmapConfig(Context context) {
		this.context = context;
		
		// The flag is set before loading and cleared if the load fails, so a later instance retries.
		if (!TmapSdk.isInitialized) {
			TmapSdk.isInitialized = true;
			Properties props = null;
			InputStream is = null;
			try { 
				is = context.getAssets().open("properties/config.properties"); 
				Properties loaded = new Properties();
				loaded.load(is);
				props = loaded;
			} catch (IOException ioe) {
				Log.e("IOException occur", ioe.toString());
				TmapSdk.isInitialized = false;
			} finally {
				if(is != null) {
					try {
						is.close();
					} catch(IOException ioe) {
						Log.e("IOException occur", ioe.toString());
					}
				}
			}
			
			if (props != null) {
				String tileUrl = props.getProperty("tileUrl");
				String restUrl = props.getProperty("restUrl");
				String sdkType = props.getProperty("sdkType");
				String ver =  props.getProperty("version");

				String tmsUrl = tileUrl+"/tms/";
				TmapApiClient.restUrl = restUrl;
				// Example: a restUrl of X gives a tmapUrl of X/tmap/, the base to which
				// TmapApiClient appends request paths.
				TmapApiClient.tmapUrl = TmapApiClient.restUrl+"/tmap/";

				// sdkType is matched case-insensitively; any other value, including a missing one,
				// marks the SDK authorized at once, so setApiKey then does nothing.
				if("OP".equalsIgnoreCase(sdkType)) {
					TmapSdk.isOpenPlatform = true;
				} else if("Pickat".equalsIgnoreCase(sdkType)) {
					TmapSdk.isPickat = true;
				} else {
					TmapSdk.isAuthorized = true;
			    }
			}
		}

        try {
            // A context that does not implement ConfigListener throws ClassCastException here,
            // which is ignored, leaving listener null so results are dropped.
            listener = (ConfigListener)context;
        } catch (Exception e) {}
		
		List<ApplicationInfo> packlst = null;

		PackageManager pm = this.context.getPackageManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			packlst = pm.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
		} else {
			packlst = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

		}
		for (ApplicationInfo info : packlst) {  
			
			if (info.packageName.equals("com.skt.skaf.l001mtm091")) {
			
			} else if (info.packageName.equals("com.skt.tmap.ku")) {
				
			}	
		}
		

		try {
			// Any exception from the telephony lookup leaves carrierName as the empty string.
			carrierName = getCarrierName();
		} catch (Exception e) {}
		
		if (carrierName.equals("SKT")) {
			
		}		
	}

	public void setApiKey(final String apiKey) {
		// Skipped once authorized, whether by a successful check or by the default mode; the
		// listener is then called on the authentication thread.
		if (!TmapSdk.isAuthorized) {
			TmapSdk.apiKey = apiKey;
			TmapApiClient.authenticate(new TmapApiClient.AuthCallback() {
				public void onResult(String pResult) {
					if (pResult.equals("OK")) {
						if (listener != null) {
							listener.onResult(true);
						}
					} else {
						if (listener != null) {
							listener.onResult(false);
						}
					}
				}
			});
		}
	}
	
	public String getCarrierName() {
		TelephonyManager telephonyManager = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE));
		String carrierName = telephonyManager.getNetworkOperatorName();
		String operator = telephonyManager.getNetworkOperator();
		String upperCarrierName;
		upperCarrierName = carrierName.toUpperCase();
		// The name checks run first and in this order, because any name matching the first
		// substring also contains the second one, so reversing them would give the wrong label.
		if (upperCarrierName.contains("SKT")) {
			return "SKT";
		} else {
			if (upperCarrierName.contains("KT") || upperCarrierName.contains("OLLEH")) {
				return "KTF";
			} else {
				if (upperCarrierName.contains("LG")) {
					return "LGT";
				}
			}
		}

		// The numeric operator code is compared against three fixed codes only when the name
		// matches none of the substrings, with "Other" as the final fallback.
		if ("45005".equals(operator)) {
			return "SKT";
		} else {
			if ("45008".equals(operator)) {
				return "KTF";
			} else {
				if ("45006".equals(operator)) {
					return "LGT";
				}
			}
		}

		return "Other";
	}
}
