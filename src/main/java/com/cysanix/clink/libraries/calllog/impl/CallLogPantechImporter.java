/*
 * Writes exported call-log entries into the platform call log, whose rows carry a type_ex column
 * and may also carry feature, reject and msgtype columns. imports first probes the provider for
 * the optional columns. It then either deletes existing matching rows or filters out entries
 * already present. Each remaining item goes through toContentValues, and the resulting inserts are
 * queued on an ApplyBatchHolder that applies them in chunks. typeMappings turns the exported
 * numeric type into the stored type, type_ex and feature or msgtype values, and both the insert
 * path and the duplication check read it. The column flags are instance state set by imports and
 * read by toContentValues, so conversion relies on the probe having run first.
 */
package com.cysanix.clink.libraries.calllog.impl;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.SparseArray;

import com.cysanix.clink.libraries.BaseImporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.DuplicationConstants;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.calllog.CallLogItem;
import com.cysanix.clink.libraries.calllog.CallLogItems;
import com.cysanix.clink.libraries.utils.ApplyBatchHolder;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallLogPantechImporter extends BaseImporter implements ICallLogImporter {
public ComponentOptions options;
public ApplyBatchHolder importBatch;
public String deleteSelection;
/**
 * Keyed by the exported type number; an item whose key is missing is not imported.
 */
public SparseArray<PantechTypeMapping> typeMappings;

/**
 * Set to true by the probe in imports and never reset; toContentValues writes a column only when
 * its flag is set, so inserts name only columns the provider has.
 */
public boolean featureColumnSupported = false;
public boolean rejectColumnSupported = false;
public boolean msgTypeColumnSupported = false;


/**
 * One target row shape; feature defaults to 0 and msgType to empty, and each constructor overrides
 * at most one of them.
 */
public static class PantechTypeMapping {
	public int type;
	public int typeEx;
	public int feature = 0;
	public String msgType = "";

	public PantechTypeMapping(int type, int typeEx) {
		this.type = type;
		this.typeEx = typeEx;
	}
	
	public PantechTypeMapping(int type, int typeEx, int feature) {
		this.type = type;
		this.typeEx = typeEx;
		this.feature = feature;
	}

	public PantechTypeMapping(int type, int typeEx, String msgType) {
		this.type = type;
		this.typeEx = typeEx;
		this.msgType = msgType;
	}
	

}

public CallLogPantechImporter(Context context, ComponentOptions options) {
	super(context);
	contentUri = CallLog.Calls.CONTENT_URI;
	// Rows with call types 1 to 3 and type_ex 0, 3 or 4, leaving out numbers shaped like text with
	// an @ followed later by a dot.
	selection = "type in (1,2,3) and type_ex in (0,3,4) and number not like '%_@__%.__%'";
	// Broader than selection: it also matches type_ex 1, the value written by the message mappings
	// (keys 21 to 32), so replace mode clears those rows before they are reinserted.
	deleteSelection = "type in (1,2,3) and type_ex in (0,1,3,4) and number not like '%_@__%.__%'";
	this.options = options;
	typeMappings = new SparseArray<PantechTypeMapping>();

	// key: exported call log type, value: Pantech type, type_ex and feature / message type
	typeMappings.put(1, new PantechTypeMapping(CallLog.Calls.INCOMING_TYPE, 0));
	typeMappings.put(2, new PantechTypeMapping(CallLog.Calls.OUTGOING_TYPE, 0));
	typeMappings.put(3, new PantechTypeMapping(CallLog.Calls.MISSED_TYPE, 0));
	// Key 4 is the same incoming row as key 1 but with feature 1; key 14 repeats this for type_ex
	// 3.
	typeMappings.put(4, new PantechTypeMapping(CallLog.Calls.INCOMING_TYPE, 0, 1) );
	typeMappings.put(11, new PantechTypeMapping(CallLog.Calls.INCOMING_TYPE, 3));
	typeMappings.put(12, new PantechTypeMapping(CallLog.Calls.OUTGOING_TYPE, 3));
	typeMappings.put(13, new PantechTypeMapping(CallLog.Calls.MISSED_TYPE, 3));
	typeMappings.put(14, new PantechTypeMapping(CallLog.Calls.INCOMING_TYPE, 3, 1) );
	// Message entries use type_ex 1 and carry their kind in msgType, which toContentValues writes
	// only for these four keys.
	typeMappings.put(21, new PantechTypeMapping(CallLog.Calls.INCOMING_TYPE, 1, "SMS") );
	typeMappings.put(22, new PantechTypeMapping(CallLog.Calls.OUTGOING_TYPE, 1, "SMS") );
	typeMappings.put(31, new PantechTypeMapping(CallLog.Calls.INCOMING_TYPE, 1, "MMS") );
	typeMappings.put(32, new PantechTypeMapping(CallLog.Calls.OUTGOING_TYPE, 1, "MMS") );
}

@Override
public void imports(ComponentItems items, ProgressNotifier notifier) throws InterruptedException {
	
	if (!checkContentUri()) {
		MLog.e("CallLog Not supported - contentUri : " + contentUri.toString());
		notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
		notifier.complete(null);
		return;
	}
	// detect which optional columns the call log provider has
	Cursor c = context.getContentResolver().query(contentUri, null, null, null ,null);
	// The full-table query is used only to read column names; a null or closed cursor leaves all
	// three flags false.
	if(c !=null && !c.isClosed()){
		if(c.getColumnIndex("feature") != -1){
			featureColumnSupported = true;
		}
		if(c.getColumnIndex("reject") != -1){
			rejectColumnSupported = true;
		}
		if(c.getColumnIndex("msgtype") != -1){
			msgTypeColumnSupported = true;
		}
		c.close();
	}
	CallLogItems i = (CallLogItems) items;
	List<CallLogItem> callLogItems = i.getCallLogItems();

	int totalCount = callLogItems.size();

	if (totalCount < 1) {
		notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
		notifier.complete(null);
		return;
	}

	// Without options, the import runs in replace mode.
	boolean isSkipDublicatedItems = options != null && options.isSkipDubplicateItems();

	if (isSkipDublicatedItems == false) {
		try {
			// Replace mode removes matching rows first; a SecurityException is reported and
			// rethrown, while other failures are only logged and the import continues.
			deleteAll("_id", deleteSelection);
		} catch (SecurityException e) {
			MLog.e(e);
			notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), totalCount);
			throw e;
		} catch (Exception e) {
			MLog.e(e);
		}
		notifier.progress(0, totalCount, 0);
	} else {
		// Skip mode keeps only items with no existing row, and totalCount shrinks to that size so
		// progress and the last-item flush use the filtered count.
		callLogItems = checkCalllogDuplication(callLogItems, notifier);
		if (isCancel.get()) {
			// A cancel during the check is cleared here so the next import starts uncancelled, and
			// no completion is sent.
			isCancel.set(false);
			return;
		}
		if (callLogItems == null) {
			notifier.complete(items);
			return;
		}
		totalCount = callLogItems.size();
	}

	importBatch = new ApplyBatchHolder(context, contentUri, notifier, totalCount, 30);
	importBatch.start();

	int curPos = 0;

	for (CallLogItem item : callLogItems) {
		if (isCancel.get()) {
			break;
		}
		try {
			ContentValues values = toContentValues(item);
			if (values != null) {
				ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(contentUri);			
				importBatch.addToChunk(b.withValues(values).build());
				importBatch.endOfChunk();
				curPos++;
				// The batch is applied once more than 30 operations are queued, or at the last
				// item so the tail is flushed; with 10 items, for example, it is applied when
				// curPos reaches 10.
				if (importBatch.getChunkSize() > 30 || curPos == totalCount) {
					importBatch.applyBatch();
				}
			} else {
				MLog.e("CallLog - failed. ContentValues is null");
				// Unconvertible items still advance both counters so progress reaches totalCount.
				curPos++;
				importBatch.increaseCurPos();
			}

			// Stops without reporting completion once the holder reports a failure.
			if (importBatch.isFinishException()) {
				return;
			}

			notifier.progress(ProgressNotifier.ProgressType.INSERT, curPos, totalCount);
		} catch (SecurityException e) {
			MLog.e(e);
			notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), totalCount - importBatch.getCurrentCount());
			notifier.complete(null);
			return;
		} catch (Exception e) {
			MLog.e(e);
			notifier.error(UDM.RESULT_CODE.ERROR_INVALID_DATA, e.getMessage(), totalCount - importBatch.getCurrentCount());
			notifier.complete(null);
			return;
		}
	}


	// Waits for the holder's thread to finish applying before completion is reported.
	if (isCancel.get() == false) {
		importBatch.join();
		if (importBatch.isFinishException() == false)
			notifier.complete(items);
	} else {
		MLog.w("CallLog isCancel:" + isCancel);
	}

}


