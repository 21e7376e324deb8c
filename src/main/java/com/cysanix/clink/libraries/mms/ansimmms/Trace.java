/*
 * Joins the given text parts into one string and writes it to the Android log at debug or error
 * level; Debug passes exceptions to MLog.e.
 */
package com.cysanix.clink.libraries.mms.ansimmms;

import android.util.Log;

import com.cysanix.clink.libraries.utils.MLog;

public class Trace {
	
	public static void d(String tag ,String... text) {
		
		String aString = "";
		for (String part : text) {
			aString += part;
		}
		
		Log.d(tag, aString);
	}
	
	public static void e(String tag ,String... text) {
		
		String aString = "";
		for(String part : text){
			aString += part;
		}
		
		Log.e(tag, aString);
	}
	
	public static void Debug(Exception e){
		MLog.e(e);
	}	
}
