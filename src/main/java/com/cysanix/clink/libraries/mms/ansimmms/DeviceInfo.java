package com.cysanix.clink.libraries.mms.ansimmms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	
	public WifiManager wifiManager = null;
	public TelephonyManager telephonyManager = null;

	public DeviceInfo(Context context) {
		context.getApplicationContext();
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * <pre>
	 * Get Android Version
	 * </pre>
	 * @return
	 */
	public String getAndroidVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * <pre>
	 * Get Carrier Name
	 * </pre>
	 * @return
	 */
	public String getCarrier() {
		// Substring match on the operator code, and the first hit wins. For example, "45005"
		// contains "05" and gives "skt". An empty string gives "ambiguous".
		String operator = telephonyManager.getSimOperator();
		
		if (operator.indexOf("05") != -1) {
			return "skt";
		} else if (operator.indexOf("02") != -1 ||
				   operator.indexOf("04") != -1 ||
				   operator.indexOf("08") != -1) {
			return "kt";
		} else if (operator.indexOf("06") != -1) {
			return "u+";
		} else {
			return "ambiguous";
		}
	}
	
	/**
	 * <pre>
	 * Get IMEI Code
	 * </pre>
	 * @return
	 */
	public String getIMEI() {
		return telephonyManager.getDeviceId();
	}
	
	/**
	 * <pre>
	 * Get Phone No
	 * </pre>
	 * @return
	 */
	public String getMDN() {
		String mdn = telephonyManager.getLine1Number();
		
		if(mdn == null) {
			return null;
		}
		
		// Replaces the +82 country code with a leading 0, so "+821012345678" becomes
		// "01012345678".
		if (mdn.indexOf("+82") != -1 ) {

			return "0" + mdn.substring(3);
		}
		return mdn;				
	}
	
	/**
	 * <pre>
	 * Get MIN Code
	 * </pre>
	 * @return
	 */
	public String getMIN() {
		// Raw line number, without the +82 normalisation that getMDN applies.
		return telephonyManager.getLine1Number();
	}
	
	/**
	 * <pre>
	 * Get Manufacturer
	 * </pre>
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public String getManufacturer() {
		return Build.MANUFACTURER.toLowerCase();
	}

	/**
	 * <pre>
	 * Get Model Name
	 * </pre>
	 * @return
	 */
	public String getModel() {
		return Build.MODEL;
	}
	
	/**
	 * <pre>
	 * Get Network Carrier
	 * </pre>
	 * @return
	 */
	public String getNetworkCarrier() {
		String carrier = telephonyManager.getNetworkOperator();
		
		// Same substring rules as getCarrier, applied to the registered network instead of the
		// SIM.
		if (carrier.indexOf("05") != -1) {
			return "skt";
		} else if (carrier.indexOf("02") != -1 ||
				   carrier.indexOf("04") != -1 ||
				   carrier.indexOf("08") != -1) {
			return "kt";
		} else if (carrier.indexOf("06") != -1) {
			return "u+";
		} else {
			return "ambiguous";
		}
	}
	
	/**
	 * <pre>
	 * Get Network Type
	 * </pre>
	 * @return
	 */
	public String getNetworkType() {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
 
 		// Wi-Fi being enabled and associated with a network counts as wifi. Link state is not
 		// otherwise checked.
 		boolean wifiConnected = wifiManager.isWifiEnabled() && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED;
 		
		if(wifiConnected == true) {
			return "wifi";
		} else {
			return "cellular";
		}
	}
	
	/**
	 * <pre>
	 * Get Carrier Name
	 * </pre>
	 * @return
	 */
	public String getSIMCarrier() {
		String operator = telephonyManager.getSimOperatorName();
		

		// Exact, case-sensitive name match. Any other spelling gives "ambiguous".
		if (operator.equals("SKTelecom")) {
			return "skt";
		} else if(operator.equals("olleh")) {
			return "kt";
		} else if(operator.equals("LG U+")) {
			return "u+";
		} else {
			return "ambiguous";
		} 
		
	}
	
	/**
	 * <pre>
	 * Check SIM State
	 * </pre>
	 * @return
	 */
	public String getSIMCheck() {
		// Only an absent SIM yields "false"; locked or unknown states still give "true". Returned
		// as strings, not booleans.
		if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			return "false"; 
		}
		
		return "true";
	}

	

	/**
	 * <pre>
	 * Get SIM Serial
	 * </pre>
	 * @return
	 */
	public String getSIMSerial() {
		return telephonyManager.getSimSerialNumber();
	}

}
