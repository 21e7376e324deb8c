package com.cysanix.clink.libraries.calllog.impl;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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

public class CallLogSamsungImporter extends BaseImporter implements ICallLogImporter {
public ComponentOptions options;
public ApplyBatchHolder importBatch;
public String deleteSelection;
/**
 * The inverse of the exporter's folding: key = type + logtype offset (0 for 100, 10 for 500, 20
 * for 300, 30 for 200), with key 4 standing for type 5.
 */
public SparseArray<SamsungTypeMapping> typeMappings;

public static class SamsungTypeMapping {
	public int type;
	public SamsungTypeMapping(int type, int logType) {
		this.type = type;
		this.logType = logType;
	}

	public int logType;
}

public CallLogSamsungImporter(Context context, ComponentOptions options) {
	super(context);
	contentUri = Uri.parse("content://logs/call");
	
	this.options = options;
	selection = "type in (1,2,3,5) and logtype in (100,500,1000) and number not like '%_@__%.__%'";
	// Also covers logtype 200 and 300, which the message mappings (keys 21 to 32) write, so
	// replace mode clears those rows before they are reinserted.
	deleteSelection = "type in (1,2,3,5) and logtype in (100,200,300,500,1000) and number not like '%_@__%.__%'";
	
	typeMappings = new SparseArray<SamsungTypeMapping>();

	// key: exported call log type, value: Samsung type and logtype
	typeMappings.put(1, new SamsungTypeMapping( 1, 100 ));
	typeMappings.put(2, new SamsungTypeMapping( 2, 100 ));
	typeMappings.put(3, new SamsungTypeMapping( 3, 100 ));
	// video calls use Samsung type 5
	typeMappings.put(4, new SamsungTypeMapping( 5, 100 ));
	
	// Entries with logtype 500; key 12, for example, stores type 2 with logtype 500.
	typeMappings.put(11, new SamsungTypeMapping( 1, 500 ));
	typeMappings.put(12, new SamsungTypeMapping( 2, 500 ));
	typeMappings.put(13, new SamsungTypeMapping( 3, 500 ));
	typeMappings.put(14, new SamsungTypeMapping( 5, 500 ));
	

	// Logtype 300 has only incoming and outgoing keys; items with keys 23 or 24 find no mapping
	// and are skipped.
	typeMappings.put(21, new SamsungTypeMapping( 1, 300 ));
	typeMappings.put(22, new SamsungTypeMapping( 2, 300 ));
	

	// Logtype 200 likewise maps only keys 31 and 32.
	typeMappings.put(31, new SamsungTypeMapping( 1, 200 ));
	typeMappings.put(32, new SamsungTypeMapping( 2, 200 ));
}

@Override
public void imports(ComponentItems items, ProgressNotifier notifier) throws InterruptedException {

	if (!checkContentUri()) {
		MLog.e("CallLog Not supported - contentUri : " + contentUri.toString());
		notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
		notifier.complete(null);
		return;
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
			// A SecurityException is reported with the full count and rethrown; other delete
			// failures are logged and the import still proceeds.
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
		// Skip mode keeps only items with no existing row, and totalCount is reset to that size so
		// progress and the last-item flush use it.
		callLogItems = checkCalllogDuplication(callLogItems, notifier);
		if (isCancel.get()) {
			// The cancel flag is cleared so a later import is not stopped, and no completion is
			// sent.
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
				// The batch is applied when more than 30 operations are queued, or on the last
				// item so nothing stays queued; with 10 items, for example, this happens when
				// curPos reaches 10.
				if (importBatch.getChunkSize() > 30 || curPos == totalCount) {
					importBatch.applyBatch();
				}
			} else {
				MLog.e("CallLog - failed. ContentValues is null");
				// Skipped items still count toward curPos and the holder's position so progress
				// reaches totalCount.
				curPos++;
				importBatch.increaseCurPos();
			}
			
			// A failure reported by the holder ends the import without completion.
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
	
	
	// join waits for queued batches to finish before completion is reported.
	if (isCancel.get() == false) {
		importBatch.join();
		if (importBatch.isFinishException() == false)
			notifier.complete(items);
	} else {
		MLog.w("CallLog isCancel:" + isCancel);
	}
	
}

/**
 * Returns null when the type is unknown or a field fails to convert. For example, Type "14" yields
 * type 5 with logtype 500, and a blank number becomes "-1". A SecurityException is rethrown to the
 * caller.
 */
public final ContentValues toContentValues(CallLogItem item) {
	ContentValues values = new ContentValues();
	
	try {
		int iType = Integer.parseInt(item.Type);
		SamsungTypeMapping m = typeMappings.get(iType);
		
		if (m == null) {
			MLog.w("CallLog Not supported CallLog type:" + item.Type);
			return null;	
		}
		
		values.put("type", m.type);
		values.put("logtype", m.logType);
		if (StringUtil.isNotNull(item.Number)) {
			values.put("number", item.Number);
		} else {
			values.put("number", "-1");
		}
		values.put("duration", item.Duration);
		values.put("date", item.Date);
		
		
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
 * Passes the cancellation on to the batch holder when one exists.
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
 * Keeps the items with no row matching date, mapped type and number, reporting progress once per
 * item; returns null only for null input.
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
		
		// Cancelling breaks out with the items checked so far; imports then sees the flag and
		// returns before inserting.
		if (isCancel.get()) {
			break;
		}
		
		ArrayList<String> selections = new ArrayList<String>(
				Arrays.asList(DuplicationConstants.CallLog.fieldNames));
		
		String[] args = null;
		
		String whereClause = getWhereClauseFromSelections(selections);
		Cursor c = null;
		boolean isDuplicated = false;
		
		try {
			// Values must follow the order of DuplicationConstants.CallLog.fieldNames. An unknown
			// type throws inside the try, so the item is kept and later skipped by
			// toContentValues.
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
