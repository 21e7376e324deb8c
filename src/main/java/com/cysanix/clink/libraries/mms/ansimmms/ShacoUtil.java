/*
 * Holds shared settings and helpers for a message backup library in static fields. Setters store
 * the handle, paths, backup file name, counts and a cancel flag, and later calls read them back.
 * So setHandle must run before the handle-checked methods, and setBackupFileName before the
 * backup-file readers. Lookup helpers scan string tables row by row for a matching cell, and
 * cursor helpers replace null values with fixed strings. Backup-file readers parse a JSON block
 * whose position comes from a long stored in the file's first eight bytes.
 */
package com.cysanix.clink.libraries.mms.ansimmms;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShacoUtil {

	public static int smsCount = 0;
	public static int mmsCount = 0;
	public static boolean existMyCalendarOrNot = false;
	
	/**
	 * When true, the model, manufacturer and OS version are read line by line from Info.txt under
	 * BR_PATH instead of from the backup file's JSON.
	 */
	public static boolean debugFlag = false;
	
	/**
	 * Set through setCancel and read through isCancelled; no method in this class resets it on its
	 * own.
	 */
	public static boolean cancelled = false;
	
	public static boolean isSupportNative = false;
	public static boolean isSuppportAllDevice = false;

	/**
	 * Path of the backup file that getPDEFVersion, the FromBackupFile readers and
	 * getBackupFileModuleCount open.
	 */
	public static String backupFileName = null;
	public static String BR_PATH = null;
	
	/**
	 * Starts at 0; shacoGetExtSdCardPath and shacoGetKey return null unless the handle passed in
	 * equals this value.
	 */
	public static int mMainHandle = 0;		
	
	public static String EXTERNAL_PATH = null;
	public static String EXTERNAL_PATH_EX = null;
	public static boolean mUseLogCatcher = false;
	
	public static void setHandle(int mMainHandle) {
		ShacoUtil.mMainHandle = mMainHandle;
	}
	
	public static void setBackupPath(String backupPath) {
		ShacoUtil.BR_PATH = backupPath;
	}
	
	public static void setExtSdPathEx(String extSdPathEx) {
		MLog.d("ShacoUtil","setExtSdPathEx() : "+extSdPathEx);
		ShacoUtil.EXTERNAL_PATH_EX = extSdPathEx;
	}
	
	public static void setBackupFileName(String backupFileName) {
		ShacoUtil.backupFileName = backupFileName;
	}
		
	/**
	 * Scans /proc/mounts line by line and returns the mount path of the first line that passes the
	 * filesystem and name tests below, or null if none passes or the file can't be read.
	 */
	@SuppressLint("DefaultLocale")
	public static String shacoGetExtSdCardPath(int handle) {
		if (mMainHandle != handle)
			return null;
		String path = null;
		try {
			FileReader fr = new FileReader("/proc/mounts");
			BufferedReader in = new BufferedReader(fr);
			String s = "";
			while ((s = in.readLine()) != null) {
				// Splitting on single spaces leaves empty tokens where spaces repeat, and the
				// loops below skip them; token 0, the device, is never read.
				String tmp[] = s.split(" ");
				if (tmp != null) {
					if (tmp.length >= 3) {
						int i = 1;
						while (true) {
							if (!(tmp[i].equals(""))) {
								break;
							}
							i++;
						}
						String mount_path = tmp[i++];
						
						while (true) {
							if (!(tmp[i].equals(""))) {
								break;
							}
							i++;
						}
						String fs_type = tmp[i].toLowerCase();
						// Before KitKat only FAT-type filesystems qualify; from KitKat on, fuse
						// and sdcardfs mounts qualify too.
						if ((fs_type.indexOf("vfat") >= 0)
								|| (fs_type.indexOf("exfat") >= 0)
								|| ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) && (fs_type.indexOf("fuse") >= 0))
								|| ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) && (fs_type.indexOf("sdcardfs") >= 0))) {
							
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
								if (mount_path.toLowerCase().indexOf("sdcard1") >= 0) {
									path = mount_path;
									break;
								} else if (mount_path.toLowerCase().indexOf("ext") >= 0
										&& mount_path.toLowerCase().indexOf("sd") >= 0) {
									path = mount_path;
									break;
								}
							} else {
								// After KITKAT
								if ((mount_path.toLowerCase().indexOf("media_rw") < 0)
										&& ((fs_type.indexOf("fuse") >= 0) || (fs_type.indexOf("sdcardfs") >= 0))) {
									if (mount_path.toLowerCase().indexOf("external_sd") >= 0) {
										path = mount_path;
										break;
									}
								}

								if (fs_type.indexOf("sdcardfs") >= 0) {
									if (mount_path.toLowerCase().indexOf("extsdcard") >= 0) {
										path = mount_path;
										break;
									}
								}

								if (mount_path.toLowerCase().indexOf("storage/sdcard1") >= 0) {
									path = mount_path;
									break;
								}
							}
						}
					}
				}
			}
			in.close();
			fr.close();
		} catch (FileNotFoundException e) {
			MLog.e(e);
		} catch (IOException e) {
			MLog.e(e);
		}
		return path;
	}
	
	public static void setExtSdBackupPath(String extSdBackupPath) {
		MLog.d("ShacoUtil","setExtSdBackupPath() : "+extSdBackupPath);
		ShacoUtil.EXTERNAL_PATH = extSdBackupPath;
	}
		
	public static void setCancel(boolean isCancel) {
		cancelled = isCancel;			
	}
	
	public static boolean isCancelled() {
		return cancelled;
	}
		
	/**
	 * Returns a fixed key string, or null when handle differs from the one stored by setHandle.
	 */
	public static String shacoGetKey(int handle) {
		String key = null;
		
		if (mMainHandle != handle)
			return null;
		
		key = "PLACEHOLDER_KEY";
		
		return key;
	}

	/**
	 * Returns column jndex of the first row whose column index equals MIMETYPE, parsed as a Uri; a
	 * null MIMETYPE or no matching row gives null.
	 */
	public static Uri getURI(String MIMETYPE, int index, int jndex, String MimeMap[][]) {
		if (MIMETYPE == null) {
			return null;
		}
		for (int i = 0; i < MimeMap.length; i++) {
			if (MIMETYPE.equals(MimeMap[i][index])) {
				return Uri.parse(MimeMap[i][jndex]);
			}
		}
		return null;
	}
	
	/**
	 * Same row lookup as getURI, but returns the cell text without parsing it.
	 */
	public static String getURIString(String MIMETYPE, int index, int jndex, String MimeMap[][]) {
		if (MIMETYPE == null) {
			return null;
		}
		for (int i = 0; i < MimeMap.length; i++) {
			if (MIMETYPE.equals(MimeMap[i][index])) {
				return MimeMap[i][jndex];
			}
		}
		return null;
	}

	public static String getString(String MIMETYPE, int index, int jndex, String MimeMap[][]) {
		if (MIMETYPE == null) {
			return null;
		}
		for (int i = 0; i < MimeMap.length; i++) {
			if (MIMETYPE.equals(MimeMap[i][index])) {
				return MimeMap[i][jndex];
			}
		}
		return null;
	}

	/**
	 * A row must match on two columns at once, MIMETYPE in mimeIndex and columnName in index,
	 * before its jndex cell is returned.
	 */
	public static String getString(String MIMETYPE, int mimeIndex, String columnName, int index, int jndex,
			String MimeMap[][]) {
		if (MIMETYPE == null) {
			return null;
		}
		for (int i = 0; i < MimeMap.length; i++) {
			if (MIMETYPE.equals(MimeMap[i][mimeIndex]) && columnName.equals(MimeMap[i][index])) {
				return MimeMap[i][jndex];
			}
		}
		return null;
	}

	/**
	 * Finds the row whose searchField equals oneFieldName and the row whose searchField equals
	 * secondFieldName. Then it finds which column of the second row holds returnField and returns
	 * the first row's cell in that column. Example: with rows {"a","x","n"} and {"b","y","name"},
	 * searchField 0, "a", "b" and "name" select column 2 and give "n".
	 */
	public static String getSyncData(String oneFieldName, String secondFieldName, int searchField, String returnField,
			String MimeMap[][]) {
		int searchNumber = -1;
		for (int i = 0; i < MimeMap.length; i++) {
			if (oneFieldName.equals(MimeMap[i][searchField])) {
				searchNumber = i;
				break;
			}
		}
		if (searchNumber < 0) {
			return null;
		}
		for (int i = 0; i < MimeMap.length; i++) {
			if (secondFieldName.equals(MimeMap[i][searchField])) {
				for (int j = 0; j < MimeMap[i].length; j++) {
					if (returnField.equals(MimeMap[i][j])) {
						return MimeMap[searchNumber][j];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same as the String version, except the second row is matched by parsing its searchField cell
	 * as a Uri and comparing with Uri.equals.
	 */
	public static String getSyncData(String oneFieldName, Uri secondFieldName, int searchField, String returnField,
			String MimeMap[][]) {
		int searchNumber = -1;
		for (int i = 0; i < MimeMap.length; i++) {
			if (oneFieldName.equals(MimeMap[i][searchField])) {
				searchNumber = i;
				break;
			}
		}
		if (searchNumber < 0) {
			return null;
		}
		for (int i = 0; i < MimeMap.length; i++) {
			if (secondFieldName.equals(Uri.parse(MimeMap[i][searchField]))) {
				for (int j = 0; j < MimeMap[i].length; j++) {
					if (returnField.equals(MimeMap[i][j])) {
						return MimeMap[searchNumber][j];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Both rows are matched by Uri comparison here.
	 */
	public static String getSyncData(Uri oneFieldName, Uri secondFieldName, int searchField, String returnField,
			String MimeMap[][]) {
		int searchNumber = -1;
		for (int i = 0; i < MimeMap.length; i++) {
			if (oneFieldName.equals(Uri.parse(MimeMap[i][searchField]))) {
				searchNumber = i;
				break;
			}
		}
		if (searchNumber < 0) {
			return null;
		}
		for (int i = 0; i < MimeMap.length; i++) {
			if (secondFieldName.equals(Uri.parse(MimeMap[i][searchField]))) {
				for (int j = 0; j < MimeMap[i].length; j++) {
					if (returnField.equals(MimeMap[i][j])) {
						return MimeMap[searchNumber][j];
					}
				}
			}
		}
		return null;
	}

	/**
	 * A null column value comes back as the literal text "null", so callers always get a non-null
	 * string.
	 */
	public static String getColumnIndexToString(Cursor cursor, String dec) {
		String temp = cursor.getString(cursor.getColumnIndex(dec));
		if (temp != null) {
			return temp;
		} else {
			return "null";
		}
	}

	/**
	 * A null column value comes back as "0" instead.
	 */
	public static String getColumnIndexToNumber(Cursor cursor, String dec) {
		String temp = cursor.getString(cursor.getColumnIndex(dec));
		if (temp != null) {
			return temp;
		} else {
			return "0";
		}
	}

	public static String getColumnNameToString(Cursor cursor, int i) {
		String temp = cursor.getColumnName(i);
		if (temp != null) {
			return temp;
		} else {
			return "null";
		}
	}

	public static String getColumnNameToNumber(Cursor cursor, int i) {
		String temp = cursor.getColumnName(i);
		if (temp != null) {
			return temp;
		} else {
			return "0";
		}
	}

	/**
	 * Finds MappedField's position k in Fieldlist, then returns cell k of the first Data row whose
	 * SearchField column equals SearchValue. A null SearchValue, a negative SearchField, an
	 * unknown field or no matching row all give null.
	 */
	public static String getColumnName(String Fieldlist[], String MappedField, String SearchValue, int SearchField,
			String Data[][]) {
		if (SearchValue == null || SearchField < 0) {
			return null;
		}
		int k = -1;
		for (int i = 0; i < Fieldlist.length; i++) {
			if (Fieldlist[i].equals(MappedField)) {
				k = i;
				break;
			}
		}
		if (k == -1) {
			return null;
		}
		for (int i = 0; i < Data.length; i++) {
			if (SearchValue.equals(Data[i][SearchField])) {
				return Data[i][k];
			}
		}
		return null;
	}

	/**
	 * Picks the mappingTable row for tableName and returns its cell at the position of
	 * valueFieldName in the first header row.
	 */
	public static String getFieldNameFromHeaderName(String[][] headerList, String tableName, String valueFieldName,
			int mappingField, String[][] mappingTable) {
		String mapList[] = getItemData(tableName, mappingField, mappingTable);
		return ShacoUtil.getColumnName(headerList[0], valueFieldName, mapList);
	}

	/**
	 * Returns the matching row array itself, not a copy, so writes to it change mappingTable.
	 */
	public static String[] getItemData(String fileName, int mappingField, String[][] mappingTable) {
		if (fileName == null) {
			return null;
		}
		for (int i = 0; i < mappingTable.length; i++) {
			if (fileName.equals(mappingTable[i][mappingField])) {
				return mappingTable[i];
			}
		}
		return null;
	}

	/**
	 * The position of MappedField in Fieldlist is used as an index into myItemData, so myItemData
	 * must be at least that long.
	 */
	public static String getColumnName(String Fieldlist[], String MappedField, String myItemData[]) {
		int iField = -1;
		for (int i = 0; i < Fieldlist.length; i++) {
			if (Fieldlist[i].equals(MappedField)) {
				iField = i;
				break;
			}
		}
		if (iField == -1) {
			return null;
		}

		return myItemData[iField];
	}

	public static int getDataIndex(String Fieldlist[], String MappedField) {
		int iField = -1;
		for (int i = 0; i < Fieldlist.length; i++) {
			if (Fieldlist[i].equals(MappedField)) {
				iField = i;
				break;
			}
		}
		if (iField == -1) {
			return -1;
		}
		return iField;
	}

	public static int getHeaderIndex(String headerList[], String headerName) {
		for (int i = 0; i < headerList.length; i++) {
			if (headerList[i].equals(headerName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Copies the first i entries into a new array of length i; an i larger than Data.length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String[] getDataTrim(String[] Data, int i) {
		String[] dataTrim = new String[i];

		for (int j = 0; j < i; j++) {
			dataTrim[j] = Data[j];
		}

		return dataTrim;
	}

	/**
	 * Requests a sync of uri through ContentResolver.startSync, with one boolean extra set to
	 * true.
	 */
	public static void crFlush(ContentResolver contentResolver, Uri uri) {
		Bundle options = new Bundle();
		options.putBoolean("vnd.android.cursor.item", true);
		contentResolver.startSync(uri, options);
	}

	/**
	 * Returns -1 for handle 0 and 0 for any other handle, and leaves mMainHandle unchanged.
	 */
	public static int shacoDestroy(int handle) {
		if (handle == 0)
			return -1;

		
		return 0;
	}

	/**
	 * Tries each candidate URI in order with a full query and returns the first one whose query
	 * yields a cursor, closing that cursor at once. Any of the caught exceptions moves on to the
	 * next candidate, and null means none answered. For the listed mms URI the sms URI is queried
	 * instead, but the mms string is what gets returned.
	 */
	public static String getMainUriString(ContentResolver cr, String[] uriSet) {
		Cursor cursor = null;
		for (int i = 0; i < uriSet.length; i++) {
			try {
				if (uriSet[i].equals("content://sec.message.mms/")) {
					cursor = cr.query(Uri.parse("content://sec.message.sms/"), null, null, null, null);
				} else {
					cursor = cr.query(Uri.parse(uriSet[i]), null, null, null, null);
				}
				if (cursor != null) {
					closeCursor(cursor);
					return uriSet[i];
				}
			} catch (SQLiteException e) {
				MLog.e(e);
				closeCursor(cursor);
			} catch (UnsupportedOperationException e) {
				MLog.e(e);
				closeCursor(cursor);
			} catch (IllegalStateException e) {
				MLog.e(e);
				closeCursor(cursor);
			} catch (IllegalArgumentException e) {
				MLog.e(e);
				closeCursor(cursor);
			} catch (NullPointerException e) {
				MLog.e(e);
				closeCursor(cursor);
			} catch (SecurityException e) {
				MLog.e(e);
				closeCursor(cursor);
			}
		}
		return null;
	}

	/**
	 * StringTokenizer drops empty fields, so "a,,b" gives two entries, not three.
	 */
	public static String[] getHeaderData(String headerLine) {
		StringTokenizer st = new StringTokenizer(headerLine, ",");
		String[] value = new String[st.countTokens()];
		int iTokenCnt = 0;

		while (st.hasMoreTokens()) {
			value[iTokenCnt] = st.nextToken();
			iTokenCnt++;
		}
		return value;
	}

	/**
	 * Parses each line as JSON; the first line whose entry named model holds model itself as its
	 * value supplies the value stored under key.
	 */
	public static String getStringByModel(String[] infoLines, String model, String key) {
		String stringData = null;
		for (int i = 0; i < infoLines.length; i++) {
			JsonToData modelData = new JsonToData(infoLines[i]);
			String modelDataString = modelData.getString(model, "null");
			if (modelDataString.equals(model)) {
				stringData = modelData.getString(key, null);
				return stringData;
			}
		}
		return null;
	}

	/**
	 * Appends the slash to BR_PATH itself, so the stored field changes on the first call.
	 */
	public static String getBackupPath() {
		if (BR_PATH != null && !BR_PATH.endsWith("/")) {
			BR_PATH = BR_PATH + "/";
		}
		return BR_PATH;
	}

	/**
	 * Unlike getBackupPath, leaves EXTERNAL_PATH as stored and returns a copy ending in a slash.
	 */
	public static String getExtSdBackupPath() {
		String mResult = null;
		
		if (EXTERNAL_PATH != null) {
			if (EXTERNAL_PATH.endsWith("/")) {
				mResult = EXTERNAL_PATH;
			} else {
				mResult = EXTERNAL_PATH + "/";
			}
		}	
		
		return mResult;
	}
	
	public static String getExtSdPathEx() {
		return EXTERNAL_PATH_EX;
	}
	
	public static String getBackupFileName() {
		return backupFileName;
	}

	public static void setSmsCount(int count) {
		smsCount = count;
	}

	public static int getSmsCount() {
		return smsCount;
	}

	public static void setMmsCount(int count) {
		mmsCount = count;
	}

	public static int getMmsCount() {
		return mmsCount;
	}

	public static void setContext(Context context) {
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes files and subfolders depth-first before the folder itself. Any exception, including
	 * the one from iterating a null listFiles result for a missing path, ends the call silently.
	 */
	public static void deleteFolder(String folderPath) {
		try {
			File folder = new File(folderPath);
			for (File child : folder.listFiles()) {
				if (child.isDirectory()) {
					deleteFolder(child.getAbsolutePath());
				} else {
					child.delete();
				}
			}
			folder.delete();
		} catch (Exception e) {
			// deletion failures are ignored
		}
	}

	/**
	 * getBytes uses the platform default charset; NO_WRAP keeps line breaks out of the output.
	 */
	public static String Base64Encoding(String aesToken) {
		return (Base64.encodeToString(aesToken.getBytes(), Base64.NO_WRAP));
	}

	public static String Base64Decoding(String aesToken) {
		return (new String(Base64.decode(aesToken.getBytes(), Base64.NO_WRAP)));
	}

	/**
	 * Same match rule as getStringByModel, but returns the whole matching line.
	 */
	public static String getModelData(String[] modelInfo, String strModel) {
		for (int i = 0; i < modelInfo.length; i++) {
			JsonToData jsonData = new JsonToData(modelInfo[i]);
			if (jsonData.getString(strModel, "null").equals(strModel)) {
				return modelInfo[i];
			}
		}
		return null;
	}

	public static String getStringFromJSon(String my_itemData, String headerData) {
		String fieldData = null;
		JsonToData jsonData = new JsonToData(my_itemData);
		fieldData = jsonData.getString(headerData, null);
		return fieldData;
	}

	public static String getApiVersion() {
		return "2.1.4";
	}

	/**
	 * Returns the fPdefVersion entry from the JSON in the backup file.
	 */
	public static String getPDEFVersion() {
		String strVer = null;
		String fNamePdef = "fPdefVersion";
		strVer = getBackupFileString(getBackupFileName(), fNamePdef);
		return strVer;
	}

	/**
	 * Returns the string stored under item in the JSON block of the file at backupPath. Any read
	 * or parse failure gives null.
	 */
	public static String getBackupFileString(String backupPath, String item) {
		String returnString = null;
		long totalLength = 0;
		long jsonLength = 0;
		try {
			File file = new File(backupPath);
			totalLength = file.length();
			FileInputStream fin = new FileInputStream(backupPath);
			DataInputStream dinstream = new DataInputStream(fin);
			FileInputStream fin_loop = new FileInputStream(backupPath);
			DataInputStream dinstream_loop = new DataInputStream(fin_loop);
			try {
				// The leading long is the offset where the JSON starts, so the JSON length is the
				// file length minus it. Example: for a 1000-byte file starting with 600, the JSON
				// length is 400.
				jsonLength = dinstream.readLong();
				jsonLength = totalLength - jsonLength;
				fin.close();
				dinstream.close();
				if (jsonLength < 0 || jsonLength > totalLength || jsonLength >= Integer.MAX_VALUE) {
					dinstream_loop.close();
					fin_loop.close();
					return null;
				}
				// totalLength - jsonLength equals the leading offset, 600 in the example, and the
				// buffer gets 401 bytes.
				dinstream_loop.skip(totalLength - jsonLength);
				byte[] dataBuffer = new byte[(int) jsonLength + 1];
				int readByte = 0;
				String jsonString = "";
				// Reads until the stream ends, rebuilding jsonString from the whole buffer after
				// each read.
				while (true) {
					readByte = dinstream_loop.read(dataBuffer);
					jsonString = new String(dataBuffer, 0, dataBuffer.length);
					if (readByte == -1)
						break;

				}
				try {
					JSONObject infoJSon = new JSONObject(jsonString);
					returnString = infoJSon.getString(item);
				} catch (JSONException e) {
					MLog.e(e);
					returnString = null;
				}
				dinstream_loop.close();
				fin_loop.close();
			} catch (IOException e) {
				MLog.e(e);
				return null;
			} finally {
				FileUtil.closeQuietly(dinstream_loop);
				FileUtil.closeQuietly(fin_loop);
				FileUtil.closeQuietly(dinstream);
				FileUtil.closeQuietly(fin);
			}

		} catch (FileNotFoundException e) {
			MLog.e(e);
			returnString = null;
		}
		return returnString;
	}

	/**
	 * In debug mode the OS version is the third line of Info.txt; otherwise it is the fOSVersion
	 * entry from the backup file's JSON.
	 */
	public static String getAndroidVersionFromBackupFile() {
		String strAndroidVersion = null;
		String fNameOSVersion = "fOSVersion";
		if (!debugFlag) {
			strAndroidVersion = getBackupFileString(getBackupFileName(), fNameOSVersion);
			return strAndroidVersion;
		}
		DebugRestore readInfo = new DebugRestore();
		String debugfileStatus_s = BR_PATH + "Info.txt";
		if (readInfo.open(debugfileStatus_s) < 0) {
			return null;
		}
		readInfo.readLine();
		readInfo.readLine();
		strAndroidVersion = readInfo.readLine();
		readInfo.close();
		return strAndroidVersion;
	}

	/**
	 * In debug mode the model is the first line of Info.txt.
	 */
	public static String getModelFromBackupFile() {
		String strModel = null;
		String fNameModelName = "strModelName";
		if (!debugFlag) {
			strModel = getBackupFileString(getBackupFileName(), fNameModelName);
			return strModel;
		}
		DebugRestore readInfo = new DebugRestore();
		String debugfileStatus_s = BR_PATH + "Info.txt";
		if (readInfo.open(debugfileStatus_s) < 0) {
			return null;
		}
		strModel = readInfo.readLine();
		readInfo.close();
		return strModel;
	}

	public static String getManufacturerFromBackupFile() {
		String strManufacturer = null;
		String fNameManufacturer = "strManufacturer";
		if (!debugFlag) {
			strManufacturer = getBackupFileString(getBackupFileName(), fNameManufacturer);
			return strManufacturer;
		}
		DebugRestore readInfo = new DebugRestore();
		String debugfileStatus_s = BR_PATH + "Info.txt";
		if (readInfo.open(debugfileStatus_s) < 0) {
			return null;
		}
		readInfo.readLine();// First line: model
		// Second line:Manufacturer
		strManufacturer = readInfo.readLine();
		readInfo.close();
		return strManufacturer;
	}

	/**
	 * Returns the nItemCount of the first itemList entry whose itemType equals DataName, or 0 when
	 * the offset is out of range, no entry matches, or reading fails.
	 */
	public static int getBackupFileModuleCount(String DataName) {
		int Count = 0;
		byte[] dataBuffer;
		int readByte = 0;
		long jsonLength = 0;
		try {
			File file = new File(getBackupFileName());
			long totalLength = file.length();
			FileInputStream fin = new FileInputStream(getBackupFileName());
			DataInputStream dinstream = new DataInputStream(fin);
			FileInputStream fin_loop = new FileInputStream(getBackupFileName());
			DataInputStream dindstream_loop = new DataInputStream(fin_loop);
			try {
				jsonLength = dinstream.readLong();
				// Here the leading long is used directly as the JSON start offset. Example: a
				// 1000-byte file starting with 600 skips 600 bytes and reads into a 401-byte
				// buffer.
				if (jsonLength < 0 || jsonLength > totalLength || totalLength - jsonLength >= Integer.MAX_VALUE) {
					fin.close();
					dinstream.close();
					dindstream_loop.close();
					fin_loop.close();
					return 0;
				}
				dindstream_loop.skip(jsonLength);
				dataBuffer = new byte[(int) (totalLength - jsonLength) + 1];
				String jsonString = "";
				while (true) {
					readByte = dindstream_loop.read(dataBuffer);
					jsonString = new String(dataBuffer, 0, dataBuffer.length);
					if (readByte == -1)
						break;
				}
				JsonToData infoJSon = new JsonToData(jsonString);
				JSONArray Items = infoJSon.openArray("itemList");
				for (int i = 0; i < Items.length(); i++) {
					JSONObject myItems = infoJSon.getArrayJsonObject(Items, i);
					if (infoJSon.getString(myItems, "itemType", null).equals(DataName)) {
						String myCount = infoJSon.getString(myItems, "nItemCount", null);
						if (myCount != null) {
							// A non-numeric count throws NumberFormatException, which the catch
							// blocks here don't handle.
							Count = Integer.valueOf(myCount);
						}
						break;
					}
				}
				fin.close();
				dinstream.close();
				dindstream_loop.close();
				fin_loop.close();
			} catch (IOException e) {
				MLog.e(e);
				Count = 0;
			} finally {
				FileUtil.closeQuietly(dindstream_loop);
				FileUtil.closeQuietly(fin_loop);
				FileUtil.closeQuietly(dinstream);
				FileUtil.closeQuietly(fin);
			}

		} catch (FileNotFoundException e) {
			MLog.e(e);
			Count = 0;
		}
		return Count;
	}
	
	/**
	 * Returns the text after the last dot; a name with no dot is returned whole, because
	 * lastIndexOf gives -1.
	 */
	public static String getExtension(String fileName) {
		return fileName.substring(fileName.lastIndexOf(".") + 1);
	}

	/**
	 * Returns the text before the last dot; a name with no dot throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getFileName(String fileName) {
		return fileName.substring(0, fileName.lastIndexOf("."));
	}
}
