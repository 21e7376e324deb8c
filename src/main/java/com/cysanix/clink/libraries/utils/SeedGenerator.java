/*
 * Builds cipher setting strings from the SeedTables arrays, using one type value as the index into
 * each of them.
 */
package com.cysanix.clink.libraries.utils;

import security.seed.cipher.config.tables.SeedTables;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SeedGenerator {

	public static String getAlgorithm(String prefixCh, int type) {
		// The suffix array is read one place ahead of the name array, so type 0 takes its suffix
		// from index 1.
		return prefixCh + "/" + SeedTables.algorithmNames[type] + "/" + SeedTables.algorithmSuffixes[1 + type];
	}

	public static String getHash(String source) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source.getBytes(), 0, source.length());

			// The digest is read as a positive BigInteger and printed in hex, so leading zero
			// digits are dropped and the text can be shorter than 32 characters.
			return (new BigInteger(1, md.digest())).toString(16);
		} catch (NoSuchAlgorithmException e) {
			MLog.e(e);
			return null;
		}
	}

	public static String getIv(int type) {
		byte[] key = new byte[SeedTables.ivTables[type].length];
		int i = 0;
		// Only bits 8 to 15 of each table entry become a byte here. getKey does the same with bits
		// 16 to 23, and both then hash the resulting text.
		for (int f : SeedTables.ivTables[type]) {
			key[i++] = (byte) ((f >> 8) & 0xff);
		}

		return getHash(new String(key));
	}

	public static String getKey(int type) {
		byte[] key = new byte[SeedTables.keyTables[type].length];
		int i = 0;
		for (int f : SeedTables.keyTables[type]) {
			key[i++] = (byte) ((f >> 16) & 0xff);
		}

		return getHash(new String(key));
	}

	public static String getSpec(int type) {
		return SeedTables.specs[type];
	}

}
