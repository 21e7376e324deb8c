package app.sso.auth;

import android.content.Context;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import app.util.CloudUtils;
import tid.sktelecom.ssolib.JNIModule;

/**
 * AES session key cipher.
 * - use to encrypt and decrypt SSO Token, access token, device id, etc.
 */
public class AesCipher {
	/**
	 * Base64url encoded session key.
	 */
	public String keyString;
	
	/**
	 * Raw AES key.
	 */
	public byte[] keyBytes;
	
	/**
	 * Constructor
	 * @param sessionKey base64 encoded session key; a new 256 bit key is generated when empty
	 */
	public AesCipher(String sessionKey) throws NoSuchAlgorithmException {
		if ((sessionKey == null) || ("".equals(sessionKey))) {	// If session is empty,
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256);
			keyBytes = generator.generateKey().getEncoded();
			sessionKey = CloudUtils.encodeBase64Url(keyBytes);
		}
		
		keyString = sessionKey;
		keyBytes = CloudUtils.decodeBase64Url(keyString);
	}

	/**
	 * Constructor, uses the native key for the package of the given uid.
	 * @param context
	 * @param callingUid
	 */
	public AesCipher(Context context, int callingUid) {
		String callerPkg = null;
		try {
			callerPkg = context.getPackageManager().getNameForUid(callingUid);
		} catch (Exception e) {
			AppLog.logWarn(e.toString());
		}
		if (callerPkg == null) callerPkg = "";

		keyBytes = JNIModule.getEncKey(callerPkg);
		keyString = CloudUtils.encodeBase64Url(keyBytes);
	}

	/**
	 * Encrypts with ECB PKCS7Padding mode AES method.
	 * @param plain String to be encrypted
	 * @return base64 encoded string
	 */
	public String encrypt(String plain) throws Exception {
		String cipherText = null;
		if ((plain == null) || ("".equals(plain))) {
			cipherText = plain;
		}
		else {
			try
			{
				SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				byte[] encBytes = cipher.doFinal(plain.getBytes("UTF-8"));
				cipherText = CloudUtils.encodeBase64Url(encBytes);
			}
			catch (Exception e) {
				AppLog.logError(e.getMessage());
				throw new Exception("encrypt exception");
			}
		}
		return cipherText;
	}
	
	/**
	 * Decrypts with ECB PKCS7Padding mode AES method.
	 * @param cipher base64 encoded cipher text
	 * @return decrypted string
	 */
	public String decrypt(String cipher) throws Exception {
		String plainText = null;
		if (cipher == null || "".equals(cipher)) {
			plainText = cipher;
		}
		else {
			try
			{
				SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
				Cipher decCipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				decCipher.init(Cipher.DECRYPT_MODE, skeySpec);
				byte[] decBytes = CloudUtils.decodeBase64Url(cipher);
				byte[] utf8 = decCipher.doFinal(decBytes);
	
				plainText = new String(utf8, "UTF-8");
			}
			catch (Exception e) {
				AppLog.logError(e.getMessage());
				throw new Exception("decrypt exception");
			}
		}
		return plainText;
	}
}
