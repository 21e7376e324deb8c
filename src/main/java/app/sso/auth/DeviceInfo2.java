package app.sso.auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import j0.a.a.sso_storage.EncryptedPreferences;
import sso.sync.ResultCallback;
import tid.sktelecom.ssolib.SSOInterface;

/**
 * Helper class for getting device info values.
 */
public class DeviceInfo2 {
	/**
	 * Cached IMEI value.
	 */
	public static String cachedImei;

	/**
	 * Queries SharedPreferences to obtain device ID value.
	 * @param context Application context
	 * @param generateIfFail Flag that determines if device ID should be newly generated when the value does not exist.
	 */
	public static String getDeviceId(Context context, boolean generateIfFail) {
		EncryptedPreferences prefs = new EncryptedPreferences(context);
		String deviceId = prefs.getEncrypted("PREF_DEVICE_ID", null);

		if (deviceId == null || deviceId.length() <= 0) {
			if (generateIfFail) { // deviceId가 없으면, android id로 생성한다
				deviceId = getAndroidId(context);

				// Third-party apps do not save or sync the generated device id
				if (SSOInterface.isThirdPartyApp() == false) {
					saveDeviceId(context, deviceId);
					
					AppLog.logError("_DEVICE_ID_, deviceId 가 없고, Example 대표앱이며 생성옵션이 true 이면 Device ID 저장 및 동기화 수행");
					TokenSyncTask requestDevice = new TokenSyncTask(context, new ResultCallback() {
						@Override
						public void onResult(int type, boolean status, String[] values) {
							AppLog.logDebug("SyncTokenTask syncType=" + type + ", Status=" + status + ", Value=" + values);
							
							if(type == 5){
								AppLog.logDebug("_DEVICE_ID_, put new device id");
							}
						}
					});
					requestDevice.requestSync(Integer.valueOf(5), deviceId);
				}
			}
		}
		
		return deviceId;
	}
	/**
	 * Saves device ID in SharedPreferences.
	 * @param context Application context
	 */
	public static void saveDeviceId(Context context, String deviceId) {
		if (deviceId != null && deviceId.length() > 0) {
			EncryptedPreferences prefs = new EncryptedPreferences(context);
			prefs.putEncrypted("PREF_DEVICE_ID", deviceId);
		}
	}
	/**
	 * Returns the stored unified device ID, or the device ID if none is stored.
	 */
	public static String getUnifiedDeviceId(Context context) {
		String unifiedDeviceId = SSOInterface.getDBHandler(context).getUnifiedDeviceId();
		
		if (TextUtils.isEmpty(unifiedDeviceId) == false) {
			return unifiedDeviceId;
		} else {
			return getDeviceId(context, true);	// old deviceId
		}
	}
	
	/**
	 * Derives a device ID from the Android ID and a fixed salt.
	 * @param context
	 * @return derived device ID
	 */
	public static String getSecureDeviceId(Context context) {
		String value = getAndroidId(context);
		String key = "SECURE_DEVICE_ID_SALT_PLACEHOLDER";
		String encryptedToken = value + key;
		encryptedToken = encryptedToken.substring(0, 32);
		
		return new String(org.apache.commons.codec.binary.Base64.encodeBase64(encryptedToken.getBytes()));
	}

 	/**
	 * Returns the Android ID, or null if it cannot be read.
	 * @param context Application context
	 */
	public static String getAndroidId(Context context) {
		String deviceId = null;
		try {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			AppLog.logWarn(e.getMessage());
		}
		return deviceId;
	}

