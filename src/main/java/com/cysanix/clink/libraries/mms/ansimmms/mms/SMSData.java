/*
 * Holds SMS provider base URIs and message-type code arrays. The type and convert arrays repeat
 * MMSData's values exactly, and each TYPE_ array matches its TYPE_CONVERT_ array in length, so
 * codes pair by position.
 */
package com.cysanix.clink.libraries.mms.ansimmms.mms;

/**
 * SMS메시지에 대한 자료를 관리함
 */
public class SMSData {

    public static final String  MODULE = "SMS";
    
    /**
     * Four base URIs, each ending in a slash; unlike MMSData, an LGMMS5 provider URI is defined
     * here.
     */
    public static final String  SSMMS5 =      "content://sec.message.sms/";
    public static final String  SSMMS4 =      "content://com.sec.mms.provider/message/";
    public static final String  OMAMMS =      "content://sms/";
    public static final String  LGMMS5 = 			"content://com.btb.ums.provider.MessageProvider/sms/";
    
    
    /**
     * SMS uses version "0", against "1" for MMS.
     */
    public static final String[]    HEADER_VERSION = new String[] {
        "0",
    };
    
    public static final String[]    TYPE_OMA = new String[] {
        		"1", "2", "3", "4",
    };
    
    public static final String[]    TYPE_SSMMS4 = new String[] {
    	"0", "1", "2", "3", "4", "7", "10", "11",
    };
    
    public static final String[]    TYPE_SSMMS5 = new String[] {
    	"2", "3", "4", "5", "7", "8", "9",
    };
    
    public static final String[]    TYPE_LGMMS5 = new String[] {
    	"2", "3", "4", "5", "7", "8", "9",
    };
    
    
    public static final String[]    TYPE_CONVERT_OMA = new String[] {
        		"1", "2", "3", "3",
    };
    
    /**
     * Position by position, TYPE_SSMMS4's "4" and "10" pair with "0", and "7" pairs with "2".
     */
    public static final String[]    TYPE_CONVERT_SSMMS4 = new String[] {
    	"0", "1", "2", "1", "0", "2", "0", "1",
    };

    public static final String[]    TYPE_CONVERT_SSMMS5 = new String[] {
    	"2", "3", "4", "2", "2", "3", "3",
    };

    public static final String[]    TYPE_CONVERT_LGMMS5 = new String[] {
    	"2", "3", "4", "2", "2", "3", "3",
    };
    
    public static final String[]    SAME_DELETE_SHWM250S = new String[] {
        "SHW-M250S",
    	"SHW-M340S",
    };
    
    
   

}
