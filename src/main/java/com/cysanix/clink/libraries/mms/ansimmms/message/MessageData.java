/*
 * Holds process-wide message backup settings as public static, non-final fields that any class may
 * read or reassign, and nothing here synchronises that access. Fields come in main and backup
 * pairs, such as mmsMainUri with mmsBackupUri and mmsMainItem with mmsBackupItem, plus device
 * column-header arrays.
 */
package com.cysanix.clink.libraries.mms.ansimmms.message;

import android.net.Uri;

public class MessageData {

	//백업에서 기본으로 사용되는 값
    public static String                mmsAddrUriString;
    /**
     * Every field starts as null, whether it is assigned null explicitly or left at the String
     * default, so readers must check for null until some other code fills it.
     */
    public static Uri                   mmsMainUri = null;
    public static String                mmsMainUriString;
    public static String                smsMainUriString;
    public static Uri                   smsMainUri = null;
    //메세지 메인
    public static String[]              mmsMainItem = null;
    public static String[]              mmsMainSubItem = null;
    public static String[]              mmsMainPartItem = null;
    public static String[]              mmsMainAddrItem = null;
    public static String[]              smsMainItem = null;
    
    public static Uri                   mmsBackupUri = null;
    public static String                mmsBackupUriString;
    public static String                smsBackupUriString;
    public static Uri                   smsBackupUri = null;

    public static String[]              mmsBackupItem = null;
    public static String[]              mmsBackupSubItem = null;
    public static String[]              mmsBackupPartItem = null;
    public static String[]              mmsBackupAddrItem = null;
    public static String[]              smsBackupItem = null;
    
    /**
     * Manufacturer and model strings for each side; smsBackupModel is kept apart from backupModel,
     * and neither is derived from the other here.
     */
    public static String                mainManfacture;
    public static String                backupManfacture;
    public static String                smsBackupModel;
    public static String                backupModel;

    //디바이스 아이템들...
    public static String[]              mmsItemHeader = null;
    public static String[]              mmsItemPartHeader = null;
    public static String[]              mmsItemAddrHeader = null;
    
    public static String                mmsPartUriString;    // 장비별 part URI String..
    
    public static String[]              smsItemHeader = null;
}