	/**
	 * Obtains device's IMEI value.
	 * 
	 * @param context Application context
	 */
	@SuppressLint("MissingPermission")
	public static String getImei(Context context){
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
			cachedImei = "null";
		}
		if (cachedImei == null || cachedImei.length() <= 0) {
			PackageManager pm = context.getPackageManager();
			boolean hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

			AppLog.logInfo("hasTelephony=" + hasTelephony);
			if (hasTelephony) {
				Boolean isPhoneDenied = isPhonePermissionDenied(context);
				if(isPhoneDenied){
					return "null";
				}
				TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telMgr != null) {
					cachedImei = telMgr.getDeviceId();
				}
			} else {
				cachedImei = "null";
			}
		}
		return cachedImei;
	}
	
	/**
	 * Returns the SHA-256 digest of the message as lowercase hex.
	 * @param message
	 * @return hex digest, or null if SHA-256 is unavailable
	 */
	public static String sha256Hex(String message) {
		byte[] messageBytes = message.getBytes();
		
		String encodedText = null;

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.reset();
			byte[] buffer = md.digest(messageBytes);
			
			StringBuffer sb = new StringBuffer(buffer.length * 2) ;
			for (int i = 0; i < buffer.length; i++) {  
				if ((0xff & buffer[i]) < 0x10) {
					sb.append("0");
		         } 
				sb.append(Long.toString((0xff & buffer[i]), 16));  
			}
			encodedText = sb.toString();
			
		} catch (NoSuchAlgorithmException e) {
		}
		
		return encodedText;
	}
	
	/**
	 * Gets URL encoded device name: Bluetooth device name if available, otherwise model name.
	 * @return encoded name, or null if encoding fails
	 */
	public static String getDeviceName() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		String userName = null;
		String encodedName = null;
		
		if (mBluetoothAdapter != null) {
			userName = mBluetoothAdapter.getName();
		}
		
		if (userName == null) {
			userName = Build.MODEL;
		}
		
		try {
			encodedName = URLEncoder.encode(userName, "utf-8");
		} catch (Exception e) {
			AppLog.logWarn(e.getMessage());
		}

		return encodedName;
	}
	
	public enum VersionPart {
		MAJOR,
		MINOR,
		BUILD
	}

	/**
	 * Returns one part of the library version "1.1.40050".
	 * @param part Version part
	 */
	public static String getVersionPart(VersionPart part) {
		String[] parts = "1.1.40050".split("\\.");
		String value;
		switch (part) {
		case MAJOR:
			value = parts[0];
			break;
		case MINOR:
			value = parts[1];
			break;
		case BUILD:
			value = parts[2];
			break;
		default:
			value = null;
			break;
		}
		return value;
	}
	
	public static long parseTimeMillis(String pattern, String strTime) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		
		return df.parse(strTime).getTime();
	}

	/**
	 * Returns the package name for a uid.
	 * 
	 * @param context
	 * @param uid
	 * @return package name, or null on error
	 */
	public static String getPackageNameForUid(Context context, int uid) {
		String packageName = null;
		try {
			PackageManager pm = context.getPackageManager();
			String[] arrPackages = pm.getPackagesForUid(uid);
			

			if(arrPackages != null && arrPackages.length > 0) {
				packageName = arrPackages[0];
				
				if(arrPackages.length > 1) {
					AppLog.logDebug("[FROM UID] shared user id=" + pm.getNameForUid(uid) + ", packageName=" + packageName);

					int i = 0;
					for(String name : arrPackages) {
						AppLog.logDebug("[FROM UID] packageName[" + i++ + "]=" + name);
					}
				}
			}
			else {
				packageName = pm.getNameForUid(uid);

				AppLog.logDebug("[FROM UID] use 2nd method, packageName=" + packageName);

			}
		} catch (Exception e) {
			AppLog.logWarn(e.toString());
		}
		
		return packageName;
	}

	public static String parseQueryToJson(String query) {
		StringBuilder strJson = new StringBuilder();
		
		if (query != null) {     
	        String[] tokens = query.split("&");     
	        String part;
			int idx;
			boolean firstItem = true;
			strJson.append("{");

	        for (String token : tokens) {
	            idx = token.indexOf("=");
	            try {
	            	if (idx < 0) {
	            		if (firstItem == false) {
	            			strJson.append(",");
		            	}
	            		
	            		part = JSONObject.quote(URLDecoder.decode(token, "UTF-8"));
	            		strJson.append(part);
	            		strJson.append(":");
	            		strJson.append("\"\"");
	            		
	            		firstItem = false;
	            		continue;
	            	}

	            	String key = token.substring(0, idx);
		            String value = token.substring(idx + 1);
		            
	            	if ((key == null) || (value == null)) continue;
	            	
	            	if (firstItem == false) {
            			strJson.append(",");
	            	}
	            	
	            	// Key 처리
	            	part = JSONObject.quote(URLDecoder.decode(key, "UTF-8"));
	            	strJson.append(part);
	            	
	            	strJson.append(":");
	            	
	            	// Value 처리
	            	part = JSONObject.quote(URLDecoder.decode(value, "UTF-8"));
	            	strJson.append(part);
	            	
	            	firstItem = false;
				}
	            catch (UnsupportedEncodingException e) {
	            	AppLog.logError(e.getMessage());
				}
	        }
	        
	        strJson.append("}");
		}
		
		return strJson.toString();
	}
	
	public static byte[] getSignatureSha256(Context context, String packageName) {
		Context tContext = context;
		if(tContext == null){
			tContext = SSOInterface.getContext();
		}
		
		MessageDigest md = null;

		try {
			PackageInfo pi = tContext.getPackageManager().getPackageInfo(packageName,PackageManager.GET_SIGNATURES);
			if (pi != null) {
				Signature[] signatures = pi.signatures;
				for (Signature signature : signatures) {
					try {
						md = MessageDigest.getInstance("SHA256");
						return md.digest(signature.toByteArray());
					} catch (NoSuchAlgorithmException e) {
						AppLog.logWarn(e.toString());
					}
				}
			}
		} catch (Exception e) {
			AppLog.logWarn(new StringBuilder().append("PackageInfo:").append(e.toString()).toString());
		}

		return null;
	}
	public static Boolean isPhonePermissionDenied(Context context){
		Boolean isPhoneDenied = false;
		PackageManager pm = context.getPackageManager();
		boolean hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		if (hasTelephony){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					isPhoneDenied = true;
					AppLog.logDebug("READ_PHONE_STATE permission is denied.");
				}
			}
		}
		return isPhoneDenied;
	}
}
