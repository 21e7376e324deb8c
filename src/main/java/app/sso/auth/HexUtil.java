package app.sso.auth;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import app.util.CloudUtils;

/**
 * RSA key helpers: builds the server's public key and encrypts with it.
 */
public class HexUtil {
	/**
	 * Builds an RSA PublicKey from a base64url encoded modulus and exponent.
	 * @param modulus
	 * @param exponent
	 * @throws Exception
	 */
	public static PublicKey buildPublicKey(String modulus, String exponent) throws Exception {
		PublicKey key = null;
		
		try
		{
			String strModulus = hexToDecimal(modulus);
			String strExponent = hexToDecimal(exponent);
	
			BigInteger bModulus = new BigInteger(strModulus);
			BigInteger bExponent = new BigInteger(strExponent);
			
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bModulus, bExponent);
			key = KeyFactory.getInstance("RSA").generatePublic(keySpec);
		}
		catch (Exception e) {
			AppLog.logError(e.getMessage());
			throw new Exception(e.getMessage());
		}
		
		return key;
	}
	
	/**
	 * Encrypts with pubKey, then Passes the entire resulting text as Base64 encoding.
	 * @param plainText
	 * @param pubKey
	 */
	public static String encryptRsa(String plainText, PublicKey pubKey) throws Exception {
		String base64 = null;
		
		try
		{
			byte[] rawText = plainText.getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			
			byte[] base64Text = cipher.doFinal(rawText);
			base64 = CloudUtils.encodeBase64Url(base64Text);
		}
		catch (Exception e) {
			AppLog.logError(e.getMessage());
			throw new Exception(e.getMessage());
		}
		
		return base64;
	}
	
	/**
	 * Converts byte array to HEX and returns the result.
	 * @param data
	 * @return HEX string, or null for empty input
	 */
	public static String toHex(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		
		StringBuffer hex = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			String h = "0" + Integer.toHexString(data[i] & 0xFF);
			hex.append(h.substring(h.length() - 2));
		}
		
		return hex.toString();
	}
	
	/**
	 * Converts a base64url encoded unsigned big-endian number to a decimal string.
	 * @param hexString
	 */
	public static String hexToDecimal(String hexString) {
		byte[] decoded = CloudUtils.decodeBase64Url(hexString);
		byte[] bytes;
		if (decoded[0] < 0) {
			bytes = new byte[decoded.length + 1];
			bytes[0] = 0;
			System.arraycopy(decoded, 0, bytes, 1, decoded.length);
		} else {
			bytes = new byte[decoded.length];
			System.arraycopy(decoded, 0, bytes, 0, decoded.length);
		}
		
		BigInteger biLimit = new BigInteger(bytes);
		return biLimit.toString();
	}
}