/**
 * Returns null for an unknown type or unparsable data. For example, Type "13" gives type
 * MISSED_TYPE, type_ex 3 and feature 0, and a blank number is stored as "-1". A SecurityException
 * is rethrown so imports can report it.
 */
public final ContentValues toContentValues(CallLogItem item) {
	ContentValues values = new ContentValues();

	try {
		int iType = Integer.parseInt(item.Type);
		PantechTypeMapping m = typeMappings.get(iType);

		if (m == null) {
			MLog.w("CallLog Not supported CallLog type:" + item.Type);
			return null;	
		}

		values.put("type", m.type);

		if (StringUtil.isNotNull(item.Number)) {
			values.put("number", item.Number);
		} else {
			values.put("number", "-1");
		}
		values.put("duration", item.Duration);
		values.put("date", item.Date);
		values.put("type_ex", m.typeEx);
		if(featureColumnSupported){
			values.put("feature", m.feature);
		}
		if(rejectColumnSupported){
			values.put("reject", m.feature);
		}
		// msgtype is written only for keys 21, 22, 31 and 32, the mappings built with a message
		// kind.
		if(msgTypeColumnSupported){
			if(iType == 21 
					|| iType == 22
					|| iType == 31 
					|| iType == 32 ){
				values.put("msgtype", m.msgType);
			}
		}

	} catch (SecurityException e) {
		MLog.e(e);
		throw e;
	} catch (Exception e) {
		MLog.w("CallLog Invalid CallLog Data: " + e.getMessage() );
		return null;	
	}
	return values;
}

