package j0.a.a.sso_storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.sso.auth.AesCipher;
import app.sso.auth.DeviceInfo2;
import app.sso.auth.SsoLog;

import java.security.NoSuchAlgorithmException;

/**
 * 저장소에 접근, 데이터를 유지한다. <br/>
 * 단말의 field 정보를 key로 데이터는 암호화 해서 저장한다.<br/>
 */
public class EncryptedPreferences {
	/** Application 의 Context */
	public Context context;



	/**
	 * Constructor
	 * @param context Application의 Context
	 */
	public EncryptedPreferences(Context context) {
		this.context = context;
	}



	/**
	 * AesCipher 객체 생성
	 * @return AesCipher 객체
	 */
	public final AesCipher createCipher() {
		// The cipher is keyed from the secure device id. This returns null when the algorithm is
		// unavailable, and every caller checks for that before using it.
		AesCipher cipher = null;
		try {
			cipher = new AesCipher(DeviceInfo2.getSecureDeviceId(context));
		} catch (NoSuchAlgorithmException e) {
			SsoLog.logError(e.getMessage());
		}
		return cipher;
	}
	
	/**
	 * 지정한 데이터를 암호화 해서 preference 에 저장한다.  
	 * @param key preference key
	 * @param value 암호화가 필요한 data
	 */
	public void putEncrypted(String key, String value) {
		AesCipher cipher = createCipher();
		// With no cipher, nothing is written at all. The value is never stored in plain form as a
		// fallback.
		if (cipher != null) {
			try {
				SharedPreferences pref = context.getSharedPreferences("com.sktelecom.pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
			    edit.putString(key, cipher.encrypt(value));
			    // commit() writes synchronously, so the calling thread waits for the file write.
			    edit.commit();
			} catch(Exception e) {
				SsoLog.logError(e.getMessage());
			}
		}
	}
	/**
	 * key 에 대한 value 를 preference 에서 읽어 복호화한다.
	 * @param key preference key
	 * @param defValue 디폴트 값
	 * @return 복호화된 정보
	 */
	public String getEncrypted(String key, String defValue) {
		// result keeps defValue when the cipher is null or decryption throws.
		String result = defValue; 
		AesCipher cipher = createCipher();
		if (cipher != null) {
			SharedPreferences pref = context.getSharedPreferences("com.sktelecom.pref", Context.MODE_PRIVATE);
			try {
				// When the key is missing, defValue itself is handed to decrypt. If that throws,
				// defValue is returned unchanged.
				result = cipher.decrypt(pref.getString(key, defValue));
			} catch (Exception e) {
				SsoLog.logError(e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * 데이터를 preference에 저장한다. 
	 * @param key preference key
	 * @param value 암호화 하지 않은 data
	 */
	public void putPlain(String key, String value) {
		try {
			SharedPreferences pref = context.getSharedPreferences("com.sktelecom.pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
		    edit.putString(key, value);
		    edit.commit();
		} catch (Exception e) {
			SsoLog.logError(e.getMessage());
		}
	}
	
	/**
	 * key 에 대한 value 를 preference 에서 읽는다.
	 * @param key preference key
	 * @param defValue 디폴트 값
	 * @return 저장된 정보
	 */
	public String getPlain(String key, String defValue) {
		String result = defValue;
		SharedPreferences pref = context.getSharedPreferences("com.sktelecom.pref", Context.MODE_PRIVATE);
	    try {
	    	result = pref.getString(key, defValue);
		} catch (Exception e) {
			SsoLog.logError(e.getMessage());
		}
		return result;
	}

}
