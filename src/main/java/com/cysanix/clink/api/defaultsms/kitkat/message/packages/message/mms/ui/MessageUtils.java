/*
 * Keeps shared message helpers: a lazily cached local phone number, a separator-character map
 * built once at class load, and a check whether a string is an alias under MmsConfig limits.
 */
package com.cysanix.clink.api.defaultsms.kitkat.message.packages.message.mms.ui;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cysanix.clink.api.defaultsms.kitkat.message.packages.message.mms.MmsConfig;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MessageUtils {
	public static final int IMAGE_COMPRESSION_QUALITY = 95;
	public static final int MESSAGE_OVERHEAD = 5000;
	public static final int MINIMUM_IMAGE_COMPRESSION_QUALITY = 50;
	public static String localNumber; 
	public static final char[] separatorChars;
    public static HashMap separatorMap = null;
	
	public static String getLocalNumber(Context context) {
		// The number comes from TelephonyManager only while the cache is null, so a null result is
		// asked for again on the next call.
		if (null == localNumber) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			localNumber = tm.getLine1Number();
		}
		return localNumber;
	}
	static {
		new ConcurrentHashMap(20);
		separatorChars = new char[] {'-', '.', ',', '(', ')', ' ', '/', '\\', '*', '#', '+' };
		separatorMap = new HashMap(separatorChars.length);
        for (int idx = 0; idx < separatorChars.length; idx++)
        {
            // Each separator maps to itself as a boxed Character, so the map works as a membership
            // set.
            separatorMap.put(separatorChars[idx], separatorChars[idx]);
        }
	}
	public static boolean isAlias(String string) {
		if (!MmsConfig.isAliasEnabled()) {
            return false;
        } else {
            int len = string == null ? 0 : string.length();
            if (len >= MmsConfig.getAliasMinChars()
					&& len <= MmsConfig.getAliasMaxChars()) {
                // The first character must be a letter and later ones letters, digits or dots, so
                // "ab.1" passes while "1ab" and "a-b" fail.
                char c = string.charAt(0);
                if (!Character.isLetter(c)) {
                    return false;
                }

                for (int i = 1; i < len; i++) {
                    c = string.charAt(i);
                    if (!Character.isLetterOrDigit(c) && c != '.') {
						return false;
					}
                }
            } else {
                return false;
            }
        }
		
		
		return true;
	}
}
