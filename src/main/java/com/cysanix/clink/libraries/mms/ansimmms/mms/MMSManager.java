package com.cysanix.clink.libraries.mms.ansimmms.mms;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Pair;

import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.mms.MmsItem;
import com.cysanix.clink.libraries.mms.ansimmms.DataToJson;
import com.cysanix.clink.libraries.mms.ansimmms.DeviceInfo;
import com.cysanix.clink.libraries.mms.ansimmms.JsonToData;
import com.cysanix.clink.libraries.mms.ansimmms.ShacoUtil;
import com.cysanix.clink.libraries.mms.ansimmms.message.MessageData;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.GsonUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StorageUtil;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class MMSManager
{
	/**
	 * Lazily created by getInstance and, within this class, assigned nowhere else, so every later
	 * caller gets the object built with the first Context passed in.
	 */
	public static MMSManager		instance;

	public Context					context				= null;
	/**
	 * Shared message cursor that queryMms replaces. getCount, getData, calculateRequiredSpace and
	 * the delete methods iterate it, and several of them close it and set it to null when they
	 * finish.
	 */
	public Cursor					cursor				= null;
	public DeviceInfo				deviceInfo			= null;
	public ContentResolver			contentResolver		= null;

	/**
	 * UDD API URI（디바이스에서 URI를 값을 가져옴)
	 */
	public Uri						mainUri				= null;
	/**
	 * Fallback base URI, used only when parsing the resolved main URI string yields nothing.
	 */
	public final Uri 				defaultUri			= Uri.parse("content://mms/");
	public String					mainUriString		= "content://mms/";

	/**
	 * Suffixes appended after a message id to reach its part and addr child tables. They keep
	 * their leading and trailing slashes so simple concatenation yields a valid path.
	 */
	public String					partPath			= "/part/";
	public String					addrPath			= "/addr/";

	/**
	 * Both are set by queryMms and reused by the part and addr queries and by deleteOMA. selection
	 * is assigned only on the two special provider branches and is not cleared on the default
	 * branch, so it keeps whatever value it had before (null initially).
	 */
	public String 					sortOrder 			= null;
	public String 					selection 			= null;

	/**
	 * Scratch values written while a message row is restored. insertRecipients and setDataIndex
	 * read address and msgType afterward, so insertMms has to run before them for the same
	 * message.
	 */
	public String 					address				= null;
	public String 					msgType 			= null;
	public String 					body 				= null;
	public String 					date 				= null;
	public String 					partId				= null;
	public String 					contentType 		= null;
	public String 					extension 			= null;
	public Uri 						insertedUri 		= null;

	/**
	 * Set through cancel or setBackupCancelFlag from another thread. getData and
	 * calculateRequiredSpace poll it once per column. getData resets it to false when it honors
	 * it, so the next run does not stop at once.
	 */
	public AtomicBoolean			cancelFlag			= new AtomicBoolean(false);

	/**
	 * Used only in getData to test whether a subject value fits in ISO-8859-1 before its bytes are
	 * reinterpreted as UTF-8.
	 */
	public CharsetEncoder 			charsetEncoder 		= Charset.forName("iso-8859-1").newEncoder();

	/**
	 * The constructor runs queryMms at once, so a new instance already holds an open cursor, or a
	 * null one when no provider URI resolves.
	 */
	public MMSManager(Context mContext)
	{
		Uri.parse("content://mms/inbox/");
		context = mContext;
		deviceInfo = new DeviceInfo(context);
		contentResolver = context.getContentResolver();
		queryMms();
	}

	/**
	 * Double-checked creation: the second null test inside the lock means only a caller that still
	 * sees null constructs. The lock is taken on the Context object the caller passes in.
	 */
	public static MMSManager getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (context)
			{
				if (instance == null)
				{
					instance = new MMSManager(context);
				}
			}
		}

		return instance;
	}

	/**
	 * Closes any previous cursor, resolves the provider base for this device through
	 * ShacoUtil.getMainUriString, and picks the query URI, selection and sort for that provider.
	 * Every caller re-runs it so iteration starts from a fresh result set.
	 */
	public final void queryMms() {
		if(cursor != null) {
			cursor.close();
			cursor = null;
		}

		// When no base URI resolves, the method returns with cursor left null, and every caller
		// tests for a null cursor before iterating.
		mainUriString = ShacoUtil.getMainUriString(contentResolver, MMSItem.URI);

		if (mainUriString == null)
		{
			return;
		}

		/*Uri Setting*/
		mainUri = Uri.parse(mainUriString);
		if (mainUri == null) {
			mainUri = defaultUri;
		}

		// The rows are queried from query_uri, which can differ from mainUri. For the two special
		// providers the message list lives under another path, while mainUri stays the base used
		// for child URIs.
		Uri query_uri = mainUri;
		sortOrder = null;

		if (mainUri.equals(Uri.parse("content://sec.message.mms/"))) {
			sortOrder = "_id DESC";
			selection = "box_id <> 1000 AND sub_type < 20";
			query_uri = Uri.parse("content://sec.message.sms/");
		}
		else if (mainUri.equals(Uri.parse("content://com.sec.mms.provider/mms/"))) {
			sortOrder = "RootID DESC";
			selection = "SubType = 1";
			query_uri = Uri.parse("content://com.sec.mms.provider/message/");
		}
		else {
			sortOrder = "_id DESC";
		}

		try {
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			// A null projection asks for all columns, which getData relies on because it copies
			// every column into the backup JSON.
			cursor = contentResolver.query(query_uri, null, selection, null, sortOrder);
		}
		catch(SQLiteException e)
		{
			// Each provider failure is logged and swallowed. cursor then stays null, which callers
			// treat as "nothing to read".
			MLog.e(e);
		}
		catch (UnsupportedOperationException e)
		{
			MLog.e(e);
		}
		catch (IllegalStateException e)
		{
			MLog.e(e);
		}
		catch (IllegalArgumentException e)
		{
			MLog.e(e);
		}
		catch (NullPointerException e) {
			MLog.e(e);
		}
	}

	/**
	 * Only raises the flag; the running loop notices it at its next column check.
	 */
	public void cancel()
	{
		cancelFlag.set(true);
	}

	public int deleteMMS5() {
		queryMms();

		String id = null;

		int result = 0;

		int length = 0;

		// A null or empty cursor returns 0 before any delete is attempted.
		if (cursor == null || !cursor.moveToFirst())
		{
			MLog.d("cursor", "cursor is null");
			return 0;
		}
		else{
				length = cursor.getCount();
				if(length<=0){
					MLog.d("length", String.valueOf(length));
					return 0;
				}
				else{
					MLog.d("length", String.valueOf(length));
					do
					{ 	try {
							// Reads _id by column name, so it depends on the queried table
							// exposing an _id column.
							id = cursor.getString(cursor.getColumnIndex("_id"));
							MLog.d("_id", id);
							contentResolver.delete(Uri.parse("content://sec.message.mms/" + id + "/part/"), null, null);
							MLog.d("part", String.valueOf(result));
							result+=(contentResolver.delete(Uri.parse("content://sec.message.sms/" + id), null, null));
							MLog.d("samsungMMS5", String.valueOf(result));
						}
						catch (SQLiteException e)
						{
							MLog.e(e);
						}
						catch (UnsupportedOperationException e)
						{
							MLog.e(e);
						}
						catch (IllegalStateException e)
						{
							MLog.e(e);
						}
						catch (IllegalArgumentException e)
						{
							MLog.e(e);
						}
						catch (NullPointerException e)
						{ 	MLog.e(e); }
					}
					while (cursor.moveToNext());
					// The cursor is closed here only on the path that walked the rows.
					if(cursor != null)
					{
						cursor.close();
						cursor = null;
					}
					return result;
			 }
		}
	}


	/**
	 * For each queried message, removes its part and addr child rows, then issues one bulk delete
	 * on mainUri with the current selection. The returned count is the number of rows whose child
	 * deletes did not throw, not the number of messages the provider removed.
	 */
	public int deleteOMA()
	{
		queryMms();

		String id = null;
		String partUri = null;
		String addrUri = null;
		int result  = 0;

		int length = 0;

		if (cursor == null || !cursor.moveToFirst())
		{
			return 0;
		}
		else
		{	length = cursor.getCount();

			if(length <= 0){
					return 0;
			}
			else{
				do
				{
					try{
						// The child URIs use the static MessageData.mmsMainUriString, the base set
						// during restore, rather than this instance's mainUriString. The two must
						// point at the same provider for the child rows to be found.
						id = cursor.getString(cursor.getColumnIndex("_id"));
						partUri = MessageData.mmsMainUriString + id + partPath;
						addrUri = MessageData.mmsMainUriString + id + addrPath;
						contentResolver.delete(Uri.parse(partUri), null, null);
						contentResolver.delete(Uri.parse(addrUri), null, null);
						// Counts after both child deletes return without an exception, even if
						// either matched nothing.
						result++;
					}
					catch (SQLiteException e)
					{
						MLog.e(e);
					}
					catch (UnsupportedOperationException e)
					{
						MLog.e(e);
					}
					catch (IllegalStateException e)
					{
						MLog.e(e);
					}
					catch (IllegalArgumentException e)
					{
						MLog.e(e);
					}
					catch (NullPointerException e)
					{
						MLog.e(e);
					}
				}
				while (cursor.moveToNext());
				}
		}

		try
		{
			// Bulk delete on the main table using the selection from queryMms. On the default
			// provider path selection is null unless an earlier query set it, which makes this a
			// delete of every row.
			contentResolver.delete(mainUri, selection, null);
		}
		catch(SQLiteException e)
		{
			MLog.e(e);
		}
		catch (UnsupportedOperationException e)
		{
			MLog.e(e);
		}
		catch (IllegalStateException e)
		{
			MLog.e(e);
		}
		catch (IllegalArgumentException e)
		{
			MLog.e(e);
		}
		catch (NullPointerException e)
		{ 	MLog.e(e); }
		finally
		{	if(cursor != null)
			{
				// The finally block closes the cursor whether the bulk delete succeeded or threw.
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}


	/**
	 * 메시지 카운트
	 * @return 메시지 갯수
	 */
	public int getCount()
	{
		// Re-queries so the count reflects the provider now, not a cursor left by an earlier call.
		queryMms();

		if (cursor == null || !cursor.moveToFirst())
		{
			return 0;
		}

		// Read after moveToFirst succeeded, so the value is at least 1 here; a missing or empty
		// cursor already returned 0.
		int count = cursor.getCount();
		ShacoUtil.closeCursor(cursor);

		return count;
	}

	/**
	 * MMS 메시지 Backup
	 * @return 메시지 갯수와 백업된 첨부 파일 경로 목록
	 */
	public Pair<Integer, List<String>> getData(ProgressNotifier progressNotifier, String backupFolderPath)
	{
		// Serialized messages are buffered here and flushed to the temp file in batches of at most
		// 1000, so a large mailbox is never held in memory at once.
		List<MmsItem> itemList = new ArrayList<MmsItem>();
		// Collects the path of every non-empty attachment copied during this run and is returned
		// to the caller with the cursor's row count.
		List<String> partPathList = new ArrayList<String>();

		queryMms();

		// A null cursor (no provider) and an empty one both report ERROR_NOT_SUPPORTED and
		// complete before any file is touched.
		if (cursor == null || !cursor.moveToFirst())
		{
			progressNotifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			progressNotifier.complete(null);
			return Pair.create(0, partPathList);
		}

		int count = cursor.getCount();
		if (count <= 0)
		{
			progressNotifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			progressNotifier.complete(null);
			return Pair.create(count, partPathList);
		}

		// 백업한 파일의 용량이 디바이스의 FREE 용량보다 크면 안됨
		long notEnoughSpaceSize = calculateRequiredSpace(progressNotifier);

		// calculateRequiredSpace walks the whole cursor and returns the shortfall in bytes.
		// Example: 30 MB of attachments plus the 100 MB margin needs 130 MB; with 120 MB free the
		// shortfall is 10485760, passed as a string in the error.
		if (notEnoughSpaceSize > 0)
		{
			progressNotifier.error(UDM.RESULT_CODE.ERROR_FREE_SPACE, String.valueOf(notEnoughSpaceSize));
			progressNotifier.complete(null);
			return Pair.create(count, partPathList);
		}

		// calculateRequiredSpace returns early with a zero total when cancelled, so the flag is
		// checked again here. It is cleared and the cursor closed so the next backup starts clean.
		if (cancelFlag.get())
		{
			cancelFlag.set(false);

			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}

			return Pair.create(count, partPathList);
		}

		if (cursor != null)
		{
			// The size check left the cursor past its last row, so it is rewound before the copy
			// pass.
			cursor.moveToFirst();
		}

		// Removes any earlier temp file first, because every write below appends. The file then
		// holds "[", batches from GsonUtil.appendMmsJson, then "]". Write failures on the brackets
		// are silently ignored.
		FileUtil.removeFile(getTempFilePath());

		String tmpFilePath = getTempFilePath();
		try
		{
			FileWriter fileWriter = new FileWriter(tmpFilePath, true);
			fileWriter.write("[");

			fileWriter.close();
		}
		catch (Exception e)
		{
		}

		// Stays null until the first message needs parts; then it defaults to a Clink folder under
		// external storage.
		String currentBackupFolderPath = backupFolderPath;

		// Counts only messages that were fully written, so it can end up below count when messages
		// are skipped.
		int index = 0;

		do
		{
			MmsItem mmsItem = new MmsItem();
			DataToJson dataToJson = new DataToJson();
			// Each message JSON starts with the same metadata block. The returned dataIndex
			// selects the device layout row whose addr and part URIs are used below.
			int dataIndex = makeBackupHeader(dataToJson);

			if (cursor == null)
			{
				progressNotifier.error(UDM.RESULT_CODE.ERROR_SYSTEM);
				progressNotifier.complete(null);
				return Pair.create(count, partPathList);
			}

			String msgId = null;
			// Copies every column as a string except the id column (_id, or RootID on the com.sec
			// provider). The id is kept in msgId to query the message's addr and part rows.
			for (int i = 0; i < cursor.getColumnCount(); i++)
			{
				// Cancellation is checked per column, so even a single wide row can be
				// interrupted. The flag is reset before returning.
				if (cancelFlag.get())
				{
					cancelFlag.set(false);

					cursor.close();
					cursor = null;

					return Pair.create(count, partPathList);
				}

				String columnName = cursor.getColumnName(i);

				if (!columnName.equals("_id") && !columnName.equals("RootID"))
				{
					try
					{
						// A null value is stored as the literal string "null", and restore code
						// compares against that string. A SQLiteException while reading one column
						// drops only that column.
						String value = cursor.getString(i);
						if (value == null)
						{
							value = "null";
						}

						MLog.d(columnName, value);

						// UTF-8로 변경 해야 하는지 체크 후 변경
						boolean isColIndex = (columnName.equals(ShacoUtil.getColumnName(MMSItem.ITEMHEADER[MMSItem.ITEMHEADER.length - 1], "sub", String.valueOf(dataIndex), 3, MMSItem.DEVICEITEMDATA)));
						if(isColIndex)
						{
							try
							{
								if (charsetEncoder.canEncode(value))
								{
									String utf8String = new String(value.getBytes("iso-8859-1"), "utf-8");
									value = utf8String;
								}
							} catch (UnsupportedEncodingException e)
							{
								MLog.e(e);
							}
						}

						dataToJson.add(columnName, value);
					}
					catch (SQLiteException e)
					{
					}
				}
				else
				{
					// 파트 조회를 위해 msgId 값을 따로 저장해 둠
					msgId = cursor.getString(i);
				}
			}

			// addr Table 조회함
			JSONArray addrArray = null;
			// Column 2 of the addr layout row is the addr URI; the literal "null" marks a layout
			// without an addr table. In that case no query runs and no "mmsaddr" array is written.
			String addrUriString = MMSAddrItem.DEVICEITEMDATA[dataIndex][2];
			boolean isAddrBackupSkip = false;
			Cursor addrCursor = null;
			try
			{
				if (!addrUriString.equals("null")) {
					addrCursor = contentResolver.query(Uri.parse(mainUriString + msgId + "/addr/"), null, null, null, sortOrder);
				}
				if (addrCursor != null && addrCursor.moveToFirst())
				{
					// Each addr row becomes a JSON object carrying the addr header and header
					// version before its columns, so restore can map the columns by name. The
					// objects go into an array stored under "mmsaddr".
					addrArray = dataToJson.openArray();

					do
					{
						JSONObject object = dataToJson.newJson();

						// Addr 헤더 저장
						StringBuffer addrHeaderBuf = new StringBuffer();
						// The header is the last ITEMHEADER row joined with a trailing comma. For
						// a row {"_id","msg_id","address"} it is "_id,msg_id,address,".
						for (int i = 0; i < MMSAddrItem.ITEMHEADER[MMSAddrItem.ITEMHEADER.length - 1].length; i++)
						{
							String tokenData = MMSAddrItem.ITEMHEADER[MMSAddrItem.ITEMHEADER.length - 1][i] + ",";
							addrHeaderBuf.append(tokenData);
						}
						String addrHeaderValue = addrHeaderBuf.toString();
						dataToJson.addJson(object, "header", addrHeaderValue);

						// Addr 헤더버전 저장
						dataToJson.addJson(object, "headerversion",
								MMSData.HEADER_VERSION[MMSData.HEADER_VERSION.length - 1]);

						for (int i = 0; i < addrCursor.getColumnCount(); i++)
						{
							String addrColumnName = addrCursor.getColumnName(i);
							String value = addrCursor.getString(i);
							if (value == null)
							{
								value = "null";
							}
							dataToJson.addJson(object, addrColumnName, value);
						}

						dataToJson.addArray(addrArray, object);

					} while (addrCursor.moveToNext());

					dataToJson.closeArray(addrArray, "mmsaddr");
				}
			}
			catch (SQLiteException e)
			{
				MLog.e(e);
				isAddrBackupSkip = true;
			}
			catch (UnsupportedOperationException e)
			{
				MLog.e(e);
				isAddrBackupSkip = true;
			}
			catch (IllegalStateException e)
			{
				MLog.e(e);
				isAddrBackupSkip = true;
			}
			catch (IllegalArgumentException e)
			{
				MLog.e(e);
				isAddrBackupSkip = true;
			}
			catch (NullPointerException e)
			{
				MLog.e(e);
				isAddrBackupSkip = true;
			} finally {
				// Closes the addr cursor on every path, including when an exception made the
				// message skip.
				ShacoUtil.closeCursor(addrCursor);
			}

			// Inside a do-while, continue jumps to the moveToNext condition, so the failed message
			// is dropped without being counted in index.
			if (isAddrBackupSkip) {
				continue;
			}

			if (currentBackupFolderPath == null)
			{
				currentBackupFolderPath = Environment.getExternalStorageDirectory() + File.separator + "Clink";
			}

			// Part값을 읽어온다.
			Pair<Boolean, List<String>> pair = exportParts(msgId, dataToJson, MMSPartItem.DEVICEITEMDATA[dataIndex][2], currentBackupFolderPath);
			// exportParts reports false when its query or part loop threw; the message is then
			// dropped like an addr failure.
			if (pair.first.booleanValue() == false)
			{
				continue;
			}

			// Attachments copied for a message are recorded only when the message itself is kept.
			List<String> exportedFileList = pair.second;
			partPathList.addAll(exportedFileList);
			mmsItem.jsonString = dataToJson.getJsonToString();

			itemList.add(mmsItem);
			index++;

			// Flushes at 1000 items or when index reaches count. The last argument is true only at
			// that final expected item. Example: count 2500 flushes at 1000, 2000 and 2500.
			if (itemList.size() >= 1000 || index == count)
			{
				MLog.d("writeDataToTempFile - added size : " + itemList.size() + ", currentCount : " + index + ", totalCount : " + count);
				GsonUtil.appendMmsJson(getTempFilePath(), itemList, (index == count));
				itemList.removeAll(itemList);
			}

			// Progress reports messages written against the cursor's total, so skipped messages
			// leave a gap between the two.
			progressNotifier.progress(ProgressNotifier.ProgressType.READ, index, count);

			if (cursor == null)
			{
				break;
			}

		} while (cursor.moveToNext());

		// Picks up a remainder that never reached the in-loop flush, for example when skipped
		// messages kept index below count.
		if (!itemList.isEmpty())
		{
			GsonUtil.appendMmsJson(getTempFilePath(), itemList, true);
			itemList.removeAll(itemList);
		}

		// TEMP 파일 쓰기 완료.
		String tmpFilePath2 = getTempFilePath();
		try
		{
			// Closes the JSON array opened with "[", with the same append mode and silent failure.
			FileWriter fileWriter = new FileWriter(tmpFilePath2, true);
			fileWriter.write("]");

			fileWriter.close();
		}
		catch (Exception e)
		{

		}

		// Returns the cursor's row count, not the number of messages written.
		return Pair.create(count, partPathList);
	}

	/**
	 * Adds module, header, headerversion, itemtype, manfacture, uri, model and osversion to the
	 * JSON in that order, and returns the layout row index for this device. The index comes from
	 * the position of mainUriString in MMSItem.URI. Models listed in SAME_IMA760S force row 5 and
	 * those in SAME_IMA800S force row 4. When neither the URI nor the model matches, the -1 index
	 * throws when it is used to read DEVICEITEMDATA.
	 */
	public int makeBackupHeader(DataToJson dataToJson)
	{
		// 1. 모듈명
		dataToJson.add("module", "MMS");
		// 2. 헤더
		StringBuffer headerBuf = new StringBuffer();
		// The newest header layout (the last ITEMHEADER row) is always written, whatever the
		// device's row.
		for (int i = 0; i < MMSItem.ITEMHEADER[MMSItem.ITEMHEADER.length - 1].length; i++)
		{
			String tokenData = MMSItem.ITEMHEADER[MMSItem.ITEMHEADER.length - 1][i] + ",";
			headerBuf.append(tokenData);
		}
		String headerValue = headerBuf.toString();
		dataToJson.add("header", headerValue);
		// 3. 헤더 버전
		dataToJson.add("headerversion",
				MMSData.HEADER_VERSION[MMSData.HEADER_VERSION.length - 1]);
		// 4. 백업 내용 ITEM TYPE
		// 폰별로 조회할 Uri가 다르고 컬럼이 다름
		int dataIndex = ShacoUtil.getDataIndex(MMSItem.URI, mainUriString);
		if (ShacoUtil.getDataIndex(MMSData.SAME_IMA760S,
				deviceInfo.getModel()) != -1)
		{
			dataIndex = 5;
		}
		else if (ShacoUtil.getDataIndex(MMSData.SAME_IMA800S,
				deviceInfo.getModel()) != -1)
		{
			dataIndex = 4;
		}

		// Column 3 of the layout row is stored as "itemtype". Restore parses it back as an integer
		// to index the same tables.
		dataToJson.add("itemtype", MMSItem.DEVICEITEMDATA[dataIndex][3]);
		// 5. 백업시 제조사
		dataToJson.add("manfacture", deviceInfo.getManufacturer());
		// 6. 백업시 uri
		dataToJson.add("uri", mainUriString);
		// 7. 백업 모델명
		dataToJson.add("model", deviceInfo.getModel());
		// 8. 백업 OS 버전
		dataToJson.add("osversion", deviceInfo.getAndroidVersion());

		return dataIndex;
	}

	/**
	 * Lets a caller clear the flag before starting a run, or raise it like cancel.
	 */
	public void setBackupCancelFlag(boolean b)
	{
		cancelFlag.set(b);
	}

	/**
	 * MMS 메시지 Restore
	 */
	public int setDataIndex(JsonToData jsonToData, ProgressNotifier progressNotifier)
			throws SQLiteException, UnsupportedOperationException, IllegalStateException, IllegalArgumentException, NullPointerException
	{
		// 1. 복원되는 파일의 헤더를 추출한다.
		String backupHeader = jsonToData.getString("header", null);

		// Labeled block that fills the static MessageData mappings from the backup header and this
		// device's layout. break readHeader skips the rest when this device's URI matches no
		// layout row, leaving earlier mapping values in place.
		readHeader:
		if (backupHeader != null)
		{
			// 1-1. 헤더정보를 저장 모듈별로 항목순서는 변할수 있음
			MessageData.mmsItemHeader = ShacoUtil.getHeaderData(backupHeader);
			// 1-2. 백업 항목 타입
			String itemType = jsonToData.getString("itemtype", null);
			// 1-3. 백업 파일 안의 mmspart node 추출해서 헤더추출
			JSONArray mmsPartJson = jsonToData.openArray("mmspart");
			// The part header comes from the first "mmspart" object. When the message has no parts
			// it falls back to ITEMHEADER row 0, while the addr fallback below uses the last row.
			if (mmsPartJson != null)
			{
				String partHeader = jsonToData.getString(
						jsonToData.getArrayJsonObject(mmsPartJson, 0),
						"header", null);
				MessageData.mmsItemPartHeader = ShacoUtil.getHeaderData(partHeader);
			}
			else
			{
				MessageData.mmsItemPartHeader = MMSPartItem.ITEMHEADER[0];
			}
			// 1-4. 백업 파일 안의 mmsaddr node 추출해서 헤더추출
			JSONArray mmsAddrJson = jsonToData.openArray("mmsaddr");
			if (mmsAddrJson != null)
			{
				String addrHeader = jsonToData.getString(
						jsonToData.getArrayJsonObject(mmsAddrJson, 0),
						"header", null);
				MessageData.mmsItemAddrHeader = ShacoUtil.getHeaderData(addrHeader);
			}
			else
			{
				MessageData.mmsItemAddrHeader = MMSAddrItem.ITEMHEADER[MMSAddrItem.ITEMHEADER.length - 1];
			}

			// 2. 조회할 UDD API Uri를 가져오고 조회 할 URI 배열을 Setting한다
			if (StringUtil.isNull(MessageData.mmsMainUriString))
			{
				MessageData.mmsMainUriString = ShacoUtil.getMainUriString(context.getContentResolver(), MMSItem.URI);
			}

			MessageData.mmsMainUri = Uri.parse(MessageData.mmsMainUriString);
			if (MessageData.mmsMainUri != null)
			{
				// 2-1. 백업시 모델명을 체크
				MessageData.backupModel = jsonToData.getString("model", null);
				if (MessageData.backupModel != null)
				{
					// itemType comes from the backup JSON and picks the backup device's layout
					// row. Its column 5 is the provider URI the backup came from. The bare com.sec
					// base gets "mms/" appended so it equals the URI compared against later.
					MessageData.mmsBackupUriString = MMSItem.DEVICEITEMDATA[Integer.valueOf(itemType)][5];
					if(MessageData.mmsBackupUriString.equals("content://com.sec.mms.provider/"))
					{
						MessageData.mmsBackupUriString += "mms/";
					}
					MessageData.mmsBackupUri = Uri.parse(MessageData.mmsBackupUriString);
					// 2-2. Column 저장
					if (MessageData.mmsBackupUri != null)
					{
						// mmsBackupItem holds the JSON key names in the backup layout and
						// mmsMainItem the column names on this device, at matching positions. The
						// restore loops copy backup key i into device column i.
						MessageData.mmsBackupItem = MMSItem.DEVICEITEMDATA[Integer.valueOf(itemType)];
						String deviceType = "";
						// Same model overrides as makeBackupHeader, so backup and restore on one
						// device choose the same layout row.
						if (ShacoUtil.getDataIndex(MMSData.SAME_IMA760S,
								deviceInfo.getModel()) != -1)
						{
							MessageData.mmsMainItem = MMSItem.DEVICEITEMDATA[5];
							deviceType = MMSItem.DEVICEITEMDATA[5][3];
						}
						else if(ShacoUtil.getDataIndex(MMSData.SAME_IMA800S,
								deviceInfo.getModel()) != -1)
						{
							MessageData.mmsMainItem = MMSItem.DEVICEITEMDATA[4];
							deviceType = MMSItem.DEVICEITEMDATA[4][3];
						}
						else
						{
							// 2-3. 폰별로 조회할 Uri가 다르고 컬럼이 다름
							int index = ShacoUtil.getDataIndex(MMSItem.URI,
									MessageData.mmsMainUriString);
							if(index >= 0)
							{
								MessageData.mmsMainItem = MMSItem.DEVICEITEMDATA[index];
								deviceType = MMSItem.DEVICEITEMDATA[index][3];
							}
							else
							{
								break readHeader;
							}
						}

						// deviceType is column 3 of this device's row, parsed as the index into
						// the part and addr tables. Their column 2 holds the part and addr URIs.
						MessageData.mmsPartUriString = MMSPartItem.DEVICEITEMDATA[Integer.valueOf(deviceType)][2];
						MessageData.mmsAddrUriString = MMSAddrItem.DEVICEITEMDATA[Integer.valueOf(deviceType)][2];

						// Backup-side rows are indexed by itemType and device-side rows by
						// deviceType. A backup from another layout is translated column by column
						// through these paired arrays.
						MessageData.mmsBackupPartItem = MMSPartItem.DEVICEITEMDATA[Integer.valueOf(itemType)];
						MessageData.mmsMainPartItem = MMSPartItem.DEVICEITEMDATA[Integer.valueOf(deviceType)];
						MessageData.mmsBackupAddrItem = MMSAddrItem.DEVICEITEMDATA[Integer.valueOf(itemType)];
						MessageData.mmsMainAddrItem = MMSAddrItem.DEVICEITEMDATA[Integer.valueOf(deviceType)];
						// 2-4. 폰의 제조사를 저장
						MessageData.mainManfacture = deviceInfo.getManufacturer();
						if (MessageData.mainManfacture != null)
						{
							MessageData.backupManfacture = MMSItem.DEVICEITEMDATA[Integer.valueOf(itemType)][4];
							if (MessageData.backupManfacture != null)
							{
								// The subject charset row is looked up first by Build.DEVICE in
								// column 3, then by manufacturer in column 1, then by the
								// "manufacturer_default" key. Element 2 of the row found is used
								// as a charset name when subjects are converted.
								MessageData.mmsMainSubItem = ShacoUtil.getItemData(Build.DEVICE,
										3, MMSData.SUB_CS);
								if (MessageData.mmsMainSubItem == null)
								{
									MessageData.mmsMainSubItem = ShacoUtil.getItemData(
											MessageData.mainManfacture,
											1, MMSData.SUB_CS);
								}
								if (MessageData.mmsMainSubItem == null)
								{
									MessageData.mmsMainSubItem = ShacoUtil.getItemData(
											"manufacturer_default",
											1, MMSData.SUB_CS);
								}
								// The backup-side row is found only by the manufacturer name from
								// the backup row, with no device or default fallback.
								MessageData.mmsBackupSubItem = ShacoUtil.getItemData(
										MessageData.backupManfacture,
										1, MMSData.SUB_CS);
							}
						}
					}
				}
			}
		}

		// This tests the instance's mainUriString from queryMms, not the static
		// MessageData.mmsMainUriString set above.
		if(mainUriString == null)
		{
			progressNotifier.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, "main uri is empty" );
			return 0;
		}

		// On the sec.message.mms provider a message is restored directly here. A multi-recipient
		// message becomes one insertAsSms row per recipient instead.
		if(mainUriString.equals("content://sec.message.mms/")) {
			if (isMultiRecipient(jsonToData)) {
				String[] recipients = getRecipients(jsonToData);

				for (int i = 0; i < recipients.length; i++)
				{
					insertAsSms(jsonToData, recipients[i]);
				}
				return 0;
			}
			if (mainUriString.equals("content://com.sec.mms.provider/mms/"))
			{
				return 0;
			}

			ContentValues values = new ContentValues();
			JSONArray MmsAddr = jsonToData.openArray("mmsaddr");
			JSONArray MmsPart = jsonToData.openArray("mmspart");

			// A message with no "mmspart" array is rejected with -1 before any row is inserted.
			if (MmsPart == null)
			{
				return -1;
			}

			/*** mms Main Table 채우기 ***/
			String body = null;
			String mmsAddress = null;
			String msgBox = null;

			// Indexes 8 through 45 are the message columns shared by the header, backup and device
			// arrays.
			for (int i = 8; i < 46; i++)
			{
				// body and address are captured from the backup before the "null" column skip, so
				// they are available even when this device has no column of that name.
				if(MessageData.mmsItemHeader[i].equals("body")) {
					body = jsonToData.getString(MessageData.mmsBackupItem[i], null);
				}
				if(MessageData.mmsItemHeader[i].equals("address")) {
					mmsAddress = jsonToData.getString(MessageData.mmsBackupItem[i], null);

					// The from_to fallback applies only to backups taken from the sec.message.mms
					// provider.
					if((mmsAddress == null || mmsAddress.equals("null"))
							&& MessageData.mmsBackupUri.equals(Uri.parse("content://sec.message.mms/"))) {
						mmsAddress = jsonToData.getString("from_to", null);
					}
				}
				// A device column named "null" means this layout has no such column, and the value
				// is dropped.
				if (MessageData.mmsMainItem[i].equals("null"))
				{
					continue;
				}
				if(MessageData.mmsItemHeader[i].equals("date")) {
					String temp2 = jsonToData.getString(MessageData.mmsBackupItem[i], null);
					// Example: a 10-digit value 1500000000 gains three zeros and becomes
					// 1500000000000; longer values are stored unchanged.
					if(temp2.length() <= 10) {
						temp2 = temp2 + "000";
					}
					values.put(MessageData.mmsMainItem[i], temp2);
				}
				else if(MessageData.mmsItemHeader[i].equals("read"))
				{
					if(msgBox.equals("2")){
						values.put(MessageData.smsMainItem[i], "1");
					}else
					{
						values.put(MessageData.smsMainItem[i], "0");
					}
				}
				else if(MessageData.mmsItemHeader[i].equals("sub"))
				{
					String subData = jsonToData.getString(MessageData.mmsBackupItem[i], null);

					try
					{
						// The subject is encoded with the charset named in mmsMainSubItem[2] and
						// decoded again with the platform default charset.
						values.put(MessageData.mmsMainItem[i], new String(subData.getBytes(MessageData.mmsMainSubItem[2])));
					}
					catch (UnsupportedEncodingException e)
					{
						MLog.e(e);
					}
				}
				else if (MessageData.mmsItemHeader[i].equals("sub_type"))
				{
					// sub_type and super_type are fixed values, whatever the backup held.
					values.put(MessageData.mmsMainItem[i],"11");
					values.put("super_type","1");
				}
				else if(MessageData.mmsItemHeader[i].equals("mms5_status")){
					values.put(MessageData.mmsMainItem[i],"202");
				}
				else if (MessageData.mmsItemHeader[i].equals("msg_box"))
				{
					// A missing msg_box leaves the column unset and leaves msgBox unchanged.
					String temp2 = jsonToData.getString(MessageData.mmsBackupItem[i], null);

					if (temp2 == null)
					{
						continue;
					}

					// For OMA backups, the value's position in TYPE_OMA selects the parallel
					// TYPE_CONVERT_OMA entry, or entry 0 when not found, and 1 is added. Example:
					// a converted entry "1" is stored as "2". SSMMS4 backups add 2 instead.
					if(MessageData.mmsBackupUri.equals(Uri.parse("content://mms/"))) {
						int convertInt = ShacoUtil.getDataIndex(MMSData.TYPE_OMA, temp2);
						temp2 = String.valueOf(Integer.valueOf((convertInt == -1) ? MMSData.TYPE_CONVERT_OMA[0]
								: MMSData.TYPE_CONVERT_OMA[convertInt]) + 1);
					}
					else if(MessageData.mmsBackupUri.equals(Uri.parse("content://com.sec.mms.provider/mms/"))) {
						int convertInt = ShacoUtil.getDataIndex(MMSData.TYPE_SSMMS4, temp2);
						temp2 = String.valueOf(Integer.valueOf((convertInt == -1) ? MMSData.TYPE_CONVERT_SSMMS4[0]
								: MMSData.TYPE_CONVERT_SSMMS4[convertInt]) + 2);
					}
					else if(!MessageData.mmsBackupUri.equals(Uri.parse("content://sec.message.mms/"))) {
						temp2 = msgBox;
					}
					values.put(MessageData.mmsMainItem[i], temp2);
					// A final box value of "2" selects one fixed set of main_type, status and
					// is_read values; any other value selects the second set.
					if (temp2.equals("2")) {
						values.put("main_type","100");
						values.put("status", "101");
						values.put("is_read", "1");
					} else {
						values.put("main_type", "200");
						values.put("status", "202");
						values.put("is_read", "0");
					}
					msgBox = temp2;
				}
				else if (MessageData.mmsItemHeader[i].equals("address"))
				{
					// An email or a phone-number address is used as is. Otherwise the addr rows
					// are scanned and the first phone number or email found wins.
					if(ThreadID.isEmailAddress(mmsAddress)){
						values.put(MessageData.mmsMainItem[i], mmsAddress);
						values.put("from_to", mmsAddress);
					}
					else if (mmsAddress != null && !mmsAddress.equals("null") && ThreadID.isPhoneNumber(mmsAddress))
					{
						values.put(MessageData.mmsMainItem[i], mmsAddress);
						values.put("from_to", mmsAddress);
					}
					else
					{
						String foundAddress = "";
						if(MmsAddr!= null){
							foundAddress = mmsAddress;
							// foundAddress starts as the backup address and is replaced by each
							// address scanned. If none qualifies it ends as the last address
							// examined, and that value is also handed to the content-id builder.
							for(int k=0; k < MmsAddr.length(); k++){
								foundAddress = jsonToData.getString(jsonToData.getArrayJsonObject(MmsAddr, k), "address", null);

								if (ThreadID.isPhoneNumber(foundAddress))
								{
									values.put(MessageData.mmsMainItem[i], foundAddress);
									values.put("from_to", foundAddress);
									break;
								}
								if(ThreadID.isEmailAddress(foundAddress)){
									values.put(MessageData.mmsMainItem[i], foundAddress);
									values.put("from_to", foundAddress);
									break;
								}
							}
						}
						else{
							// With no addr array both address columns are written as empty strings
							// and mmsAddress becomes "".
							values.put(MessageData.mmsMainItem[i], "");
							values.put("from_to", "");
						}
						mmsAddress = foundAddress;
					}
				}
				else if (MessageData.mmsItemHeader[i].equals("body"))
				{
					// Backups from SAME_IMA760S models take the "body" of their first text part. A
					// stored body is kept only when the backup model equals this device's model.
					// Otherwise the "text" values of all text parts are concatenated: "Hi" and "
					// there" give "Hi there".
					if(ShacoUtil.getDataIndex(MMSData.SAME_IMA760S,MessageData.backupModel) != -1){
						for (int k = 0; k < MmsPart.length(); k++)
						{
							JSONObject object = jsonToData.getArrayJsonObject(MmsPart, k);
							int headerIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");

							if (jsonToData.getString(object, MessageData.mmsBackupPartItem[headerIndex], null).contains("text"))
							{
								body = jsonToData.getString(object, "body", null);
								values.put(MessageData.mmsMainItem[i], body);
								break;
							}
						}
					}
					else if(body != null && !body.equals("null")){
						if(deviceInfo.getModel().equals(MessageData.backupModel)) {
							values.put(MessageData.mmsMainItem[i], body);
						}
					}
					else
					{
						StringBuffer bodyData = new StringBuffer();

						for (int k = 0; k < MmsPart.length(); k++)
						{
							JSONObject object = jsonToData.getArrayJsonObject(MmsPart, k);
							int headerIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");

							if (jsonToData.getString(object, MessageData.mmsBackupPartItem[headerIndex], null).contains("text"))
							{
								bodyData.append(jsonToData.getString(object, "text", null));
							}
						}

						body = "" + bodyData.toString();

						values.put(MessageData.mmsMainItem[i], body);
					}
				}
			}

			// The inserted row's last path segment is the new message id, used to address its part
			// table below.
			String id_mms5 = contentResolver.insert(Uri.parse("content://sec.message.mms/"), values).getLastPathSegment().trim();

			/*** mms Part Table 채우기 ***/
			String[] contentIds = new String[MmsPart.length()];
			String strMedia = "";
			String strText = "";
			// First pass: builds the HTML body and a content id per part. smil parts are skipped,
			// and so is every text part after the first, through check.
			int check = 0;

			for (int i = 0; i < MmsPart.length(); i++) {

				JSONObject object = jsonToData.getArrayJsonObject(MmsPart, i);

				int headerIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");
				String ct = jsonToData.getString(object, MessageData.mmsBackupPartItem[headerIndex], null);

				if (ct.contains("smil") || (ct.contains("text") && check == 1))
				{
					continue;
				}

				// Uses contains rather than equals, so any body containing "null" anywhere is
				// replaced by the part's "text" value.
				if(body == null || body.contains("null"))
				{
					body = jsonToData.getString(object, "text", null);
				}

				if(ShacoUtil.getDataIndex(MMSData.SAME_IMA760S,MessageData.backupModel) != -1){
					body = jsonToData.getString(object, "body", null);
				}

				if (ct.contains("text"))
				{
					contentIds[i] = getTempFilePath2(mmsAddress);
					if (body != null && !body.equals("null")) {
						strText += "<font color=\"#000000\"> "+ escapeXml(body) + " </font>";
					}
					check = 1;
				}
				else if (ct.contains("image"))
				{
					contentIds[i] = getTempFilePath2(mmsAddress);

					// Only the first image is appended; each later image is placed before the
					// existing media. Example: image A, video V, image B produce B, A, V.
					if (strMedia.equals(""))
					{
						strMedia = strMedia + "<img src=\"cid:" + contentIds[i] + "\" width=\"100%\"/>";
					}
					else{
						strMedia = "<img src=\"cid:" + contentIds[i] + "\" width=\"100%\"/>" + strMedia;
					}
				}
				else if (ct.contains("video"))
				{
					contentIds[i] = getTempFilePath2(mmsAddress);
					strMedia += "<object classid=\"clsname:filemedia\" data=\"cid:" + contentIds[i] + "\" width=\"200\" height=\"150\" type=\"video/sktm\"></object>";
				}
				else if (ct.contains("audio"))
				{
					contentIds[i] = getTempFilePath2(mmsAddress);
					strMedia += "<object classid=\"clsname:filemedia\" data=\"cid:" + contentIds[i] + "\" width=\"45\" height=\"33\" type=\"audio/amr\"></object>";
				}
				else
				{
					contentIds[i] = getTempFilePath2(mmsAddress);
				}
			}

			// Media markup comes before the text inside one XHTML document. writeToUri later
			// stores it in the text part encoded as EUC-KR.
			String html = "<?xml version=\"1.0\" encoding=\"ks_c_5601-1987\"?>"
					+ "<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.1//EN\" \"http://www.wapforum.org/DTD/xhtml-mobile11.dtd\">"
					+ "<html><head>"
					+ "<meta http-equiv=\"Cache-Control\" content=\"No-Cache\"></meta>"
					+ "<title></title>" + "</head>"
					+ "<body style=\"margin-left:10px;margin-right:10px;word-break:break-all;\" bgcolor=\"#ffffff\">"
					+ strMedia + strText
					+ "</body></html>";

			/*** mms Part Insert ***/
			String extension = null;
			String contentType = null;
			Uri uri_part = null;
			String contentID = null;
			// Set to 1 once the first text part is written, so later text parts are skipped the
			// same way as in the first pass.
			int loop = 0;

			for (int i = 0; i < MmsPart.length(); i++) {

				JSONObject object = jsonToData.getArrayJsonObject(MmsPart, i);

				int headerIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");
				String ct = jsonToData.getString(object, MessageData.mmsBackupPartItem[headerIndex], null);

				if (ct.contains("smil") || (ct.contains("text") && loop == 1))
				{
					continue;
				}

				ContentValues partContentValues = new ContentValues();

				// Part columns 3 through 16. The backup "_id" is kept only as contentID, which
				// names the attachment file in the backup folder; it is never copied into the new
				// part row.
				for (int k = 3; k < 17; k++)
				{
					if(MessageData.mmsItemPartHeader[k].equals("body")) {
						if(body == null || body.equals("null"))
						{
							body = jsonToData.getString(object, MessageData.mmsBackupPartItem[k], null);
						}
					}
					else if (MessageData.mmsMainPartItem[k].equals("null"))
					{
						continue;
					}
					else if (MessageData.mmsItemPartHeader[k].equals("_id"))
					{
						contentID = jsonToData.getString(object, MessageData.mmsBackupPartItem[k], null);
					}
					else if (MessageData.mmsItemPartHeader[k].equals("mid"))
					{
						// Every part row points at the message id just inserted.
						partContentValues.put(MessageData.mmsMainPartItem[k], id_mms5);
					}
					else if (MessageData.mmsItemPartHeader[k].equals("service_type")){
						partContentValues.put(MessageData.mmsMainPartItem[k], "0");
					}
					else if (MessageData.mmsItemPartHeader[k].equals("content_usage")){
						partContentValues.put(MessageData.mmsMainPartItem[k], "0");
					}
					else if (MessageData.mmsItemPartHeader[k].equals("ct"))
					{
						contentType = jsonToData.getString(object, MessageData.mmsBackupPartItem[k], null);

						// Text becomes text/xhtml with an empty extension, and image, video and
						// audio are normalized to one type each. Any other type keeps its original
						// value, with extension set to the string "null".
						if (contentType.contains("text")) {
							extension = "";
							contentType = "text/xhtml";
						}
						else if(contentType.contains("image")) {
							contentType = "image/jpeg";
							extension = ".jpg";
						}
						else if(contentType.contains("video")) {
							contentType = "video/sktm";
							extension = ".3gp";
						}
						else if(contentType.contains("audio")) {
							contentType = "audio/amr";
							extension = ".amr";
						}
						else {
							extension = "null";
						}
						partContentValues.put(MessageData.mmsMainPartItem[k], contentType);
					}
					else if (MessageData.mmsItemPartHeader[k].equals("name")) {
						// Relies on "ct" coming before "name" in the part header, since
						// contentType must already hold this part's type.
						if (contentType.contains("text")) {
							partContentValues.put(MessageData.mmsMainPartItem[k], contentIds[i] + ".xhtml");
						}
						else if (extension != null && extension.equals("null")) {
							partContentValues.put(MessageData.mmsMainPartItem[k], contentID);
						}
						else {
							partContentValues.put(MessageData.mmsMainPartItem[k], contentID + extension);
						}
					}
					else if (MessageData.mmsItemPartHeader[k].equals("cid"))
					{
						partContentValues.put(MessageData.mmsMainPartItem[k], contentIds[i]);
					}
				}

				// A failed part insert is logged, and the loop moves on without writing that
				// part's data.
				try
				{
					uri_part = contentResolver.insert(Uri.parse("content://sec.message.mms/"+ id_mms5 +"/part/"), partContentValues);
				}
				catch(SQLiteException e)
				{
					MLog.e(e);
					continue;
				}
				catch (UnsupportedOperationException e)
				{
					MLog.e(e);
					continue;
				}
				catch (IllegalStateException e)
				{
					MLog.e(e);
					continue;
				}
				catch (IllegalArgumentException e)
				{
					MLog.e(e);
					continue;
				}
				catch (NullPointerException e) {
					MLog.e(e);
					continue;
				}

				// The text part receives the generated HTML. Media parts copy the file
				// backupPath/mms/<contentID><extension> into the new part; writeToUri refuses
				// paths outside that folder.
				if (contentType.contains("text")) {
					writeToUri(uri_part, ShacoUtil.getBackupPath() + "mms/" + contentID + extension, html);
					loop = 1;
				} else if(!contentType.contains("smil")) {
					writeToUri(uri_part, ShacoUtil.getBackupPath() + "mms/" + contentID + extension, null);
				}
			}
			// When no text part produced any text, an extra XHTML part with fixed file name and
			// content type is added so the HTML still gets a home.
			if(strText.equals("")){
				ContentValues partContentValues2 = new ContentValues();
				partContentValues2.put("message_id", id_mms5);
				partContentValues2.put("content_type", "text/xhtml");
				partContentValues2.put("content_id", getTempFilePath2(mmsAddress));
				partContentValues2.put("file_name", "0000000000.xhtml");

				try
				{
					uri_part = contentResolver.insert(Uri.parse("content://sec.message.mms/" + id_mms5 +"/part/"), partContentValues2);
				}
				catch(SQLiteException e)
				{
					MLog.e(e);
				}
				catch (UnsupportedOperationException e)
				{
					MLog.e(e);
				}
				catch (IllegalStateException e)
				{
					MLog.e(e);
				}
				catch (IllegalArgumentException e)
				{
					MLog.e(e);
				}
				catch (NullPointerException e) {
					MLog.e(e);
				}

				writeToUri(uri_part, ShacoUtil.getBackupPath() + "mms/" + contentID + extension, html);
			}

			// Flushes once after the message and all its parts are written.
			ShacoUtil.crFlush(contentResolver, MessageData.mmsMainUri);

			return 0;
		}

		// The com.sec provider as a restore target is rejected with an error, after the mappings
		// have been filled.
		if(mainUriString.equals("content://com.sec.mms.provider/mms/")) {
			progressNotifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, "Uri : content://com.sec.mms.provider/mms/ is not supported" );
			return 0;
		}

		// Devices in SAME_IMA800S keep their parts in the HTML layout built by insertParts. Other
		// devices go through insertMmsParts, which adds a smil part.
		int dataIndex = ShacoUtil.getDataIndex(MMSData.SAME_IMA800S, deviceInfo.getModel());
		if (dataIndex != -1) {
			// A multi-recipient message is split into one stored copy per recipient, each with its
			// own addr rows and parts.
			if (isMultiRecipient(jsonToData)) {
				String[] recipients = getRecipients(jsonToData);		// 수신자의 정보를 가져온다.

				for (int i = 0; i < recipients.length; i++) {

					// Placeholder addresses are not recipients and are skipped.
					if (recipients[i].equals("insert-address-token")) {
						continue;
					}

					// A null insert result aborts the whole restore with -1, leaving copies
					// already inserted for earlier recipients in place.
					Uri result = insertMmsForRecipient(jsonToData,
							MessageData.mmsMainItem, MessageData.mmsBackupItem,
							recipients[i]);

					if (result == null)
					{
						return -1;
					}

					// mms 테이블의 id를 받아서 addr 테이블의 msg_id와 매칭하여 저장
					String mid = result.getLastPathSegment().trim();

					// Adds a recipient addr row plus a token row for the new message.
					insertRecipient(mid, recipients[i]);
					insertParts(jsonToData, jsonToData.openArray("mmspart"), mid, recipients[i]);
				}
			}
			else {
				Uri result = insertMms(jsonToData, MessageData.mmsMainItem,
						MessageData.mmsBackupItem);
				if (result == null)
				{
					return -1;
				}

				// mms 테이블의 id를 받아서 addr 테이블의 msg_id와 매칭하여 저장
				String mid = result.getLastPathSegment().trim();

				// Copies the backup's addr rows. Without them insertRecipients falls back to the
				// address and msgType fields that insertMms just set.
				insertRecipients(jsonToData, jsonToData.openArray("mmsaddr"), mid);
				insertParts(jsonToData, jsonToData.openArray("mmspart"), mid, address);
			}

			ShacoUtil.crFlush(contentResolver, MessageData.mmsMainUri);
			return 0;
		}

		if (isMultiRecipient(jsonToData))
		{
			MLog.d("isMultiMms", "true");
			String[] recipients = getRecipients(jsonToData);		// 수신자의 정보를 가져온다.

			for (int i = 0; i < recipients.length; i++) {
				MLog.d("address", recipients[i]);
				// Placeholder entries returned by getRecipients are skipped here, as they are in
				// the SAME_IMA800S branch.
				boolean b_addr = recipients[i].equals("insert-address-token");

				if (b_addr)
				{
					continue;
				}

				Uri result = insertMmsForRecipient(jsonToData,
						MessageData.mmsMainItem, MessageData.mmsBackupItem,
						recipients[i]);

				if (result == null)
				{
					return -1;
				}

				MLog.d("mmsQueryURI", result.toString());

				// mms 테이블의 id를 받아서 addr 테이블의 msg_id와 매칭하여 저장
				String mid = result.getLastPathSegment().trim();

				MLog.d("mid", mid);

				insertRecipient(mid, recipients[i]);
				insertMmsParts(jsonToData,
						jsonToData.openArray("mmspart"), mid,
						MessageData.backupModel);
				// Flushes after each recipient's copy rather than once at the end.
				ShacoUtil.crFlush(contentResolver, MessageData.mmsMainUri);
			}
		} else
		{
			Uri result = insertMms(jsonToData, MessageData.mmsMainItem,
					MessageData.mmsBackupItem);

			if (result == null)
			{
				return -1;
			}

			// mms 테이블의 id를 받아서 addr 테이블의 msg_id와 매칭하여 저장
			String mid = result.getLastPathSegment().trim();
			insertRecipients(jsonToData, jsonToData.openArray("mmsaddr"), mid);
			insertMmsParts(jsonToData,
					jsonToData.openArray("mmspart"), mid, MessageData.backupModel);
			ShacoUtil.crFlush(contentResolver, MessageData.mmsMainUri);
		}

		// 0 is returned on success and also when the message was split per recipient; -1 only for
		// a failed main insert.
		return 0;
	}

	/**
	 * Builds the values for one restored message from columns 8 to 45, works out the thread id,
	 * and inserts the row, returning the provider's URI or null. It resets address, msgType, body
	 * and date first, and leaves them holding this message's values for insertRecipients and
	 * insertParts. kddi_item decides which device columns exist; other_item supplies backup keys
	 * for body, msg_box and m_type.
	 */
	public final Uri insertMms(JsonToData oma, String[] kddi_item, String[] other_item)
			throws SQLiteException, UnsupportedOperationException, IllegalStateException, IllegalArgumentException, NullPointerException
	{
		Uri insertMmsUri = null;
		ContentValues values = new ContentValues();
		this.address = null;
		this.msgType = null;
		this.body = null;
		this.date = null;

		// Without an "mmspart" array no columns are filled, but the thread id is still computed
		// and the insert still runs.
		JSONArray MmsPart = oma.openArray("mmspart");

		if (MmsPart != null)
		{
			for (int i = 8; i < 46; i++)
			{
				// body is taken from the backup once and kept when a later text-part scan finds
				// nothing better.
				if(MessageData.mmsItemHeader[i].equals("body")) {
					if(this.body == null || this.body.equals("null")) {
						this.body = oma.getString(MessageData.mmsBackupItem[i], null);
					}
				}
				if(MessageData.mmsItemHeader[i].equals("address")){
					this.address = oma.getString(MessageData.mmsBackupItem[i], null);
				}


				if (kddi_item[i].equals("null"))
				{
					continue;
				}

				if(MessageData.mmsItemHeader[i].equals("sub"))
				{
					String subjectData = oma.getString(MessageData.mmsBackupItem[i], null);

					if (subjectData == null || subjectData.equals("null")) {
						subjectData = "";
					}
					try
					{
						// The subject is encoded as UTF-8 and those bytes are decoded with the
						// device charset from mmsMainSubItem[2]. A missing subject becomes ""
						// first, so the conversion always has input.
						byte[] tmp_utf8 = subjectData.getBytes("utf-8");
						values.put(MessageData.mmsMainItem[i], new String(tmp_utf8, MessageData.mmsMainSubItem[2]));
					}
					catch (UnsupportedEncodingException e)
					{
						MLog.e(e);
					}
				}
				else if (MessageData.mmsItemHeader[i].equals("sub_cs"))
				{
					// sub_cs and read are written as fixed values regardless of the backup.
					values.put(MessageData.mmsMainItem[i], "106");
				}
				else if (MessageData.mmsItemHeader[i].equals("read"))
				{
					values.put(MessageData.mmsMainItem[i], "1");
				}
				else if (MessageData.mmsItemHeader[i].equals("date"))
				{
					// The date is cut to its first 10 characters. insert_time and alert_time reuse
					// this field, so "date" must come before them in the header. Example:
					// "1500000000123" stores date "1500000000" and insert_time "1500000000000".
					this.date = oma.getString(MessageData.mmsBackupItem[i], null);

					if(this.date.length() > 10){
						this.date = this.date.substring(0, 10);
					}
					values.put(MessageData.mmsMainItem[i], this.date);
				}
				else if (MessageData.mmsItemHeader[i].equals("insert_time"))
				{
					if(this.date.length() <= 10){
						this.date = this.date + "000";
					}
					values.put(MessageData.mmsMainItem[i], this.date);
				}
				else if (MessageData.mmsItemHeader[i].equals("alert_time"))
				{
					values.put(MessageData.mmsMainItem[i], this.date);
				}
				else if (MessageData.mmsItemHeader[i].equals("address"))
				{
					this.address = oma.getString(MessageData.mmsBackupItem[i], null);

					values.put(MessageData.mmsMainItem[i], this.address);
				}
				else if (MessageData.mmsItemHeader[i].equals("body"))
				{
					int dataIndex = -1;

					// On SAME_IMA800S devices the body comes from the first text part for
					// SAME_IMA760S backups, from the stored body when present, or else from all
					// text parts joined. Other devices use the stored body or the backup value
					// directly.
					if (ShacoUtil.getDataIndex(MMSData.SAME_IMA800S,
							deviceInfo.getModel()) != -1)
					{
						// dataIndex is reused as the position of "ct" in the part header inside
						// the loops below.
						dataIndex = ShacoUtil.getDataIndex(MMSData.SAME_IMA760S,MessageData.backupModel);
						if(dataIndex != -1){
							for (int k = 0; k < MmsPart.length(); k++)
							{
								dataIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");

								String ct = oma.getString(
										oma.getArrayJsonObject(MmsPart, k),
										MessageData.mmsBackupPartItem[dataIndex],
										null);

								if (ct.contains("text"))
								{
									this.body = oma.getString(oma.getArrayJsonObject(MmsPart, k), "body", null);
									values.put(MessageData.mmsMainItem[i], this.body);
									break;
								}
							}
						}
						else{
							dataIndex = ShacoUtil.getDataIndex(MMSData.SAME_IMA800S,deviceInfo.getModel());
							if (dataIndex != -1) {

								if (this.body != null && !this.body.equals("null")) {
									values.put(MessageData.mmsMainItem[i], this.body);
								}
								else {
									this.body = "";
									for (int k = 0; k < MmsPart.length(); k++) {
										dataIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");

										String ct = oma.getString(oma.getArrayJsonObject(MmsPart, k), MessageData.mmsBackupPartItem[dataIndex], null);

										if (ct.contains("text")) {
											this.body += oma.getString(oma.getArrayJsonObject(MmsPart, k), "text", null);
										}
									}

									values.put(MessageData.mmsMainItem[i], this.body);
								}
							}
							else{
								if(this.body == null || this.body.equals("null")){

									for (int k = 0; k < MmsPart.length(); k++) {
										dataIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");

										String ct = oma.getString(oma.getArrayJsonObject(MmsPart, k), MessageData.mmsBackupPartItem[dataIndex], null);

										if (ct.contains("text")) {
											this.body = oma.getString(oma.getArrayJsonObject(MmsPart, k), "text", null);
											values.put(MessageData.mmsMainItem[i], this.body);
											break;
										}
									}
								}
								else{
									values.put(MessageData.mmsMainItem[i], this.body);
								}
							}
						}
					}
					else
					{
						if (this.body != null && !this.body.equals("null")) {
							values.put(MessageData.mmsMainItem[i], this.body);
						}
						else {
							values.put(MessageData.mmsMainItem[i], oma.getString(other_item[i], null));
						}

					}
				}
				else if (MessageData.mmsItemHeader[i].equals("msg_box"))
				{
					String temp2 = oma.getString(other_item[i], null);

					if (temp2 == null)
					{
						continue;
					}

					// The box value becomes msgType. OMA backups use the TYPE_CONVERT_OMA entry
					// unchanged, SSMMS4 backups add 1 and SSMMS5 backups subtract 1. Example: an
					// SSMMS5 entry "3" becomes "2". For any other backup URI msgType stays null.
					if(MessageData.mmsBackupUri.equals(Uri.parse("content://mms/")))
					{
						int convertInt = ShacoUtil.getDataIndex(MMSData.TYPE_OMA, temp2);
						this.msgType = (convertInt == -1) ? MMSData.TYPE_CONVERT_OMA[0] : MMSData.TYPE_CONVERT_OMA[convertInt];
					}
					else if(MessageData.mmsBackupUri.equals(Uri.parse("content://com.sec.mms.provider/mms/")))
					{
						int convertInt = ShacoUtil.getDataIndex(MMSData.TYPE_SSMMS4, temp2);
						this.msgType = (convertInt == -1) ? MMSData.TYPE_CONVERT_SSMMS4[0] : MMSData.TYPE_CONVERT_SSMMS4[convertInt];
						this.msgType = String.valueOf(Integer.valueOf(this.msgType)+1);
					}
					else if(MessageData.mmsBackupUri.equals(Uri.parse("content://sec.message.mms/")))
					{
						int convertInt = ShacoUtil.getDataIndex(MMSData.TYPE_SSMMS5, temp2);
						this.msgType = (convertInt == -1) ? MMSData.TYPE_CONVERT_SSMMS5[0] : MMSData.TYPE_CONVERT_SSMMS5[convertInt];
						this.msgType = String.valueOf(Integer.valueOf(this.msgType)-1);

					}

					values.put(MessageData.mmsMainItem[i], this.msgType);
				}
				else if (MessageData.mmsItemHeader[i].equals("m_type"))
				{
					String temp2 = oma.getString(other_item[i], null);

					// A missing m_type defaults to "132" when msgType is "1" and to "128"
					// otherwise, including when msgType is null.
					if (temp2 == null || temp2.equals("null"))
					{
						if (this.msgType == null || !this.msgType.equals("1"))
						{
							temp2 = "128";
						}
						else
						{
							temp2 = "132";
						}
					}

					values.put(MessageData.mmsMainItem[i], temp2);
				}
				else if (ShacoUtil.getDataIndex(MMSData.SAME_IMA800S,
						deviceInfo.getModel()) != -1)
				{
					// On SAME_IMA800S devices every other column is dropped and ct_t is forced to
					// "multipart/related".
					if (MessageData.mmsItemHeader[i].equals("ct_t"))
					{
						values.put(MessageData.mmsMainItem[i], "multipart/related");
					}
				}
				else
				{
					// Any other column copies the backup value under the same key, including the
					// string "null".
					String temp2 = oma.getString(MessageData.mmsBackupItem[i], null);
					values.put(MessageData.mmsMainItem[i], temp2);
				}
			}
		}

		// For OMA backups the thread comes from the addr rows. The first pass records in length
		// whether an "insert-address-token" row exists.
		if(MessageData.mmsBackupUriString.equals("content://mms/")){

			 String type =this.msgType;

			/* insert address token 주소가 추가되었는지 판단하는 변수*/
			int length = 0;

			JSONArray MmsAddr = oma.openArray("mmsaddr");

			for (int i = 0; MmsAddr != null && i < MmsAddr.length(); i++)
			{

				JSONObject object = oma.getArrayJsonObject(MmsAddr, i);
				this.address = oma.getString(object,"address", null);

				if(this.address.equals("insert-address-token")){
					length = 1;
					break;
				}
			}

			// Stays -1 when no addr row qualifies, and that -1 is stored as thread_id.
			long token = -1;


			// Addresses that are not phone numbers always set the thread. A phone number sets it
			// only for the type that matches the direction: 137 for received ("1") messages, or
			// 151 when a token row exists, and 151 for all others. The last qualifying row wins.
			for (int i = 0; MmsAddr != null && i < MmsAddr.length(); i++)
			{

				JSONObject object = oma.getArrayJsonObject(MmsAddr, i);

				this.address = oma.getString(object,"address", null);

				if (this.address.equals("insert-address-token"))
				{
					continue;
				}
				else
				{

					boolean isPhone = ThreadID.isPhoneNumber(this.address);

					if (isPhone)
					{
						String addr_type = oma.getString(object,"type", null);
						if("1".equals(type)){ //받은 메시지일때
							if(addr_type.equals("137")){
								token = ThreadID.getOrCreateThreadId(context,this.address);
							}
							else if(length != 0 && addr_type.equals("151")){
								token = ThreadID.getOrCreateThreadId(context,this.address);
							}
						}
						else//보낸 메시지일때
						{
							if(addr_type.equals("151")){ // 받는 사람 주소 타입일때
								token = ThreadID.getOrCreateThreadId(context,this.address);
							}
						}
					}
					else
					{
						token = ThreadID.getOrCreateThreadId(context,this.address);
					}
				}
			}
			values.put("thread_id", token);
		}
		else
		{
			// Other backups derive the thread from the address captured in the column loop.
			if (ThreadID.isEmailAddress(this.address))
			{
				long thID = ThreadID.getOrCreateThreadId(this.context, this.address);
				values.put("thread_id", thID);
			}
			else
			{
				long thID = ThreadID.getOrCreateThreadId(this.context, this.address);
				values.put("thread_id", thID);
			}
		}

		// For one fixed manufacturer value the row is inserted under the "inbox/" or "sent/" child
		// of the base depending on msgType. Other devices insert at the base URI.
		if (deviceInfo.getManufacturer().equals("pantech"))
		{
			if(!this.msgType.equals("200") && !this.msgType.equals("2")){	// 받은 메세지
				insertMmsUri = contentResolver.insert(Uri.parse(MessageData.mmsMainUriString + "inbox/"), values);
			}
			else{
				insertMmsUri = contentResolver.insert(Uri.parse(MessageData.mmsMainUriString + "sent/"), values);	// 보낸 메세지
			}
		}
		else {
			insertMmsUri = contentResolver.insert(MessageData.mmsMainUri, values);
		}
		return insertMmsUri;
	}

	/**
	 * Replaces the three characters in a fixed order; "&" goes first so entities added later are
	 * not escaped again. Example: "a<b & c" becomes "a&lt;b &amp; c". Quotes are left unchanged.
	 */
	public final String escapeXml(String body) {
		String[] dirty_html = { "&", "<", ">" };
		String[] clean_html = {"&amp;", "&lt;", "&gt;" };

		String in = body;
		for(int i = 0 ; i < dirty_html.length; i++)
		{
			in = in.replace(dirty_html[i], clean_html[i]);
		}

		return in;
	}

	/**
	 * Inserts each backed-up part under <base><id>/part/, maps its columns to this device's
	 * layout, and copies attachment files from the backup folder. When the backup had no smil
	 * part, a synthesized one is added. The fields body, partId, contentType and extension carry
	 * values from one part to the next, so column order within a part matters.
	 */
	public final int insertMmsParts(JsonToData oma, JSONArray array, String id, String model)
	{
		/*** mms Part Table 채우기 ***/
		if (array != null)
		{
			// part holds the backup key names and item the device column names, at matching
			// positions.
			String part[] = MessageData.mmsBackupPartItem;
			String item[] = MessageData.mmsMainPartItem;

			// smil 생성용
			String smilText = "";
			String smilVideo = "";
			String smilAudio = "";
			String smilImage = "";
			// Becomes 1 when any part is smil; the synthesized smil part is then skipped.
			int check_html = 0;

			for (int i = 0; i < array.length(); i++)
			{
				JSONObject object = oma.getArrayJsonObject(array, i);
				ContentValues values = new ContentValues();

				oma.getString(object,
						part[ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct")],
						null);

				// Models not in BODY_IN_PDU_DEVICE clear body per part, so each text part takes
				// its own text. Models in the list keep the body carried over from insertMms.
				if (ShacoUtil.getDataIndex(MMSData.BODY_IN_PDU_DEVICE, model) == -1)
				{
					body = null;
				}

				for (int j = 3; j < 17; j++)
				{
					if (MessageData.mmsItemPartHeader[j].equals("body"))
					{
						if (body == null || body.equals("null"))
						{
							body = oma.getString(object, part[j], null);
						}
					}
					// A body captured just above is kept even when this device has no body column,
					// because the "null" skip comes after it.
					if (item[j].equals("null"))
					{
						continue;
					}
					if (MessageData.mmsItemPartHeader[j].equals("_id"))
					{
						partId = oma.getString(object, part[j], null);
					}
					else if (MessageData.mmsItemPartHeader[j].equals("chset"))
					{
						// Reads contentType from an earlier "ct" column, or from the previous part
						// when ct comes later. Text parts get charset "106"; other parts keep a
						// backup value only when it is neither "null" nor "0".
						String charset = oma.getString(object, part[j], null);
						if (contentType.contains("text"))
						{
							values.put(item[j], "106");
						}
						else
						{
							if (charset != null && !charset.equals("null") && !charset.equals("0"))
							{
								values.put(item[j], oma.getString(object, part[j], null));
							}
						}
					}
					else if(MessageData.mmsItemPartHeader[j].equals("name"))
					{
						// Non-smil names are built from partId plus extension. Example: partId
						// "17" with ".jpg" gives "17.jpg", and an extension of "null" leaves just
						// "17".
						if(contentType.contains("text") && contentType.contains("smil"))
						{
							values.put(item[j], oma.getString(object, part[j], null));
						}
						else
						{
							if(this.extension != null && this.extension.equals("null"))
							{
								values.put(item[j], partId);
							}
							else
							{
								values.put(item[j], partId + this.extension);
							}
						}
					}
					else if (MessageData.mmsItemPartHeader[j].equals("fn"))
					{
						// For backups outside both model lists only parts from one manufacturer
						// string that are text get a file name. For listed models every text part
						// does.
						if(ShacoUtil.getDataIndex(MMSData.SAME_IMA760S,MessageData.backupModel) == -1
								&& ShacoUtil.getDataIndex(MMSData.SAME_IMA800S,MessageData.backupModel) == -1)
						{
							if (MessageData.backupManfacture.contains("PANTECH") && contentType.contains("text"))
							{
								values.put(item[j], partId + this.extension);
							}
						}
						else if(contentType.contains("text"))
						{
							values.put(item[j], partId + this.extension);
						}
					}
					else if (MessageData.mmsItemPartHeader[j].equals("cl"))
					{
						// Listed models keep the content location only for text parts; their media
						// parts get partId plus extension instead.
						if(ShacoUtil.getDataIndex(MMSData.SAME_IMA760S,MessageData.backupModel) == -1
								&& ShacoUtil.getDataIndex(MMSData.SAME_IMA800S,MessageData.backupModel) == -1)
						{
							values.put(item[j], oma.getString(object, part[j], null));
						}
						else if(contentType.contains("text"))
						{
							values.put(item[j], oma.getString(object, part[j], null));
						}
						else
						{
							values.put(item[j], partId + this.extension);
						}
					}
					else if (MessageData.mmsItemPartHeader[j].equals("text"))
					{
						// Text parts store the carried body, falling back to the part's own value
						// and then to "" so the column is never null.
						if(contentType.contains("text"))
						{
							if(body == null || body.equals("null")) {
								body = oma.getString(object, part[j], null);
								if(body == null || body.equals("null")) {
									body = "";
								}
							}

							values.put(item[j], body);
						}
						else
						{
							values.put(item[j], oma.getString(object, part[j], null));
						}
					}
					else if (MessageData.mmsItemPartHeader[j].equals("ct"))
					{
						// Text becomes text/plain and registers the fixed text reference for the
						// smil. Image, video and audio set the extension, normalize the type, and
						// record a smil element; each later part of the same kind replaces the
						// earlier element.
						contentType = oma.getString(object, part[j], null);

						if (contentType.contains("text"))
						{
							contentType = "text/plain";
							smilText = "<text src=\"cid:text_0.txt\" region=\"Text\"/>";
						}

						// 파일의 확장명을 붙이기 위해 ContentType을 체크한다.
						if (contentType.contains("image"))
						{
							this.extension =".jpg";
							contentType = "image/jpeg";
							smilImage = "<img src=\"" + partId + this.extension + "\" region=\"Image\"/>";
						}
						else if(contentType.contains("video"))
						{
							this.extension =".3gp";
							contentType = "video/3gpp";
							// Media durations in the synthesized smil are a fixed "4199ms".
							smilVideo = "<video src=\"" + partId + this.extension
									+ "\" region=\"Image\" dur=\"4199ms\"/>";
						}
						else if(contentType.contains("audio"))
						{
							this.extension =".amr";
							contentType = "audio/amr";
							smilAudio = "<audio src=\"" + partId + this.extension
									+ "\" dur=\"4199ms\"/>";
						}
						else if (contentType.contains("smil"))
						{
							check_html = 1;
						}
						else
						{
							// Unknown types set extension to the string "null", which the name
							// column treats as "no extension".
							this.extension = "null";
						}
						values.put(item[j], contentType);
					}
					else
					{
						String s = oma.getString(object, part[j], null);
						values.put(item[j], s);
					}

				}

				// Part 테이블에 저장한다.
				try
				{
					// The result is kept in the insertedUri field and used as the target for the
					// attachment copy below.
					insertedUri = contentResolver.insert(Uri.parse(MessageData.mmsMainUriString + id + partPath), values);
				}
				catch(SQLiteException e)
				{
					MLog.e(e);
					continue;
				}
				catch (UnsupportedOperationException e)
				{
					MLog.e(e);
					continue;
				}
				catch (IllegalStateException e)
				{
					MLog.e(e);
					continue;
				}
				catch (IllegalArgumentException e)
				{
					MLog.e(e);
					continue;
				}
				catch (NullPointerException e) {
					MLog.e(e);
					continue;
				}

				// 첨부 파일을 저장한다.
				if (!contentType.contains("text") && !contentType.contains("smil"))
				{
					writeToUri(insertedUri, (ShacoUtil.getBackupPath() + "mms/" + partId + this.extension), null);
				}
			}

			// smil 파트가 없으면 생성한다.
			if (check_html == 0) {
				// The synthesized smil uses a 320x480 root with an Image region filling the top
				// 320 px and a Text region 160 px tall below it. It references only the last
				// element recorded for each kind.
				ContentValues values = new ContentValues();

				values.put("mid", id);
				// seq -1 is the value this code gives the synthesized smil part; real parts copy
				// their seq from the backup.
				values.put("seq", -1);
				values.put("ct", "application/smil");
				values.put("name", "smil.xml");
				values.put("cid", "<smil>");
				values.put("text", "<smil><head><layout><root-layout-width=\"320px\" height=\"480px\"/>"
						+ "<region id=\"Image\" left=\"0\" top=\"0\" width=\"320px\" height=\"320px\" fit=\"meet\"/>"
						+ "<region id=\"Text\" left=\"0\" top=\"320px\" width=\"320px\" height=\"160px\" fit=\"meet\"/>"
						+ "</layout></head><body><par dur=\"5000ms\">"
						+ smilImage + smilVideo + smilAudio + smilText
						+ "</par></body></smil>");

				try
				{
					contentResolver.insert(Uri.parse(MessageData.mmsMainUriString + id + partPath), values);
				}
				catch(SQLiteException e)
				{
					MLog.e(e);
				}
				catch (UnsupportedOperationException e)
				{
					MLog.e(e);
				}
				catch (IllegalStateException e)
				{
					MLog.e(e);
				}
				catch (IllegalArgumentException e)
				{
					MLog.e(e);
				}
				catch (NullPointerException e) {
					MLog.e(e);
				}
			}
		}

		return 0;
	}

	/**
	 * 다중 수신자인지 체크하는 루틴
	 * 
	 * @param oma
	 * @return
	 */
	public final boolean isMultiRecipient(JsonToData oma)
	{
		// For OMA backups a box value of "1" is never multi-recipient. Otherwise addr rows whose
		// type is "151" are counted, and more than one means multiple recipients. Example: two 151
		// rows and one 137 row return true.
		if (MessageData.mmsBackupUriString.equals("content://mms/")) {
			String temp = oma.getString(MessageData.mmsBackupItem[ShacoUtil.getHeaderIndex(MessageData.mmsItemHeader, "msg_box")], null);

			if (temp.equals("1"))
			{
				return false;
			}

			String[] mappingItems = MessageData.mmsBackupAddrItem;
			JSONArray MmsAddr = oma.openArray("mmsaddr");
			// In case of MmsAddr null, return false.
			if (MmsAddr != null)
			{
				int length = MmsAddr.length();
				int typeCount = 0;

				for (int i = 0; i < length; i++)
				{
					JSONObject object = oma.getArrayJsonObject(MmsAddr, i);
					temp = oma.getString(object, mappingItems[ShacoUtil.getHeaderIndex(MessageData.mmsItemAddrHeader, "type")], null);

					if (temp.equals("151"))
					{ // 151 : RCV, 137:FROM
						typeCount++;
					}
				}

				// RCV type address greater than 1, recipients are multiple.
				if (typeCount > 1)
				{
					MLog.d("typeCount", String.valueOf(typeCount));
					return true;
				}
				else
				{
					MLog.d("typeCount", "1");
					return false;
				}
			}
			else
			{
				MLog.d("typeCount", "false");
				return false;
			}

		} else if (MessageData.mmsBackupUriString.equals("content://sec.message.mms/")){
			// 수신자의 정보에 ; 이 붙어있을 경우 다중 수신자임.
			String temp = oma.getString(MessageData.mmsBackupItem[ShacoUtil.getHeaderIndex(MessageData.mmsItemHeader, "address")], null);

			// For the two other backup providers, a ";" anywhere in the stored address marks a
			// multi-recipient message.
			if (temp.contains(";"))
			{
				return true;

			}
			else
			{
				return false;
			}

		} else if (MessageData.mmsBackupUriString.equals("content://com.sec.mms.provider/mms/")){

			// Same rule for the com.sec provider: "a;b" returns true.
			String temp = oma.getString(MessageData.mmsBackupItem[ShacoUtil.getHeaderIndex(MessageData.mmsItemHeader, "address")], null);
			// 수신자의 정보에 ; 이 붙어있을 경우 다중 수신자임.
			if (temp.contains(";"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		return false;

	}

	/**
	 * Like insertMms, but the address column is forced to address_ and the thread id always comes
	 * from address_. It also refreshes the manufacturer fields from the device and the backup
	 * JSON. this.address is not touched, so insertRecipients' fallback would not see this
	 * recipient.
	 */
	public final Uri insertMmsForRecipient(JsonToData mmsItems, String[] target_item, String[] other_item, String address_)
			throws SQLiteException, UnsupportedOperationException, IllegalStateException, IllegalArgumentException, NullPointerException
	{
		Uri insertMmsUri = null;
		ContentValues values = new ContentValues();

		// Unlike insertMms, address is not reset here, so it keeps the value from the previous
		// message.
		this.msgType = null;
		this.body = null;
		this.date = null;

		JSONArray MmsPart = mmsItems.openArray("mmspart");

		if (MmsPart != null)
		{
			MessageData.mainManfacture = deviceInfo.getManufacturer();
			MessageData.backupManfacture = mmsItems.getString("manfacture", null);

			// The column rules below match insertMms, with the same order requirements: date
			// before insert_time and alert_time, msg_box before m_type.
			for (int i = 8; i < 46; i++)
			{
				if(MessageData.mmsItemHeader[i].equals("body")) {
					if(this.body == null || this.body.equals("null")) {
						this.body = mmsItems.getString(MessageData.mmsBackupItem[i], null);
					}
				}
				if (target_item[i].equals("null"))
				{
					continue;
				}

				if (MessageData.mmsItemHeader[i].equals("sub"))
				{
					String subjectData = mmsItems.getString(MessageData.mmsBackupItem[i], null);

					if (subjectData == null || subjectData.equals("null"))
					{
						subjectData = "";
					}

					try
					{
						values.put(MessageData.mmsMainItem[i], new String(subjectData.getBytes("utf-8"), MessageData.mmsMainSubItem[2]));
					}
					catch (UnsupportedEncodingException e)
					{
						MLog.e(e);
					}
				}
				else if (MessageData.mmsItemHeader[i].equals("sub_cs"))
				{
					values.put(MessageData.mmsMainItem[i], "106");
				}
				else if (MessageData.mmsItemHeader[i].equals("read"))
				{
					values.put(MessageData.mmsMainItem[i], "1");
				}
				else if (MessageData.mmsItemHeader[i].equals("date"))
				{

					this.date = mmsItems.getString(MessageData.mmsBackupItem[i], null);

					if(this.date.length() > 10){
						this.date = this.date.substring(0,10);
					}
					values.put(MessageData.mmsMainItem[i], this.date);
				}
				else if (MessageData.mmsItemHeader[i].equals("insert_time"))
				{
					if(this.date.length() <= 10){
						this.date = this.date + "000";
					}
					values.put(MessageData.mmsMainItem[i], this.date);
				}
				else if(MessageData.mmsItemHeader[i].equals("alert_time"))
				{
					values.put(MessageData.mmsMainItem[i], this.date);
				}
				else if (MessageData.mmsItemHeader[i].equals("address"))
				{
					// Every copy of a split message carries only its own recipient in the address
					// column.
					values.put(MessageData.mmsMainItem[i], address_);
				}
				else if (MessageData.mmsItemHeader[i].equals("body"))
				{
					int dataIndex = -1;

					if (ShacoUtil.getDataIndex(MMSData.SAME_IMA800S,
							deviceInfo.getModel()) != -1)
					{
						dataIndex = ShacoUtil.getDataIndex(MMSData.SAME_IMA760S,MessageData.backupModel);
						if(dataIndex != -1){
							for (int k = 0; k < MmsPart.length(); k++)
							{
								dataIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");

								String ct = mmsItems.getString(
										mmsItems.getArrayJsonObject(MmsPart, k),
										MessageData.mmsBackupPartItem[dataIndex],
										null);

								if (ct.contains("text"))
								{
									this.body = mmsItems.getString(mmsItems.getArrayJsonObject(MmsPart, k), "body", null);
									values.put(MessageData.mmsMainItem[i], this.body);
									break;
								}
							}
						}
						else{
							dataIndex = ShacoUtil.getDataIndex(MMSData.SAME_IMA800S,deviceInfo.getModel());
							if (dataIndex != -1) {

								if (this.body != null && !this.body.equals("null")) {
									values.put(MessageData.mmsMainItem[i], this.body);
								}
								else {
									this.body = "";
									for (int k = 0; k < MmsPart.length(); k++) {
										dataIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");

										String ct = mmsItems.getString(mmsItems.getArrayJsonObject(MmsPart, k), MessageData.mmsBackupPartItem[dataIndex], null);

										if (ct.contains("text")) {
											this.body += mmsItems.getString(mmsItems.getArrayJsonObject(MmsPart, k), "text", null);
										}
									}

									values.put(MessageData.mmsMainItem[i], this.body);
								}
							}
							else{
								if(this.body == null || this.body.equals("null")){

									for (int k = 0; k < MmsPart.length(); k++) {
										dataIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");

										String ct = mmsItems.getString(mmsItems.getArrayJsonObject(MmsPart, k), MessageData.mmsBackupPartItem[dataIndex], null);

										if (ct.contains("text")) {
											this.body = mmsItems.getString(mmsItems.getArrayJsonObject(MmsPart, k), "text", null);
											values.put(MessageData.mmsMainItem[i], this.body);
											break;
										}
									}
								}
								else{
									values.put(MessageData.mmsMainItem[i], this.body);
								}
							}
						}
					}
					else
					{
						if (this.body != null && !this.body.equals("null")) {
							values.put(MessageData.mmsMainItem[i], this.body);
						}
						else {
							values.put(MessageData.mmsMainItem[i], mmsItems.getString(other_item[i], null));
						}

					}
				}
				else if (MessageData.mmsItemHeader[i].equals("msg_box"))
				{
					String temp2 = mmsItems.getString(other_item[i], null);
					if (temp2 == null)
					{
						continue;
					}

					// The box conversion is the same as in insertMms: OMA unchanged, SSMMS4 plus
					// 1, SSMMS5 minus 1.
					if(MessageData.mmsBackupUri.equals(Uri.parse("content://mms/")))
					{
						int convertInt = ShacoUtil.getDataIndex(MMSData.TYPE_OMA,
								temp2);
						this.msgType = (convertInt == -1) ? MMSData.TYPE_CONVERT_OMA[0]
								: MMSData.TYPE_CONVERT_OMA[convertInt];
					}
					else if(MessageData.mmsBackupUri.equals(Uri.parse("content://com.sec.mms.provider/mms/")))
					{
						int convertInt = ShacoUtil.getDataIndex(MMSData.TYPE_SSMMS4,
								temp2);
						this.msgType = (convertInt == -1) ? MMSData.TYPE_CONVERT_SSMMS4[0]
								: MMSData.TYPE_CONVERT_SSMMS4[convertInt];
						this.msgType = String.valueOf(Integer
								.valueOf(this.msgType) + 1);
					}
					else if(MessageData.mmsBackupUri.equals(Uri.parse("content://sec.message.mms/")))
					{
						int convertInt = ShacoUtil.getDataIndex(MMSData.TYPE_SSMMS5,
								temp2);
						this.msgType = (convertInt == -1) ? MMSData.TYPE_CONVERT_SSMMS5[0]
								: MMSData.TYPE_CONVERT_SSMMS5[convertInt];
						this.msgType = String.valueOf(Integer
								.valueOf(this.msgType) - 1);

					}

					values.put(MessageData.mmsMainItem[i], this.msgType);

				}
				else if (MessageData.mmsItemHeader[i].equals("m_type"))
				{
					String temp2 = mmsItems.getString(other_item[i], null);
					if (temp2 == null || temp2.equals("null"))
					{
						if (this.msgType == null || !this.msgType.equals("1"))
						{
							temp2 = "128";
						}
						else
						{
							temp2 = "132";
						}
					}

					values.put(MessageData.mmsMainItem[i], temp2);
				}
				else if (ShacoUtil.getDataIndex(MMSData.SAME_IMA800S,
						deviceInfo.getModel()) != -1)
				{
					if (MessageData.mmsItemHeader[i].equals("ct_t"))
					{
						values.put(MessageData.mmsMainItem[i], "multipart/related");
					}
				}
				else
				{
					String s = mmsItems.getString(MessageData.mmsBackupItem[i], null);
					values.put(MessageData.mmsMainItem[i], s);
				}
			}
		}

		// 쓰레드 아이디를 구함
		long threadId = ThreadID.getOrCreateThreadId(this.context, address_);
		// The thread is derived from this one recipient, so each split copy lands in that
		// recipient's own thread.
		values.put("thread_id", threadId);

		if (deviceInfo.getManufacturer().equals("pantech"))
		{
			if(!this.msgType.equals("200") && !this.msgType.equals("2")){ // 받은 메세지
				insertMmsUri = contentResolver.insert(Uri.parse(MessageData.mmsMainUriString + "inbox/"), values);
			}
			else{
				insertMmsUri = contentResolver.insert(Uri.parse(MessageData.mmsMainUriString + "sent/"), values);	// 보낸 메세지
			}
		}
		else
		{
			insertMmsUri = contentResolver.insert(MessageData.mmsMainUri, values);
		}

		return insertMmsUri;
	}

	/**
	 * Adds one addr row for message id with address "insert-address-token" and type "137". Charset
	 * is "36" when the manufacturer contains either of two fixed substrings and "106" otherwise.
	 * Only addr columns 3 through 7 are considered.
	 */
	public final int insertRecipientToken(String id, String Manufacture, String[] mms_addr)
			throws SQLiteException, UnsupportedOperationException, IllegalStateException, IllegalArgumentException, NullPointerException
	{
		ContentValues addrContentValues = new ContentValues();

		for (int k = 3; k < 8; k++)
		{
			if (MessageData.mmsItemAddrHeader[k].equals("msg_id"))
			{
				addrContentValues.put(mms_addr[k], id);
			}
			else if (MessageData.mmsItemAddrHeader[k].equals("address"))
			{
				addrContentValues.put(mms_addr[k], "insert-address-token");
			}
			else if (MessageData.mmsItemAddrHeader[k].equals("charset"))
			{
				if (!Manufacture.contains("lg") && !Manufacture.contains("pantech"))
				{
					addrContentValues.put(mms_addr[k], "106");
				}
				else
				{
					addrContentValues.put(mms_addr[k], "36");
				}
			}
			else if (MessageData.mmsItemAddrHeader[k].equals("type"))
			{
				addrContentValues.put(mms_addr[k], "137");
			}
		}
		// Uses the instance's mainUriString from queryMms as the base, not MessageData's.
		contentResolver.insert(Uri.parse(mainUriString + id + addrPath), addrContentValues);

		return 0;
	}

	/**
	 * Writes one type "151" addr row for the recipient, then a token row through
	 * insertRecipientToken, so each split copy ends up with exactly two addr rows.
	 */
	public final int insertRecipient(String id, String recipient)
			throws SQLiteException, UnsupportedOperationException, IllegalStateException, IllegalArgumentException, NullPointerException
	{
		String manfacture = deviceInfo.getManufacturer();
		String[] mms_addr = MessageData.mmsMainAddrItem;
		ContentValues addrContentValues = new ContentValues();

		for (int k = 3; k < 8; k++)
		{
			if (MessageData.mmsItemAddrHeader[k].equals("msg_id"))
			{
				addrContentValues.put(mms_addr[k], id);
			}
			else if (MessageData.mmsItemAddrHeader[k].equals("address"))
			{
				addrContentValues.put(mms_addr[k], recipient);
			}
			else if (MessageData.mmsItemAddrHeader[k].equals("charset"))
			{

				if (!manfacture.contains("lg") && !manfacture.contains("pantech"))
				{
					addrContentValues.put(mms_addr[k], "106");
				}
				else
				{
					addrContentValues.put(mms_addr[k], "36");
				}
			}
			else if (MessageData.mmsItemAddrHeader[k].equals("type"))
			{
				addrContentValues.put(mms_addr[k], "151");
			}
		}
		contentResolver.insert(Uri.parse(mainUriString+ id + addrPath), addrContentValues);
		insertRecipientToken(id, manfacture, mms_addr);
		return 0;
	}

	/**
	 * Restores a message's addr rows. When the backup has them, each is copied column by column
	 * with charset overridden by manufacturer. Without them a single row is built from the address
	 * and msgType fields left by insertMms, and a token row follows only for message types "200"
	 * and "2".
	 */
	public final int insertRecipients(JsonToData oma, JSONArray Addr_Table, String id)
			throws SQLiteException, UnsupportedOperationException, IllegalStateException, IllegalArgumentException, NullPointerException
	{
		String manfacture = deviceInfo.getManufacturer();

		if (Addr_Table != null)
		{
			String para[] = MessageData.mmsBackupAddrItem;
			String item[] = MessageData.mmsMainAddrItem;

			for (int i = 0; i < Addr_Table.length(); i++)
			{
				JSONObject object = oma.getArrayJsonObject(Addr_Table, i);
				ContentValues values = new ContentValues();

				// Device columns named "null" are skipped, and every remaining column except
				// charset takes the backup value under the matching key.
				for (int j = 3; j < 8; j++)
				{
					if (item[j].equals("null"))
					{
						continue;
					}
					else if (MessageData.mmsItemAddrHeader[j].equals("charset"))
					{
						if (!manfacture.contains("lg") && !manfacture.contains("pantech"))
						{
							values.put(item[j], "106");
						}
						else
						{
							values.put(item[j], "36");
						}
					}
					else
					{
						values.put(item[j], oma.getString(object, para[j], null));
					}

				}
				// One insert per backup row; exceptions from the provider propagate to the caller.
				contentResolver.insert(Uri.parse(mainUriString + id + addrPath), values);
			}
		}
		else
		{
			String[] mms_addr = MessageData.mmsMainAddrItem;
			ContentValues addrContentValues = new ContentValues();

			for (int k = 3; k < 8; k++)
			{
				if (MessageData.mmsItemAddrHeader[k].equals("msg_id"))
				{
					addrContentValues.put(mms_addr[k], id);
				}
				else if (MessageData.mmsItemAddrHeader[k].equals("address"))
				{
					// address comes from the last insertMms call, so this fallback assumes
					// insertMms ran for the same message just before.
					addrContentValues.put(mms_addr[k], address);
				}
				else if (MessageData.mmsItemAddrHeader[k].equals("charset"))
				{

					if (!manfacture.contains("lg") && !manfacture.contains("pantech"))
					{
						addrContentValues.put(mms_addr[k], "106");
					}
					else
					{
						addrContentValues.put(mms_addr[k], "36");
					}
				}
				else if (MessageData.mmsItemAddrHeader[k].equals("type"))
				{
					// Message types other than "200" and "2" get type "137", those two get "151";
					// a null msgType throws here.
					if(!this.msgType.equals("200") && !this.msgType.equals("2")){ // 받은 메세지
						addrContentValues.put(mms_addr[k], "137");
					}
					else
					{
						addrContentValues.put(mms_addr[k], "151");
					}
				}
			}
			// The token row is added only after the single fallback row, and only for the "200"
			// and "2" types.
			contentResolver.insert(Uri.parse(mainUriString + id + addrPath), addrContentValues);

			// Insert addr-token if message's box is sent message
			if(this.msgType.equals("200") || this.msgType.equals("2")){
				this.insertRecipientToken(id, manfacture, mms_addr);
			}
		}
		return 0;
	}

	/**
	 * Builds a content id from the clock and the address. The 15-character yyMMddHHmmssSSS stamp
	 * loses its first character, a "0" takes its place, and the last 8 characters of the address
	 * follow. An address of 8 characters or fewer, where start is not above 0, gets the fixed
	 * suffix "1112223" instead.
	 */
	@SuppressLint("SimpleDateFormat")
	public final String getTempFilePath2(String mmsAddr)
	{
		// 수신인 번호에서 뒤 8자리만 가져와서 사용한다.
		int start = mmsAddr.length() - 8;
		String contentNum = start > 0 ? mmsAddr.substring(start) : "1112223";

		Date currDate = new Date();
		// SimpleDateFormat is created per call, so no formatter instance is shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS");
		currDate.setTime(System.currentTimeMillis());
		String field_date = "0" + sdf.format(currDate).substring(1,15) + contentNum;

		MLog.d("currDate", field_date);
		MLog.d("currDate", sdf.format(currDate).substring(1,15));

		return field_date;
	}

	/**
	 * 컨텐츠를 URI로 등록한다<br>
	 *
	 * @param uri
	 *            URI
	 * @param content
	 *            smil이 null일 때 읽어 올 파일 경로
	 * @param smil
	 *            null이 아니면 EUC-KR로 기록할 문자열
	 * @return 성공 0, 실패 -1
	 */
	public final int writeToUri(Uri uri, String content, String smil)
	{
		// Copies either a backup file or a string into the provider stream for uri, returning 0 on
		// success and -1 on an I/O failure or a refused path.
		OutputStream os = null;
		InputStream input = null;
		try
		{
			// The path check applies only to file copies. A content path whose canonical form lies
			// outside backupPath/mms/, for example through "../" segments, returns -1 before any
			// stream is opened.
			if (smil == null && !isInBackupFolder(content))
			{
				MLog.d("attached file path is outside backup folder : " + content);
				return -1;
			}

			os = contentResolver.openOutputStream(uri);

			if (smil == null)
			{
				// Copies in 1024-byte chunks until read returns -1.
				input = new FileInputStream(content);

				int read = 0;
				byte[] bytes = new byte[1024];

				while ((read = input.read(bytes)) != -1)
				{
					os.write(bytes, 0, read);
				}

				input.close();
			}
			else
			{
				// String content is written as EUC-KR bytes in one write.
				byte[] bt = smil.getBytes("EUC-KR");
				os.write(bt);
			}

			os.flush();
			os.close();
		}
		catch (IOException e)
		{
			MLog.e(e);
			return -1;
		}
		finally
		{
			// closeQuietly runs on every path, covering the early returns and the exception path
			// as well as the normal one.
			FileUtil.closeQuietly(input);
			FileUtil.closeQuietly(os);
		}

		return 0;
	}

	/**
	 * Resolves both paths canonically, which removes "." and ".." segments and follows symbolic
	 * links. The base gets a trailing separator so a sibling folder such as ".../mms2/x" does not
	 * pass a prefix test against ".../mms".
	 */
	private boolean isInBackupFolder(String path) throws IOException
	{
		String base = new File(ShacoUtil.getBackupPath() + "mms/").getCanonicalPath();
		if (!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		// An IOException from getCanonicalPath propagates to writeToUri, whose catch turns it into
		// -1.
		return new File(path).getCanonicalPath().startsWith(base);
	}

	/**
	 * Stores one recipient's copy of a message as a single row on the sec.message.mms provider,
	 * then its parts with a generated HTML body, the same way as the inline branch in
	 * setDataIndex. Returns -2 for the placeholder address and -1 when the backup has no parts.
	 */
	public final int insertAsSms(JsonToData oma, String mmsAddress)
			throws SQLiteException, UnsupportedOperationException, IllegalStateException, IllegalArgumentException, NullPointerException
	{
		ContentValues values = new ContentValues();

		JSONArray MmsPart = oma.openArray("mmspart");

		if(mmsAddress.equals("insert-address-token")){
			return -2;
		}else if(MmsPart == null){
			return -1;
		}

		String type = null;
		String body = null;


		// Same column loop as the inline restore: body is read before the "null" skip, and msg_box
		// has to come before read because read tests type.
		for (int i=8; i < 46; i++){

			if(MessageData.mmsItemHeader[i].equals("body")) {
				body = oma.getString(MessageData.mmsBackupItem[i], null);
			}

			if (MessageData.mmsMainItem[i].equals("null"))
			{
				continue;
			}
			else if (MessageData.mmsItemHeader[i].equals("date"))
			{

				String temp2 = oma.getString(MessageData.mmsBackupItem[i], null);

				// A 10-digit date gains "000"; longer values are kept.
				if(temp2.length() <= 10){
					temp2 = temp2 + "000";
				}
				values.put(MessageData.mmsMainItem[i], temp2);

			}
			else if (MessageData.mmsItemHeader[i].equals("read"))
			{
				if(type.equals("2")){
					values.put(MessageData.smsMainItem[i], "1");
				}
				else
				{
					values.put(MessageData.smsMainItem[i], "0");
				}
			}
			else if (MessageData.mmsItemHeader[i].equals("sub"))
			{
				String subData = oma.getString(MessageData.mmsBackupItem[i], null);

				try
				{
					values.put(MessageData.mmsMainItem[i], new String(subData.getBytes(MessageData.mmsMainSubItem[2])));
				}
				catch (UnsupportedEncodingException e)
				{
					MLog.e(e);
				}
			}
			else if (MessageData.mmsItemHeader[i].equals("sub_type"))
			{
				values.put(MessageData.mmsMainItem[i],"11");
				values.put("super_type","1");
			}
			else if(MessageData.mmsItemHeader[i].equals("mms5_status")){
				values.put(MessageData.mmsMainItem[i],"202");
			}
			else if (MessageData.mmsItemHeader[i].equals("msg_box"))
			{
				String temp2 = oma.getString(MessageData.mmsBackupItem[i], null);

				if (temp2 == null)
				{
					continue;
				}

				// OMA box values map through TYPE_CONVERT_OMA plus 1 and SSMMS4 values through
				// TYPE_CONVERT_SSMMS4 plus 2. The result becomes type, which picks the main_type,
				// status and is_read set below.
				if(MessageData.mmsBackupUri.equals(Uri.parse("content://mms/")))
				{
					int convertInt = ShacoUtil.getDataIndex(MMSData.TYPE_OMA,
							temp2);
					temp2 = (convertInt == -1) ? MMSData.TYPE_CONVERT_OMA[0]
							: MMSData.TYPE_CONVERT_OMA[convertInt];
					temp2 = String
							.valueOf(Integer
									.valueOf(temp2) + 1);
				}
				else if(MessageData.mmsBackupUri.equals(Uri
						.parse("content://com.sec.mms.provider/mms/")))
				{
					int convertInt = ShacoUtil.getDataIndex(
							MMSData.TYPE_SSMMS4,
							temp2);
					temp2 = (convertInt == -1) ? MMSData.TYPE_CONVERT_SSMMS4[0]
							: MMSData.TYPE_CONVERT_SSMMS4[convertInt];
					temp2 = String
							.valueOf(Integer
									.valueOf(temp2) + 2);
				}
				else if(!MessageData.mmsBackupUri.equals(Uri.parse("content://sec.message.mms/")))
				{
					temp2 = type;
				}
				type = temp2;
				values.put(MessageData.mmsMainItem[i], type);
				if (type.equals("2")) {
					values.put("main_type", "100");
					values.put("status", "101");
					values.put("is_read", "1");
				} else {
					values.put("main_type", "200");
					values.put("status", "202");
					values.put("is_read", "0");
				}
			}
			else if (MessageData.mmsItemHeader[i].equals("address"))
			{
				// Both address columns carry only this recipient.
				values.put(MessageData.mmsMainItem[i], mmsAddress);
				values.put("from_to", mmsAddress);
			}
			else if (MessageData.mmsItemHeader[i].equals("body"))
			{
				int dataIndex;

				// SAME_IMA760S backups use the "body" of the first text part. A missing body is
				// built by joining all text parts. A stored body is kept only when the backup
				// model equals this device's model.
				dataIndex = ShacoUtil.getDataIndex(MMSData.SAME_IMA760S,MessageData.backupModel);

				if(dataIndex != -1){
					for (int k = 0; k < MmsPart.length(); k++)
					{
						dataIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");

						String ct = oma.getString(
								oma.getArrayJsonObject(MmsPart, k),
								MessageData.mmsBackupPartItem[dataIndex],
								null);

						if (ct.contains("text"))
						{
							body = oma.getString(oma.getArrayJsonObject(MmsPart, k), "body", null);
							values.put(MessageData.mmsMainItem[i], body);
							break;
						}
					}
				}
				else if(body == null || body.equals("null")){
					StringBuffer bodyData = new StringBuffer();

					for (int k = 0; k < MmsPart.length(); k++)
					{
						dataIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");

						String ct = oma.getString(oma.getArrayJsonObject(MmsPart, k), MessageData.mmsBackupPartItem[dataIndex], null);

						if (ct.contains("text"))
						{
							bodyData.append(oma.getString(oma.getArrayJsonObject(MmsPart, k), "text", null));
						}
					}

					body = "" + bodyData.toString();

					values.put(MessageData.mmsMainItem[i], body);
				}
				else{
					if(deviceInfo.getModel().equals(MessageData.backupModel)) {
						values.put(MessageData.mmsMainItem[i], body);
					}
				}
			}
		}

		// The new row's id addresses its part table.
		String id_mms5 = contentResolver.insert(Uri.parse("content://sec.message.mms/"), values).getLastPathSegment().trim();

		/*** mms Part Table 채우기 ***/
		String[] contentIds = new String[MmsPart.length()];
		// The HTML assembly below matches the inline branch, including the reversed image order
		// and the single text part.
		String strMedia = "";
		String strText = "";
		int check = 0;

		for (int i = 0; i < MmsPart.length(); i++) {

			JSONObject object = oma.getArrayJsonObject(MmsPart, i);

			int headerIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");
			String ct = oma.getString(object, MessageData.mmsBackupPartItem[headerIndex], null);

			if (ct.contains("smil") || (ct.contains("text") && check == 1))
			{
				continue;
			}

			if(body == null || body.contains("null"))
			{
				body = oma.getString(object, "text", null);
			}

			if(ShacoUtil.getDataIndex(MMSData.SAME_IMA760S,MessageData.backupModel) != -1){
				body = oma.getString(object, "body", null);
			}

			if (ct.contains("text"))
			{
				contentIds[i] = getTempFilePath2(mmsAddress);
				if (body != null && !body.equals("null")) {
					strText += "<font color=\"#000000\"> "+ escapeXml(body) + " </font>";
				}
				check = 1;
			}
			else if (ct.contains("image"))
			{
				contentIds[i] = getTempFilePath2(mmsAddress);

				if (strMedia.equals(""))
				{
					strMedia = strMedia + "<img src=\"cid:" + contentIds[i] + "\" width=\"100%\"/>";
				}
				else{
					strMedia = "<img src=\"cid:" + contentIds[i] + "\" width=\"100%\"/>" + strMedia;
				}
			}
			else if (ct.contains("video"))
			{
				contentIds[i] = getTempFilePath2(mmsAddress);
				strMedia += "<object classid=\"clsname:filemedia\" data=\"cid:" + contentIds[i] + "\" width=\"200\" height=\"150\" type=\"video/sktm\"></object>";
			}
			else if (ct.contains("audio"))
			{
				contentIds[i] = getTempFilePath2(mmsAddress);
				strMedia += "<object classid=\"clsname:filemedia\" data=\"cid:" + contentIds[i] + "\" width=\"45\" height=\"33\" type=\"audio/amr\"></object>";
			}
			else
			{
				contentIds[i] = getTempFilePath2(mmsAddress);
			}
		}

		String html = "<?xml version=\"1.0\" encoding=\"ks_c_5601-1987\"?>"
				+ "<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.1//EN\" \"http://www.wapforum.org/DTD/xhtml-mobile11.dtd\">"
				+ "<html><head>"
				+ "<meta http-equiv=\"Cache-Control\" content=\"No-Cache\"></meta>"
				+ "<title></title>" + "</head>"
				+ "<body style=\"margin-left:10px;margin-right:10px;word-break:break-all;\" bgcolor=\"#ffffff\">"
				+ strMedia + strText
				+ "</body></html>";

		String contentID = null;
		String extension = null;
		Uri uri_part = null;
		String contentType = null;
		int loop = 0;

		// Part insertion skips smil parts and every text part after the first. The text part gets
		// the HTML and media parts copy their backup files.
		for (int i = 0; i < MmsPart.length(); i++) {

			JSONObject object = oma.getArrayJsonObject(MmsPart, i);

			int headerIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");
			String ct = oma.getString(object, MessageData.mmsBackupPartItem[headerIndex], null);

			if (ct.contains("smil") || (ct.contains("text") && loop == 1))
			{
				continue;
			}

			ContentValues partContentValues = new ContentValues();

			for (int k = 3; k < 17; k++) {
				if(MessageData.mmsItemPartHeader[k].equals("body")) {
					if(body == null || body.equals("null")) {
						body = oma.getString(object, MessageData.mmsBackupPartItem[k], null);
					}
				}
				else if (MessageData.mmsMainPartItem[k].equals("null")) {
					continue;
				}
				else if (MessageData.mmsItemPartHeader[k].equals("_id"))
				{
					contentID = oma.getString(object, MessageData.mmsBackupPartItem[k], null);
				}
				else if (MessageData.mmsItemPartHeader[k].equals("mid"))
				{
					partContentValues.put(MessageData.mmsMainPartItem[k], id_mms5);
				}
				else if (MessageData.mmsItemPartHeader[k].equals("service_type")){
					partContentValues.put(MessageData.mmsMainPartItem[k], "0");
				}
				else if (MessageData.mmsItemPartHeader[k].equals("content_usage")){
					partContentValues.put(MessageData.mmsMainPartItem[k], "0");
				}
				else if (MessageData.mmsItemPartHeader[k].equals("ct")) {
					contentType = oma.getString(object,MessageData.mmsBackupPartItem[k], null);

					if (contentType.contains("text")) {
						contentType = "text/xhtml";
						extension = "";
					}
					else if (contentType.contains("image")) {
						contentType = "image/jpeg";
						extension = ".jpg";
					}
					else if (contentType.contains("video")) {
						contentType = "video/sktm";
						extension = ".3gp";
					}
					else if (contentType.contains("audio")) {
						contentType = "audio/amr";
						extension = ".amr";
					}
					else {
						extension = "null";
					}
					partContentValues.put(MessageData.mmsMainPartItem[k],contentType);
				} else if (MessageData.mmsItemPartHeader[k].equals("name")) {
					if (contentType.contains("text")) {
						partContentValues.put(MessageData.mmsMainPartItem[k], contentIds[i] + ".xhtml");
					}
					else if (extension != null && extension.equals("null")) {
						partContentValues.put(MessageData.mmsMainPartItem[k], contentID);
					}
					else {
						partContentValues.put(MessageData.mmsMainPartItem[k],contentID + extension);
					}
				} else if (MessageData.mmsItemPartHeader[k].equals("cid")) {
					partContentValues.put(MessageData.mmsMainPartItem[k], contentIds[i]);
				}
			}

			try
			{
				uri_part = contentResolver.insert(Uri.parse("content://sec.message.mms/"+ id_mms5 +"/part/"), partContentValues);
			}
			catch(SQLiteException e)
			{
				MLog.e(e);
				continue;
			}
			catch (UnsupportedOperationException e)
			{
				MLog.e(e);
				continue;
			}
			catch (IllegalStateException e)
			{
				MLog.e(e);
				continue;
			}
			catch (IllegalArgumentException e)
			{
				MLog.e(e);
				continue;
			}
			catch (NullPointerException e) {
				MLog.e(e);
				continue;
			}

			if (contentType.contains("text")) {
				writeToUri(uri_part, ShacoUtil.getBackupPath() + "mms/" + contentID + extension, html);
				loop = 1;
			} else if(!contentType.contains("smil")) {
				writeToUri(uri_part, ShacoUtil.getBackupPath() + "mms/" + contentID + extension, null);
			}
		}
		// When no text was produced, a fixed-name XHTML part is added and receives the HTML.
		if (strText.equals("")) {

			ContentValues partContentValues2 = new ContentValues();
			partContentValues2.put("message_id", id_mms5);
			partContentValues2.put("content_type", "text/xhtml");
			partContentValues2.put("content_id", getTempFilePath2(mmsAddress));
			partContentValues2.put("file_name", "0000000000.xhtml");

			try
			{
				 uri_part = contentResolver.insert(Uri.parse("content://sec.message.mms/" + id_mms5 +"/part/"), partContentValues2);
			}
			catch(SQLiteException e)
			{
				MLog.e(e);
			}
			catch (UnsupportedOperationException e)
			{
				MLog.e(e);
			}
			catch (IllegalStateException e)
			{
				MLog.e(e);
			}
			catch (IllegalArgumentException e)
			{
				MLog.e(e);
			}
			catch (NullPointerException e) {
				MLog.e(e);
			}

			writeToUri(uri_part, ShacoUtil.getBackupPath() + "mms/" + contentID + extension, html);
		}

		// One flush after the row and its parts are written.
		ShacoUtil.crFlush(contentResolver, MessageData.mmsMainUri);

		return 0;
	}

	/**
	 * Restores parts in the HTML layout: text and media references are merged into one XHTML text
	 * part, and each media part is inserted as its own row whose cid matches the reference in the
	 * HTML. If no text part exists, a standalone HTML part is added at the end. It reads and
	 * updates the body field left by insertMms.
	 */
	public final void insertParts(JsonToData oma, JSONArray MmsPart, String id, String localAddress) {
		/*** mms Part Table 채우기 ***/
		if (MmsPart != null)
		{
			// One generated content id per part index, shared by the HTML references and the cid
			// and fn columns of the matching part row.
			String[] array_file = new String[MmsPart.length()];

			// 텍스트, 이미지, 비디오, 오디오를 html로 합치기 위한 변수
			String strText = "";
			String strMedia = "";
			// Set after the first text part so later text parts are skipped, in both the HTML pass
			// and the insert pass.
			int check = 0;

			for (int i = 0; i < MmsPart.length(); i++)
			{
				JSONObject object = oma.getArrayJsonObject(MmsPart, i);
				int dataIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");
				String ct = oma.getString(object, MessageData.mmsBackupPartItem[dataIndex], null);

				if (ct.contains("smil") || (ct.contains("text") && check == 1))
				{
					continue;
				}

				// The fallback body is read through the "text" position in the part header rather
				// than a fixed key.
				if (this.body == null || this.body.contains("null"))
				{
					int textIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "text");
					this.body = oma.getString(object, MessageData.mmsBackupPartItem[textIndex], null);
				}
				if (ShacoUtil.getDataIndex(MMSData.SAME_IMA760S, MessageData.backupModel) != -1)
				{
					this.body = oma.getString(object, "body", null);
				}

				if (ct.contains("text"))
				{
					array_file[i] = getTempFilePath2(localAddress);
					if (this.body != null && !this.body.equals("null"))
					{
						// Assigned rather than appended, and after the first text part all others
						// are skipped, so only one text run reaches the HTML.
						strText = "<font face=\"T style\" style=\"font-family:monospace;font-size:30px;\" color=\"#000000\"> "
								+ escapeXml(this.body) + " </font>";
					}
					check = 1;
				}
				else if (ct.contains("image"))
				{
					array_file[i] = getTempFilePath2(localAddress);
					// Images are appended in order here, unlike the sec.message.mms path, which
					// puts later images first.
					strMedia += "<img width=\"100%\" src=\"cid:" + array_file[i] + "\"/>";
				}
				else if (ct.contains("video"))
				{
					array_file[i] = getTempFilePath2(localAddress);
					strMedia += "<object classid=\"clsname:filemedia\" data=\"cid:" + array_file[i] + "\" width=\"200\" height=\"150\" type=\"video/sktm\"></object>";
				}
				else if (ct.contains("audio"))
				{
					array_file[i] = getTempFilePath2(localAddress);
					strMedia += "<object classid=\"clsname:filemedia\" data=\"cid:" + array_file[i] + "\" width=\"45\" height=\"33\" type=\"audio/amr\"></object>";
				}
				else
				{
					array_file[i] = getTempFilePath2(localAddress);
				}
			}

			String html = "<?xml version=\"1.0\" encoding=\"ks_c_5601-1987\"?>"
					+ "<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.1//EN\" \"http://www.wapforum.org/DTD/xhtml-mobile11.dtd\">"
					+ "<html><head>"
					+ "<meta http-equiv=\"Cache-Control\" content=\"No-Cache\"></meta>"
					+ "<title></title>" + "</head>"
					+ "<body style=\"margin-left:10px;margin-right:10px;word-break:break-all;\" bgcolor=\"#ffffff\">"
					+ strMedia + strText
					+ "</body></html>";

			// Set when the text part stores the HTML, so later text parts are not inserted.
			int loop = 0;
			String partId = null;
			String extension = null;
			Uri insertedUri = null;
			String contentType = null;

			String para[] = MessageData.mmsBackupPartItem;
			String item[] = MessageData.mmsMainPartItem;

			for (int i = 0; i < MmsPart.length(); i++)
			{
				JSONObject object = oma.getArrayJsonObject(MmsPart, i);
				int dataIndex = ShacoUtil.getHeaderIndex(MessageData.mmsItemPartHeader, "ct");
				String ct = oma.getString(object, para[dataIndex], null);

				if (ct.contains("smil") || (ct.contains("text") && loop == 1))
				{
					continue;
				}

				ContentValues values = new ContentValues();

				for (int j = 3; j < 17; j++)
				{
					// Fills body only when it is still null; a string "null" is left as is.
					if (MessageData.mmsItemPartHeader[j].equals("body") && this.body == null) {
						this.body = oma.getString(object, para[j], null);
					}
					if (item[j].equals("null"))
					{
						continue;
					}
					else if (MessageData.mmsItemPartHeader[j].equals("_id"))
					{
						partId = oma.getString(object, para[j], null);
					}
					else if (MessageData.mmsItemPartHeader[j].equals("chset"))
					{
						String charset = oma.getString(object, para[j], null);
						// Text parts get charset "38"; other parts keep a backup value that is
						// neither "null" nor "0". contentType must already be set by an earlier
						// "ct" column.
						if (contentType.contains("text"))
						{
							values.put(item[j], "38");
						}
						else
						{
							if (charset != null && !charset.equals("null") && !charset.equals("0"))
							{
								values.put(item[j], oma.getString(object, para[j], null));
							}
						}
					}
					else if (MessageData.mmsItemPartHeader[j].equals("text"))
					{
						// The text part's text column holds the whole generated HTML, not the raw
						// text.
						if(contentType.contains("text"))
						{
							values.put(item[j], html);
							loop = 1;
						}
						else
						{
							values.put(item[j], oma.getString(object, para[j], null));
						}
					}
					else if (MessageData.mmsItemPartHeader[j].equals("seq"))
					{
						// Every restored part is written with seq "0".
						values.put(item[j], "0");
					}
					else if (MessageData.mmsItemPartHeader[j].equals("ct"))
					{
						contentType = oma.getString(object, para[j], null);

						if (contentType.contains("text"))
						{
							extension = "";
							contentType = "text/xhtml";
						}
						else if (contentType.contains("image"))
						{
							contentType = "image/jpeg";
							extension = ".jpg";
						}
						else if (contentType.contains("video"))
						{
							contentType = "video/sktm";
							extension = ".3gp";
						}
						else if (contentType.contains("audio"))
						{
							contentType = "audio/amr";
							extension = ".amr";
						}
						else
						{
							extension = "null";
						}
						values.put(item[j], contentType);
					}
					else if (MessageData.mmsItemPartHeader[j].equals("name"))
					{
						// The text part is always named "message". Media parts use partId plus
						// extension, or bare partId when extension is the string "null".
						if(contentType.contains("text"))
						{
							values.put(item[j], "message");
						}
						else if (extension != null && extension.equals("null"))
						{
							values.put(item[j], partId);
						}
						else
						{
							values.put(item[j], partId + extension);
						}
					}
					else if(MessageData.mmsItemPartHeader[j].equals("cid"))
					{
						values.put(item[j], array_file[i]);
					}
					else if (MessageData.mmsItemPartHeader[j].equals("fn"))
					{
						// The text part's file name is its generated cid plus ".html"; media parts
						// reuse partId plus extension.
						if(contentType.contains("text"))
						{
							values.put(item[j], array_file[i] + ".html");
						}
						else
						{
							values.put(item[j], partId + extension);
						}
					}
					else if(MessageData.mmsItemPartHeader[j].equals("cd")){
						// Every restored part is marked with content disposition "attachment".
						values.put(item[j], "attachment");
					}
					else if(MessageData.mmsItemPartHeader[j].equals("body"))
					{
						if(contentType.contains("text"))
						{
							values.put(item[j], this.body);
						}
					}
					else if(MessageData.mmsItemPartHeader[j].equals("service_type"))
					{
						values.put(item[j],"0");
					}
				}

				// Part 테이블에 저장한다.
				try
				{
					// Inserted under the static MessageData.mmsMainUriString base; failures skip
					// to the next part.
					insertedUri = contentResolver.insert(Uri.parse(MessageData.mmsMainUriString + id + partPath), values);
				}
				catch(SQLiteException e)
				{
					MLog.e(e);
					continue;
				}
				catch (UnsupportedOperationException e)
				{
					MLog.e(e);
					continue;
				}
				catch (IllegalStateException e)
				{
					MLog.e(e);
					continue;
				}
				catch (IllegalArgumentException e)
				{
					MLog.e(e);
					continue;
				}
				catch (NullPointerException e) {
					MLog.e(e);
					continue;
				}

				// 첨부 파일을 저장한다.
				if (!contentType.contains("text") && !contentType.contains("smil"))
				{
					// Only parts that are neither text nor smil get file data, copied from
					// backupPath/mms/<partId><extension>.
					writeToUri(insertedUri, (ShacoUtil.getBackupPath() + "mms/" + partId + extension), null);
				}
			}

			// With no text part, a standalone HTML part is added whose cid, fn and cl all derive
			// from one generated id, e.g. "<id>" for cl and "id.html" for fn.
			if (strText.equals("")) {

				String url = getTempFilePath2(localAddress);

				ContentValues values = new ContentValues();

				values.put("mid", id);
				values.put("ct", "text/xhtml");
				values.put("name", "message");
				values.put("cid", url);
				values.put("fn", url + ".html");
				values.put("cl", "<" + url + ">");
				values.put("text", html);

				try
				{
					insertedUri = contentResolver.insert(Uri.parse(MessageData.mmsMainUriString + id + partPath), values);
				}
				catch(SQLiteException e)
				{
					MLog.e(e);
				}
				catch (UnsupportedOperationException e)
				{
					MLog.e(e);
				}
				catch (IllegalStateException e)
				{
					MLog.e(e);
				}
				catch (IllegalArgumentException e)
				{
					MLog.e(e);
				}
				catch (NullPointerException e) {
					MLog.e(e);
				}

				// The file path is not read when the string argument is set, so only the HTML is
				// written to the new part.
				writeToUri(insertedUri, (ShacoUtil.getBackupPath() + "mms/" + partId + extension), html);
			}
		}
	}

	/**
	 * Returns the list of addresses for a multi-recipient message: every addr row for OMA backups,
	 * or the ";"-separated address for the other two providers. Returns null when the OMA backup
	 * has no addr array or the provider URI is unknown.
	 */
	public final String[] getRecipients(JsonToData backupDATA)
	{
		if (MessageData.mmsBackupUriString.equals("content://mms/")){

			String temp = "";
			String[] mappingItems = MessageData.mmsBackupAddrItem;

			JSONArray MmsAddr = backupDATA.openArray("mmsaddr");

			if (MmsAddr != null)
			{
				int length = MmsAddr.length();
				// Every row is kept, placeholders included; callers skip "insert-address-token"
				// themselves.
				String[] recipient = new String[length];

				for (int i = 0; i < length; i++)
				{
					JSONObject object = backupDATA.getArrayJsonObject(MmsAddr, i);
					temp = backupDATA.getString(object, mappingItems[ShacoUtil.getHeaderIndex(MessageData.mmsBackupAddrItem, "address")], null);
					recipient[i] = temp;
				}

				return recipient;
			}
			else
			{
				MLog.d("ja", "null");

				return null;
			}

		} else if (MessageData.mmsBackupUriString.equals("content://sec.message.mms/")){
			// 수신자의 정보에 ; 이 붙어있을 경우 다중 수신자임. 따라서 split 해야함.
			String temp = backupDATA.getString(MessageData.mmsBackupItem[ShacoUtil.getHeaderIndex(MessageData.mmsItemHeader, "address")], null);
			String delimiter = ";";

			// StringTokenizer drops empty tokens, so "a;;b;" yields ["a", "b"], and countTokens
			// sizes the array exactly.
			StringTokenizer token = new StringTokenizer(temp, delimiter);

			String recipients[] = new String[token.countTokens()];

			int index = 0;

			while(token.hasMoreTokens()){
				temp = token.nextToken();
				recipients[index++] = temp;
			}

			return recipients;

		} else if (MessageData.mmsBackupUriString.equals("content://com.sec.mms.provider/mms/")){
			// Same splitting rule for the com.sec provider's address column.
			String temp = backupDATA.getString(MessageData.mmsBackupItem[ShacoUtil.getHeaderIndex(MessageData.mmsItemHeader, "address")], null);
			String delimiter = ";";

			StringTokenizer token = new StringTokenizer(temp, delimiter);

			String recipients[] = new String[token.countTokens()];

			int index = 0;

			while(token.hasMoreTokens()){
				temp = token.nextToken();
				recipients[index++] = temp;
			}

			return recipients;
		}

		return null;
	}

	/**
	 * 메시지의 파트 정보를 json에 기록하고 첨부 파일을 백업 폴더로 복사한다.
	 */
	public final Pair<Boolean, List<String>> exportParts(String id, DataToJson dataToJson, String KddiRepresentationThing, String backupFolderPath)
	{
		// Becomes true only when the part query and loop finish without one of the caught runtime
		// exceptions. An I/O failure on one attachment is logged and does not change it.
		boolean success = false;
		List<String> backupFilePathList = new ArrayList<String>();

		Cursor cursor = null;

		try
		{
			// The main URI is compared by its string form with "null" before any part query.
			if(mainUri.toString().equals("null"))
			{
				return Pair.create(false, backupFilePathList);
			}

			// The com.sec provider keeps parts in mms_contents filtered by RootID; other providers
			// use <base><id>/part/.
			if(mainUriString.equals("content://com.sec.mms.provider/mms/")){
				cursor = contentResolver.query(Uri.parse("content://com.sec.mms.provider/mms_contents/"), null,
						"RootID =" + id, null, sortOrder);
			}
			else {
				cursor = contentResolver.query(Uri.parse(mainUriString + id
						+ partPath), null, null, null, sortOrder);
			}

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					// Each part becomes a JSON object with the newest part header and header
					// version before all its columns, collected under "mmspart".
					JSONArray mmsPartArray = dataToJson.openArray();

					do
					{
						JSONObject object = dataToJson.newJson();

						// Part 헤더 저장
						StringBuffer partHeaderBuf = new StringBuffer();
						for (int i = 0; i < MMSPartItem.ITEMHEADER[MMSPartItem.ITEMHEADER.length - 1].length; i++)
						{
							String tokenData = MMSPartItem.ITEMHEADER[MMSPartItem.ITEMHEADER.length - 1][i] + ",";
							partHeaderBuf.append(tokenData);
						}
						String addrHeaderValue = partHeaderBuf.toString();
						dataToJson.addJson(object, "header", addrHeaderValue);

						// Part 헤더버전 저장
						dataToJson.addJson(object, "headerversion",
								MMSData.HEADER_VERSION[MMSData.HEADER_VERSION.length - 1]);

						String contentID = null;
						String contentType = null;

						for (int j = 0; j < cursor.getColumnCount(); j++)
						{
							String projection_part = cursor.getColumnName(j);
							String value = cursor.getString(j);

							if (value == null)
							{
								value = "null";
							}

							// Picks the id and content type from whichever column name the
							// provider uses. A part with no content-type column leaves contentType
							// null, and the NullPointerException below makes the whole message
							// fail.
							if(projection_part.equals("_id") ||	projection_part.equals("ContentIDX")){
								contentID = value;
							}
							else if (projection_part.equals("ct") || projection_part.equals("content_type") || projection_part.equals("ContentType")) {
								contentType = value;
							}

							dataToJson.addJson(object, projection_part, value);
						}
						dataToJson.addArray(mmsPartArray, object);

						String extension = null;

						// Only image, video and audio get an extension. Other non-text types keep
						// null, which concatenates as the text "null": part "12" becomes file
						// "12null".
						if (contentType.contains("image"))
						{
							extension =".jpg";
						}
						else if(contentType.contains("video"))
						{
							extension =".3gp";
						}
						else if(contentType.contains("audio"))
						{
							extension =".amr";
						}
						else
						{
							extension = null;
						}

						// Only non-text, non-smil parts have files copied; text stays inside the
						// JSON.
						if (!contentType.contains("text") && !contentType.contains("smil"))
						{
							// 첨부 파일을 백업 폴더로 복사한다.
							InputStream is = null;
							// The source stream is opened from KddiRepresentationThing followed by
							// contentID, the layout's part-data URI plus the part id.
							FileOutputStream out = null;

							try
							{
								is = this.contentResolver.openInputStream(Uri.parse(KddiRepresentationThing + contentID));

								// mkdir creates only one level, so the parent of backupFolderPath
								// has to exist already.
								File file = new File(backupFolderPath);
								if (!file.exists())
								{
									file.mkdir();
								}

								File file2 = new File(backupFolderPath + File.separator + "mms/");
								if (!file2.exists())
								{
									file2.mkdir();
								}

								// Files go to <backupFolderPath>/mms/<contentID><extension>, the
								// same name restore builds from partId and extension.
								String pathFile = new File(file2, contentID + extension).getPath();
								MLog.d("attached file path : " + pathFile);
								out = new FileOutputStream(pathFile);

								byte[] buf = new byte[1024];
								long len = 0;
								int read;
								while (  (read = is.read( buf, 0, buf.length ) ) != -1 ){
									out.write( buf, 0, read );
									len += read;
								}

								// A zero-byte copy still leaves its file on disk but is not
								// listed, so the caller only receives files with content.
								if(len > 0) {
									backupFilePathList.add(pathFile);
								}

								out.flush();
								out.close();
								is.close();
							}
							catch (IOException e)
							{
								MLog.e(e);
							}
							finally
							{
								// Both streams are closed again on every path; a second close
								// after the explicit ones has no further effect.
								try
								{
									if( is != null ) {
										is.close();
									}
									if( out != null ) {
										out.close();
									}
								}
								catch( IOException e )
								{
									MLog.e(e);
								}
							}
						}
					} while (cursor.moveToNext());

					dataToJson.closeArray(mmsPartArray, "mmspart");
				}
			}
			success = true;
		}
		catch(SQLiteException e)
		{
			MLog.e(e);
		}
		catch (UnsupportedOperationException e)
		{
			MLog.e(e);
		}
		catch (IllegalStateException e)
		{
			MLog.e(e);
		}
		catch (IllegalArgumentException e)
		{
			MLog.e(e);
		}
		catch (NullPointerException e) {
			MLog.e(e);
		}
		finally
		{
			// The part cursor is closed whether the export succeeded or not.
			ShacoUtil.closeCursor(cursor);
		}
		return Pair.create(success, backupFilePathList);
	}

	/**
	 * Always the same path in app-private storage, so getData's appends from one run all go to a
	 * single file.
	 */
	public final String getTempFilePath()
	{
		return context.getFilesDir() + File.separator + "ClinkMMS" + ".crypto";
	}

	/**
	 * 첨부 파일의 전체 크기를 계산하여 부족한 저장 공간을 구한다.
	 * @return 부족한 용량 (충분하면 0)
	 */
	public final long calculateRequiredSpace(ProgressNotifier progressNotifier)
	{
		// Walks the shared cursor from its current row, which getData has placed at the first row,
		// summing the bytes of every non-text, non-smil attachment. It returns how many bytes free
		// space falls short of that total plus a 100 MB margin, or 0. It leaves the cursor past
		// its last row.
		MLog.d("getData() start");
		int count = cursor.getCount();
		long totalSize = 0L;
		int index = 0;

		sizeCheck:
		{
			do
			{
				// makeBackupHeader is called only for the layout index it returns; the JSON it
				// fills is discarded.
				int dataIndex = makeBackupHeader(new DataToJson());

				if (cursor == null)
				{
					progressNotifier.error(UDM.RESULT_CODE.ERROR_SYSTEM);
					progressNotifier.complete(null);
					totalSize = 0L;
					break sizeCheck;
				}

				String msgId = null;
				for (int i = 0; i < cursor.getColumnCount(); i++)
				{
					// Cancellation sets the total to 0 and leaves the loop. The margin comparison
					// below still runs, so with under 100 MB free a cancelled run still reports a
					// shortfall.
					if (cancelFlag.get())
					{
						totalSize = 0L;
						break sizeCheck;
					}

					String columnName = cursor.getColumnName(i);
					// Only the message id is read here; no column values are copied.
					if (columnName.equals("_id") || columnName.equals("RootID"))
					{
						msgId = cursor.getString(i);
					}
				}

				boolean isChecked = false;
				Cursor partCursor = null;
				try
				{
					// The part query mirrors exportParts, so the sizes counted here match the
					// files that will be copied.
					if (!mainUri.toString().equals("null"))
					{
						if (mainUriString.equals("content://com.sec.mms.provider/mms/"))
						{
							partCursor = contentResolver.query(Uri.parse("content://com.sec.mms.provider/mms_contents/"), null,
									"RootID =" + msgId, null, sortOrder);
						}
						else
						{
							partCursor = contentResolver.query(Uri.parse(mainUriString + msgId + partPath), null, null, null, sortOrder);
						}

						if (partCursor != null && partCursor.moveToFirst())
						{
							do
							{
								String contentType = null;
								String contentID = null;

								for (int j = 0; j < partCursor.getColumnCount(); j++)
								{
									String columnName = partCursor.getColumnName(j);
									String value = partCursor.getString(j);
									if (value == null)
									{
										value = "null";
									}

									if (columnName.equals("_id") || columnName.equals("ContentIDX"))
									{
										contentID = value;
									}
									else if (columnName.equals("ct") || columnName.equals("content_type") || columnName.equals("ContentType"))
									{
										contentType = value;
									}
								}

								String extension;
								if (contentType.contains("image"))
								{
									extension = ".jpg";
								}
								else if (contentType.contains("video"))
								{
									extension = ".3gp";
								}
								else if (contentType.contains("audio"))
								{
									extension = ".amr";
								}
								else
								{
									extension = null;
								}

								if (!contentType.contains("text") && !contentType.contains("smil"))
								{
									InputStream is = null;
									// The whole attachment stream is read just to count its bytes,
									// so this pass reads every attachment once in full before the
									// copy pass.
									try
									{
										is = contentResolver.openInputStream(Uri.parse(MMSPartItem.DEVICEITEMDATA[dataIndex][2] + contentID));
										MLog.d("attached file path : " + contentID + extension);

										byte[] buf = new byte[1024];
										long fileSize = 0L;
										int read;
										while ((read = is.read(buf, 0, buf.length)) != -1)
										{
											fileSize += read;
										}
										// Example: attachments of 2 MB and 3 MB add 5242880 to the
										// total.
										totalSize += fileSize;

										MLog.d("getData() file read size : " + fileSize + ", path : " + contentID + extension);
										is.close();
									}
									catch (IOException e)
									{
										MLog.e(e);
									}
									finally
									{
										if (is != null)
										{
											try
											{
												is.close();
											}
											catch (IOException e)
											{
												MLog.e(e);
											}
										}
									}
								}
							} while (partCursor.moveToNext());
						}
						// Only messages whose part query finished without a caught exception
						// advance the size-check progress count.
						isChecked = true;
					}
				}
				catch (SQLiteException e)
				{
					MLog.e(e);
				}
				catch (UnsupportedOperationException e)
				{
					MLog.e(e);
				}
				catch (IllegalStateException e)
				{
					MLog.e(e);
				}
				catch (IllegalArgumentException e)
				{
					MLog.e(e);
				}
				catch (NullPointerException e)
				{
					MLog.e(e);
				}
				finally
				{
					ShacoUtil.closeCursor(partCursor);
				}

				if (isChecked)
				{
					index++;
					progressNotifier.progress(ProgressNotifier.ProgressType.SIZE_CHECK, index, count);
					if (cursor == null)
					{
						break;
					}
				}
			} while (cursor.moveToNext());

			MLog.d("getData() end totalSize : " + totalSize);
		}

		// Free space is measured on the data partition, where the temp JSON file is written.
		long freeSpace = StorageUtil.getFreeSpace(Environment.getDataDirectory().getAbsolutePath());
		// 첨부 파일 크기에 100MB 여유 공간을 더한다.
		long requiredSize = totalSize + 104857600L;
		long notEnoughSpace;
		// Example: 50 MB of attachments need 150 MB; with 120 MB free the shortfall is 31457280
		// bytes, and with 200 MB free the result is 0.
		if (requiredSize > freeSpace)
		{
			notEnoughSpace = requiredSize - freeSpace;
		}
		else
		{
			notEnoughSpace = 0L;
		}
		MLog.d(String.format("checkPartSize() needSize:%,3d  totalSizeLimit:%,3d  freeSpaceLimit:%,3d  notEnoughSpace:%,3d",
				Long.valueOf(totalSize), Long.valueOf(104857600L), Long.valueOf(freeSpace), Long.valueOf(notEnoughSpace)));
		// Positive means too little space, and getData then reports ERROR_FREE_SPACE with this
		// value.
		return notEnoughSpace;
	}
}