/**
 * Also tells a running batch holder to stop; importBatch stays null until imports creates it.
 */
@Override
public void cancel() {
	isCancel.set(true);
	if (importBatch != null) {
		importBatch.setCancel(true);
	}
}

@Override
public boolean isAvailableUri() {
	return checkContentUri();
}

/**
 * Returns the items with no row matching date, mapped type and number, or null when the input is
 * null or the import is cancelled; progress is reported once per item.
 */
public List<CallLogItem> checkCalllogDuplication(List<CallLogItem> in_callLogItems,
		ProgressNotifier notifier) {

	MLog.d("BaseImporter", "++ checkCalllogDuplication");

	if (in_callLogItems == null) {
		MLog.d("BaseImporter", "NULL ERROR");
		return null;
	}

	List<CallLogItem> result = new ArrayList<CallLogItem>();

	final int totalCount = in_callLogItems.size();
	int currentCount = 0;

	for (CallLogItem item : in_callLogItems) {

		if (isCancel.get()) {
			return null;
		}

		ArrayList<String> selections = new ArrayList<String>(
				Arrays.asList(DuplicationConstants.CallLog.fieldNames));

		String[] args = null;
		
		String whereClause = getWhereClauseFromSelections(selections);
		Cursor c = null;
		boolean isDuplicated = false;

		try {
			// Argument order must follow DuplicationConstants.CallLog.fieldNames. An unmapped type
			// throws here; the exception is logged, the item is kept, and toContentValues later
			// drops it.
			args = new String[] {
					String.valueOf(item.Date),
					String.valueOf(typeMappings.get(Integer.parseInt(item.Type)).type),
					StringUtil.isNotNull(item.Number) ? item.Number : "-1"
			};
			c = context.getContentResolver().query(
					contentUri, null, whereClause, args, null);			

			if (c != null) {
				isDuplicated = c.getCount() > 0;
			}
		} catch (Exception e) {
			MLog.e(e);
		} finally {
			closeCursor(c);
		}

		MLog.d("BaseImporter", "duplicated : " + isDuplicated);
		if (isDuplicated == false) {
			result.add(item);
		}
		currentCount++;
		notifier.progress(
				ProgressNotifier.ProgressType.DUPLICATION_CHECK,
				currentCount,
				totalCount);

	}
	return result;
}

}
