/*
 * Holds the shared constants and lookup tables for the backup and restore components, each keyed
 * by a component id that is the character code of a letter in COMPONENT_ID. The other tables map
 * those ids to the Android permissions they need, to file-name prefixes, and to whether the
 * component is in the crypto set. getIdByFilePath runs the prefix table backwards by substring
 * match. The tables are filled in static initializers, so the first access to a nested class loads
 * COMPONENT_ID before its getId calls run. RESULT_CODE and PROGRESS_TYPE turn numeric codes back
 * into constants through their own sparse arrays.
 */
package com.cysanix.clink.libraries;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UDM {

	/**
	 * Nothing in this file reads either constant, and DATA_OFFSET is a plain int that is not
	 * derived from the length of MARK.
	 */
	public static class HEADER {

		public static final String MARK = "SCDH";
		public static final int DATA_OFFSET = 8;
	}
	
	public static class CRYTO {

		/**
		 * Only five component ids are stored, all mapped to true; SparseBooleanArray keys are
		 * ints, so each Integer id from getId is unboxed on put.
		 */
		public static final SparseBooleanArray cryptoComponents = new SparseBooleanArray();
		
		static {
			cryptoComponents.put(COMPONENT_ID.CONTACTS.getId(), true);
			cryptoComponents.put(COMPONENT_ID.SMS.getId(), true);
			cryptoComponents.put(COMPONENT_ID.MMS.getId(), true);
			cryptoComponents.put(COMPONENT_ID.CALLLOG.getId(), true);
			cryptoComponents.put(COMPONENT_ID.CALENDAR.getId(), true);
		}
		
		/**
		 * SparseBooleanArray.get returns false for a key that was never put, so any component
		 * outside the five, such as PHOTO (80), reports false; a null componentId fails on
		 * unboxing with a NullPointerException.
		 */
		public static boolean isCryto(Integer componentId) {
			return cryptoComponents.get(componentId);
		}
		
	}

	public static class PERMISSON {
		/**
		 * Android 권한 리스트
		 */
		public static final String INFRAWARE_READ = "com.infraware.provider.SNoteProvider.permission.READ";

		public static final String SNOTE_READ = "samsung.android.snoteprovider.permission.READ";

		public static final String SNOTE_WRITE = "samsung.android.snoteprovider.permission.WRITE";

		public static final String PENMEMO_READ = "com.sec.android.widgetapp.q1_penmemo.permission.READ";

		public static final String PENMEMO_WRITE = "com.sec.android.widgetapp.q1_penmemo.permission.WRITE";

		public static final String SMEMO_READ = "com.samsung.android.memo.READ";

		public static final String SMEMO_WRITE = "com.samsung.android.memo.WRITE";
		
		public static final String WRITE_HISTORY_BOOKMARKS = "com.android.browser.permission.WRITE_HISTORY_BOOKMARKS";

		public static final String READ_HISTORY_BOOKMARKS = "com.android.browser.permission.READ_HISTORY_BOOKMARKS";
		
		public static final String READ_LOGS = "com.sec.android.provider.logsprovider.permission.READ_LOGS";
		
		public static final String WRITE_LOGS = "com.sec.android.provider.logsprovider.permission.WRITE_LOGS";
		
		public static final String READ_CALL_LOG = "android.permission.READ_CALL_LOG";

		public static final String WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG";
		
		public static final String WRITE_ALARM = "com.sec.android.app.clockpackage.permission.WRITE_ALARM";
		
		public static final String READ_ALARM = "com.sec.android.app.clockpackage.permission.READ_ALARM";
		
        public static final String WRITE_CLOCK_INFO = "com.lge.clock.permission.WRITE_CLOCK_INFO";
		
		public static final String READ_CLOCK_INFO = "com.lge.clock.permission.READ_CLOCK_INFO";
		
		public static final String READ_SMS = "android.permission.READ_SMS";

		public static final String RECEIVE_SMS = "android.permission.RECEIVE_SMS";
		
		public static final String WRITE_SMS = "android.permission.WRITE_SMS";

		/**
		 * Maps a component id to the permission strings its data needs; components with no entry,
		 * such as PHOTO or MUSIC, have no key at all.
		 */
		public static final Map<Integer, List<String>> permissionsByComponent;
		
		static {
			permissionsByComponent = new HashMap<Integer, List<String>>();
			
			// A fresh ArrayList is made before each put, so no two components share one list, even
			// WALLPAPER and LOCKSCREEN whose contents match; reusing one list would merge entries
			// across components.
			List<String> permissions = new ArrayList<String>();
			permissions.add("android.permission.READ_CONTACTS");
			permissions.add("android.permission.WRITE_CONTACTS");
			permissionsByComponent.put(UDM.COMPONENT_ID.CONTACTS.getId(), permissions);
			
			permissions = new ArrayList<String>();
			permissions.add(UDM.PERMISSON.READ_HISTORY_BOOKMARKS);
			permissions.add(UDM.PERMISSON.WRITE_HISTORY_BOOKMARKS);
			permissionsByComponent.put(UDM.COMPONENT_ID.BOOKMARK.getId(), permissions);
			
			permissions = new ArrayList<String>();
			permissions.add(UDM.PERMISSON.READ_CALL_LOG);
			permissions.add(UDM.PERMISSON.WRITE_CALL_LOG);
			// CALLLOG needs both the platform call-log permissions and the log-provider pair
			// declared above.
			permissions.add(UDM.PERMISSON.READ_LOGS);
			permissions.add(UDM.PERMISSON.WRITE_LOGS);
			permissionsByComponent.put(UDM.COMPONENT_ID.CALLLOG.getId(), permissions);
			
			permissions = new ArrayList<String>();
			permissions.add("android.permission.SET_WALLPAPER");
			permissions.add("android.permission.SET_WALLPAPER_HINTS");
			permissionsByComponent.put(UDM.COMPONENT_ID.WALLPAPER.getId(), permissions);
			
			permissions = new ArrayList<String>();
			permissions.add("android.permission.SET_WALLPAPER");
			permissions.add("android.permission.SET_WALLPAPER_HINTS");
			permissionsByComponent.put(UDM.COMPONENT_ID.LOCKSCREEN.getId(), permissions);
			
			permissions = new ArrayList<String>();
			permissions.add("android.permission.READ_CALENDAR");
			permissions.add("android.permission.WRITE_CALENDAR");
			permissionsByComponent.put(UDM.COMPONENT_ID.CALENDAR.getId(), permissions);
			
			permissions = new ArrayList<String>();
			permissions.add("android.permission.WRITE_SETTINGS");
			permissionsByComponent.put(UDM.COMPONENT_ID.RINGTONES.getId(), permissions);
			
			permissions = new ArrayList<String>();
			permissions.add(UDM.PERMISSON.READ_SMS);
			permissions.add(UDM.PERMISSON.WRITE_SMS);
			permissions.add(UDM.PERMISSON.RECEIVE_SMS);
			permissionsByComponent.put(UDM.COMPONENT_ID.SMS.getId(), permissions);
			
			permissions = new ArrayList<String>();
			permissions.add("android.permission.CHANGE_WIFI_STATE");
			permissions.add("android.permission.WRITE_SETTINGS");
			permissions.add("android.permission.BLUETOOTH");
			permissions.add("android.permission.BLUETOOTH_ADMIN");
			permissions.add("android.permission.SET_TIME_ZONE");
			permissionsByComponent.put(UDM.COMPONENT_ID.SYSTEM_SETTING.getId(), permissions);
			
			permissions = new ArrayList<String>();
			permissions.add(UDM.PERMISSON.READ_ALARM);
			permissions.add(UDM.PERMISSON.WRITE_ALARM);
			permissions.add(UDM.PERMISSON.READ_CLOCK_INFO);
			permissions.add(UDM.PERMISSON.WRITE_CLOCK_INFO);
			permissionsByComponent.put(UDM.COMPONENT_ID.ALARM.getId(), permissions);
			
			permissions = new ArrayList<String>();
			permissions.add(UDM.PERMISSON.INFRAWARE_READ);
			permissions.add(UDM.PERMISSON.SNOTE_READ);
			permissions.add(UDM.PERMISSON.SNOTE_WRITE);
			permissions.add(UDM.PERMISSON.PENMEMO_READ);
			permissions.add(UDM.PERMISSON.PENMEMO_WRITE);
			permissions.add(UDM.PERMISSON.SMEMO_READ);
			permissions.add(UDM.PERMISSON.SMEMO_WRITE);
			permissionsByComponent.put(UDM.COMPONENT_ID.MEMO.getId(), permissions);
		}
		
		/**
		 * Returns the stored list itself, so a caller that adds or removes entries changes it for
		 * every later lookup; ids with no entry, including NPKI, DOCUMENT, VOICE and SHORTCUT,
		 * give null.
		 */
		public static List<String> getPerrmissionsFromId(final Integer id) {
			return permissionsByComponent.get(id);
		}
	}

	public static class FILE_NAMING {
		public static final String PREFIX_CONTACTS = "ClinkAddress";
		public static final String PREFIX_BOOKMARK = "ClinkBookmark"; 
		public static final String PREFIX_APP_LIST = "ClinkAppList";
		public static final String PREFIX_MUSIC = "ClinkMusicList";
		public static final String PREFIX_VIDEO = "ClinkVideoList";
		public static final String PREFIX_PHOTO = "ClinkPhotoList";
		public static final String PREFIX_PHOTOALL = "ClinkPhotoAllList";
		public static final String PREFIX_SMS = "ClinkSMS";
		public static final String PREFIX_IPAGE = "ClinkInternetPage";
		public static final String PREFIX_CALLLOG = "ClinkCallLog";
		public static final String PREFIX_CALENDAR = "ClinkCalendar";
		public static final String PREFIX_SYSTEM_SETTING = "ClinkSettings";
		public static final String PREFIX_ALARM = "ClinkAlarm";
		public static final String PREFIX_RINGTONES = "ClinkRingtones";
		public static final String PREFIX_WALLPAPER = "ClinkWallpaper";
		public static final String PREFIX_LOCKSCREEN = "ClinkLockScreen";
		public static final String PREFIX_MEMO = "ClinkMemo";
		public static final String PREFIX_MMS = "ClinkMMS";

		public static final String EXTENSION_BIN = ".bin";
		public static final String EXTENSION_CLK = ".clk";
		public static final String EXTENSION_CRYPTO = ".crypto";
		
		public static final String PREFIX_MMS_PART = "ClinkMMSPart";
		/**
		 * Maps component ids to the prefixes above; PREFIX_MMS_PART and the EXTENSION constants
		 * are not in it, and NPKI, DOCUMENT, VOICE and SHORTCUT have no prefix.
		 */
		public static final Map<Integer, String> prefixByComponent;

		static {
			prefixByComponent = new HashMap<Integer, String>();
			prefixByComponent.put(UDM.COMPONENT_ID.CONTACTS.getId(), UDM.FILE_NAMING.PREFIX_CONTACTS);
			prefixByComponent.put(UDM.COMPONENT_ID.PHOTO.getId(), UDM.FILE_NAMING.PREFIX_PHOTO);
			prefixByComponent.put(UDM.COMPONENT_ID.PHOTOALL.getId(), UDM.FILE_NAMING.PREFIX_PHOTOALL);
			prefixByComponent.put(UDM.COMPONENT_ID.SMS.getId(), UDM.FILE_NAMING.PREFIX_SMS);
			prefixByComponent.put(UDM.COMPONENT_ID.CALLLOG.getId(), UDM.FILE_NAMING.PREFIX_CALLLOG);
			prefixByComponent.put(UDM.COMPONENT_ID.SYSTEM_SETTING.getId(), UDM.FILE_NAMING.PREFIX_SYSTEM_SETTING);
			prefixByComponent.put(UDM.COMPONENT_ID.BOOKMARK.getId(), UDM.FILE_NAMING.PREFIX_BOOKMARK);
			prefixByComponent.put(UDM.COMPONENT_ID.APP_LIST.getId(), UDM.FILE_NAMING.PREFIX_APP_LIST);
			prefixByComponent.put(UDM.COMPONENT_ID.WALLPAPER.getId(), UDM.FILE_NAMING.PREFIX_WALLPAPER);
			prefixByComponent.put(UDM.COMPONENT_ID.LOCKSCREEN.getId(), UDM.FILE_NAMING.PREFIX_LOCKSCREEN);
			prefixByComponent.put(UDM.COMPONENT_ID.RINGTONES.getId(), UDM.FILE_NAMING.PREFIX_RINGTONES);
			prefixByComponent.put(UDM.COMPONENT_ID.CALENDAR.getId(), UDM.FILE_NAMING.PREFIX_CALENDAR);
			prefixByComponent.put(UDM.COMPONENT_ID.VIDEO.getId(), UDM.FILE_NAMING.PREFIX_VIDEO);
			prefixByComponent.put(UDM.COMPONENT_ID.MUSIC.getId(), UDM.FILE_NAMING.PREFIX_MUSIC);
			prefixByComponent.put(UDM.COMPONENT_ID.IPAGE.getId(), UDM.FILE_NAMING.PREFIX_IPAGE);
			prefixByComponent.put(UDM.COMPONENT_ID.ALARM.getId(), UDM.FILE_NAMING.PREFIX_ALARM);
			prefixByComponent.put(UDM.COMPONENT_ID.MEMO.getId(), UDM.FILE_NAMING.PREFIX_MEMO);
			prefixByComponent.put(UDM.COMPONENT_ID.MMS.getId(), UDM.FILE_NAMING.PREFIX_MMS);
		}

		/**
		 * Returns null for any id not put in prefixByComponent.
		 */
		public static String getPrefixFileNameById(final Integer id) {
			return prefixByComponent.get(id);
		}
		
		/**
		 * Finds the component whose prefix occurs anywhere in the path, not only at the start of
		 * the file name. Example: "/backup/ClinkSMS_1.bin" contains "ClinkSMS" and yields 83, the
		 * code of 'S'. Since HashMap order is unspecified, a path holding two prefixes may match
		 * either; a path with "ClinkMMSPart" matches MMS because it contains "ClinkMMS".
		 */
		public static Integer getIdByFilePath(String filePath) {
			
			if(StringUtil.isNotNull(filePath)) {
				for (Map.Entry<Integer, String> pair : prefixByComponent.entrySet()) {
			        if (filePath.contains(pair.getValue())) {
			            return pair.getKey();
			        }
			    }
			}
			
			// -1 is returned when StringUtil.isNotNull rejects the path or no prefix occurs in it;
			// -1 is not the code of any letter used as an id.
			return -1;
		}
	}

	/**
	 * Each constant's id is the char code of its letter, e.g. CONTACTS is 'A' = 65 and SMS is 'S'
	 * = 83; all 22 letters differ, so each id maps back to exactly one constant.
	 */
	public enum COMPONENT_ID {
		CONTACTS('A'),
		BOOKMARK('B'),
		CALLLOG('C'),
		WALLPAPER('D'),
		LOCKSCREEN('F'),
		NPKI('G'),
		CALENDAR('K'),
		APP_LIST('L'),
		MUSIC('M'),
		PHOTO('P'),
		PHOTOALL('H'),
		RINGTONES('R'),
		SMS('S'),
		SYSTEM_SETTING('T'),
		VIDEO('V'),
		DOCUMENT('W'),
		VOICE('O'),
		IPAGE('I'),
		ALARM('E'),
	    MEMO('N'),
	    MMS('X'),
		SHORTCUT('U');


		public final Integer id;

		/**
		 * Filled in the static block rather than in the constructor, because an enum's static
		 * fields are not yet initialized while its constants are being constructed.
		 */
		public static final SparseArray<COMPONENT_ID> idsById;

		static {
			idsById = new SparseArray<COMPONENT_ID>();
			for (COMPONENT_ID compId : EnumSet.allOf(COMPONENT_ID.class)) {
				idsById.put(compId.getId(), compId);
			}
		}

		private COMPONENT_ID(char c) {
			this.id = (int) c; 
		}

		public Integer getId() {
			return this.id;
		}

		/**
		 * SparseArray.get returns null for an unknown id, so callers must check the result; a null
		 * id fails on unboxing.
		 */
		public static COMPONENT_ID getEnumById(Integer id) {
			return idsById.get(id);
		}

		/**
		 * Only the first character counts: "SMS" and "S" both give 83 and so SMS; an empty string
		 * throws StringIndexOutOfBoundsException and a null one NullPointerException.
		 */
		public static COMPONENT_ID getEnumByType(String type) {
			return getEnumById((int) type.charAt(0));
		}

		/**
		 * Inverse of getEnumByType: 65 becomes "A". Character.toChars throws
		 * IllegalArgumentException for a value that is not a valid code point.
		 */
		public final static String getType(Integer componentId) {
			return String.valueOf(Character.toChars(componentId));
		}
		
		public final static String getType(COMPONENT_ID componentId) {
			return String.valueOf(Character.toChars(componentId.getId()));
		}
	}

	/**
	 * Numeric status codes; apart from SUCCESS at 0, all lie between 100000 and 199999, with
	 * RESULT_CODE_MAX as the largest.
	 */
	public enum RESULT_CODE {

		SUCCESS(0),
		ERROR_SYSTEM(100000),
		ERROR_NOT_SUPPORTED(100100),
		ERROR_NO_FILE(100200),
		ERROR_WRITE_DATA_FAILED(100210),
		ERROR_READ_DATA_FAILED(100220),
		ERROR_INVALID_DATA(100300),
		ERROR_SDCARD_UNMOUNT(100400),
		ERROR_NO_DATA(100500),
		ERROR_NOT_DEFAULT_SMS_APP(100600),
		ERROR_SECURITY_EXCEPTION(100700),
		ERROR_USER_STOP(100800),
		ERROR_PERMISSION_DENIED(100900),
		ERROR_FREE_SPACE(101000),
		ERROR_DATABASE_CLOSED(101100),
		ERROR_BACKUP_ETC(101200),
		ERROR_RESTORE_ETC(101300),
		ERROR_DB_INSERT(101400),
		RESULT_CODE_MAX(199999);


		public final Integer code;

		/**
		 * Built in the static block so getEnumById can turn a number back into its constant, e.g.
		 * 100200 gives ERROR_NO_FILE; any code not listed gives null.
		 */
		public static final SparseArray<RESULT_CODE> codesById;

		static {
			codesById = new SparseArray<RESULT_CODE>();
			for (RESULT_CODE codeName : EnumSet.allOf(RESULT_CODE.class)) {
				codesById.put(codeName.getId(), codeName);
			}
		}

		private RESULT_CODE(Integer id) {
			this.code = id;
		}

		public Integer getId() {
			return this.code;
		}

		public static RESULT_CODE getEnumById(Integer id) {
			return codesById.get(id);
		}
	}
	
	/**
	 * Progress kinds with codes 0, 10 and 20, looked up the same way as RESULT_CODE; an unlisted
	 * code such as 5 gives null from getEnumById.
	 */
	public enum PROGRESS_TYPE {
		NONE(0),
		BACKUP(10),
		RESTORE(20);
		
		public final Integer code;
		public static final SparseArray<PROGRESS_TYPE> typesById;
		
		static {
			typesById = new SparseArray<PROGRESS_TYPE>();
			for (PROGRESS_TYPE type : EnumSet.allOf(PROGRESS_TYPE.class)) {
				typesById.put(type.getId(), type);
			}
		}
		
		private PROGRESS_TYPE(Integer id) {
			this.code = id;
		}

		public Integer getId() {
			return this.code;
		}

		public static PROGRESS_TYPE getEnumById(Integer id) {
			return typesById.get(id);
		}
	}

	/**
	 * Plain enum with no numeric codes; nothing in this file refers to it.
	 */
	public enum DEVICE_ACCESS_TYPE { MOBILE, PC }
}
