package com.skt.prod.comm.lib.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's common encryption library (not served by any registry): strings are
 * encrypted with AES/CBC/PKCS5Padding under a 128-bit key taken from the SHA-256 of the key bytes,
 * with a random IV written in front of the cipher text, all Base64 encoded. encrypt and decrypt
 * return null when the text is null or cannot be processed.
 */
public class ProdCommEncryption {

    /** Key shared by all instances; set once by the first constructor. */
    public static byte[] cipherKey;

    public ProdCommEncryption(boolean useDefaultKey) {
        synchronized (ProdCommEncryption.class) {
            if (cipherKey == null && useDefaultKey) {
                cipherKey = "com.skt.prod.comm.lib.common".getBytes(StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Subclasses load or create their stored key here; true when a new key was made.
     */
    public boolean initEncryptionKey() {
        return false;
    }

    public static SecretKeySpec toKeySpec(byte[] key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
        byte[] aesKey = new byte[16];
        System.arraycopy(digest, 0, aesKey, 0, aesKey.length);
        return new SecretKeySpec(aesKey, "AES");
    }

    public String encrypt(byte[] key, String plainText) {
        if (plainText == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, toKeySpec(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decrypt(byte[] key, String secureText) {
        if (secureText == null || key == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(secureText, Base64.NO_WRAP);
            if (in.length < 17) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, toKeySpec(key), new IvParameterSpec(in, 0, 16));
            byte[] plain = cipher.doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
