package com.cysanix.clink.libraries.mms.ansimmms.mms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.cysanix.clink.libraries.utils.MLog;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThreadID {
	public static final Uri THREAD_ID_URI = Uri.parse("content://mms-sms/threadID");
    public static final String[] PROJECTION = new String[] {
    	"_id"
    };
	public static final int COMMON_THREAD    = 0;
	public static final int BROADCAST_THREAD = 1;

	/**
	 * Group 1 is the display name, quoted or bare, and group 2 is the text inside the angle
	 * brackets. matches() must cover the whole string, with only whitespace around it.
	 */
	public static final Pattern NAME_ADDR_EMAIL_PATTERN =
        Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
	public static final Pattern NAME_ADDR_NUMBER_PATTERN =
        Pattern.compile("(\\s*)([0-9]{2,3}-[0-9]{3,4}-[0-9]{4})\\s*");
	
    /**
     * Extract the address from an email address.
     * @param address e.g. "Name <user@example.com>"
     * @return the address inside the angle brackets, or the input string if it does not match
     */
    public static String extractAddrSpec(String address) {
        Matcher match = NAME_ADDR_EMAIL_PATTERN.matcher(address);
        if (match.matches()) {
            return match.group(2);
        }
        return address;
    }
    
    /**
     * Extract the number from a phone address.
     * @param address the input address
     * @return the matched number, or the input string if it does not match
     */
    public static String extractPhoneAddrSpec(String address) {
        Matcher match = NAME_ADDR_NUMBER_PATTERN.matcher(address);
        if (match.matches()) {
            return match.group(2);
        }
        return address;
    }

	public static long getOrCreateThreadId(
            Context context, String recipient) {
        // The single recipient is wrapped in a set so both overloads build the same query.
        Set<String> recipients = new HashSet<String>();
        recipients.add(recipient);
        return getOrCreateThreadId(context, recipients);
    }
	
	/**
	 * Returns true if the address is an email address
	 *
	 * @param address the input address to be tested
	 * @return true if address is an email address
	 */
	public static boolean isEmailAddress(String address) {
	    if (TextUtils.isEmpty(address)) {
	        return false;
	    }
	
	    // Strip a "Name <...>" wrapper first, so a wrapped email address still counts as an email.
	    String s = extractAddrSpec(address);
	    Matcher match = Patterns.EMAIL_ADDRESS.matcher(s);
	    return match.matches();
	}
	
	/**
	 * Returns true if the number is a Phone number
	 *
	 * @param number the input number to be tested
	 * @return true if number is a Phone number
	 */
	public static boolean isPhoneNumber(String number) {
	    if (TextUtils.isEmpty(number)) {
	        return false;
	    }
	
	    // matches() needs the whole string to look like a phone number, so a number embedded in
	    // other text fails.
	    Matcher match = Patterns.PHONE.matcher(number);
	    return match.matches();
	}
	
	public static long getOrCreateThreadId(
            Context context, Set<String> recipients) {
            Uri.Builder uriBuilder = THREAD_ID_URI.buildUpon();
   
            for (String recipient : recipients) {
                if (isEmailAddress(recipient)) {
                    recipient = extractAddrSpec(recipient);
                }
   
                // Each recipient adds another repeated parameter, e.g.
                // threadID?recipient=a&recipient=b.
                uriBuilder.appendQueryParameter("recipient", recipient);
            }
   
            Uri uri = uriBuilder.build();
            Cursor cursor = context.getContentResolver().query(
            uri, PROJECTION, null, null, null);
           
            // A null cursor and an empty result both fall through to the exception. The cursor is
            // closed in finally before that.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getLong(0);
                    } else {
                        MLog.d("",
                                "getOrCreateThreadId returned no rows!");
                    }
                } finally {
                    cursor.close();
                }
            }
   
            MLog.d("",
                    "getOrCreateThreadId failed with uri "
                            + uri.toString());
            // Failure never returns a sentinel id, only this unchecked exception.
            throw new IllegalArgumentException(
                    "Unable to find or allocate a thread ID.");
    }
}
