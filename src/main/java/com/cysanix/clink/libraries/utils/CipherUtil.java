/*
 * Builds AES ciphers and wraps them in string helpers. createCipher turns hex key and IV strings
 * into an initialized Cipher, and falls back to bytes from Speech when either is null.
 * simpleEncryption and simpleDecryption use that fallback with AES/CBC/PKCS5Padding and carry the
 * ciphertext as Base64. Both helpers log any exception and return null.
 */
package com.cysanix.clink.libraries.utils;

import com.cysanix.clink.communication.Speech;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

    public static Cipher createCipher(String cipherAlgorithm, String cipherTransformation, String cipherSecretKey, String cipherIV, int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        Speech ct = new Speech();
        byte[] cipherSecretKeyByte = null;
        byte[] cipherIVByte = null;

        // Key and IV are chosen independently: a null argument takes its bytes from Speech, and
        // any other value is parsed as hex.
        if (cipherSecretKey != null) {
            cipherSecretKeyByte = hexToBytes(cipherSecretKey);
        } else {
            cipherSecretKeyByte = ct.getSpeaker(true);
        }

        if (cipherIV != null) {
            cipherIVByte = hexToBytes(cipherIV);
        } else {
            cipherIVByte = ct.getTitle(true);
        }
        IvParameterSpec iv = new IvParameterSpec(cipherIVByte);
        SecretKeySpec key = new SecretKeySpec(cipherSecretKeyByte, cipherAlgorithm);
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(mode, key, iv);
        return cipher;
    }

    public static String simpleDecryption(String cipherText) {
        try {
            String cipherAlgorithm = "AES";
            String cipherTransformation = "AES/CBC/PKCS5Padding";
            Cipher cipher = createCipher(cipherAlgorithm, cipherTransformation, null, null, Cipher.DECRYPT_MODE);
            byte[] matches = Base64.decode(cipherText.getBytes());
            // The bytes are turned into a String with the platform default charset, matching the
            // getBytes call in simpleEncryption.
            return new String(cipher.doFinal(matches));
        } catch (InvalidKeyException e) {
            MLog.e(e);
        } catch (NoSuchAlgorithmException e) {
            MLog.e(e);
        } catch (NoSuchPaddingException e) {
            MLog.e(e);
        } catch (InvalidAlgorithmParameterException e) {
            MLog.e(e);
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    public static String simpleEncryption(String plainText) {
        try {
            String cipherAlgorithm = "AES";
            String cipherTransformation = "AES/CBC/PKCS5Padding";
            Cipher cipher = createCipher(cipherAlgorithm, cipherTransformation, null, null, Cipher.ENCRYPT_MODE);
            byte[] selectedCipherText = cipher.doFinal(plainText.getBytes());
            return Base64.encode(selectedCipherText);
        } catch (InvalidKeyException e) {
            MLog.e(e);
        } catch (NoSuchAlgorithmException e) {
            MLog.e(e);
        } catch (NoSuchPaddingException e) {
            MLog.e(e);
        } catch (InvalidAlgorithmParameterException e) {
            MLog.e(e);
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    public static byte[] hexToBytes(String str) {
        // Two hex characters make one byte, so an odd trailing character is ignored. For example,
        // "0aff" becomes {0x0a, (byte) 0xff}, with the second stored as -1. A pair that is not hex
        // throws NumberFormatException.
        byte[] val = new byte[str.length() / 2];
        for (int i = 0; i < val.length; i++) {
            int index = i * 2;
            int j = Integer.parseInt(str.substring(index, index + 2), 16);
            val[i] = (byte) j;
        }
        return val;
    }
}
