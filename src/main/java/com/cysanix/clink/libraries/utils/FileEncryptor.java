package com.cysanix.clink.libraries.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * Encrypts and decrypts backup component files with the cipher CipherUtil builds from the spec
 * (key algorithm), the algorithm (transformation), the key and the iv.
 */
public class FileEncryptor {

	/**
	 * Encrypts srcPath into dstPath. With append the encrypted bytes follow what dstPath already
	 * holds (the backup header); otherwise dstPath is replaced.
	 */
	public static boolean encryption(String spec, String algorithm, String key, String iv,
									 String srcPath, String dstPath, boolean append) {
		try {
			Cipher cipher = CipherUtil.createCipher(spec, algorithm, key, iv, Cipher.ENCRYPT_MODE);
			try (InputStream in = new FileInputStream(srcPath);
				 OutputStream out = new CipherOutputStream(new FileOutputStream(dstPath, append), cipher)) {
				copy(in, out);
			}
			return true;
		} catch (Exception e) {
			MLog.e(e);
			return false;
		}
	}

	/**
	 * Decrypts srcPath into dstPath, skipping the first offset bytes of srcPath (the backup
	 * header). dstPath is replaced.
	 */
	public static boolean decryption(String spec, String algorithm, String key, String iv,
									 String srcPath, long offset, String dstPath) {
		File dst = new File(dstPath);
		try {
			Cipher cipher = CipherUtil.createCipher(spec, algorithm, key, iv, Cipher.DECRYPT_MODE);
			try (FileInputStream raw = new FileInputStream(srcPath)) {
				long skipped = 0;
				while (skipped < offset) {
					long n = raw.skip(offset - skipped);
					if (n <= 0) {
						return false;
					}
					skipped += n;
				}
				try (InputStream in = new CipherInputStream(raw, cipher);
					 OutputStream out = new FileOutputStream(dst, false)) {
					copy(in, out);
				}
			}
			return true;
		} catch (Exception e) {
			MLog.e(e);
			dst.delete();
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
