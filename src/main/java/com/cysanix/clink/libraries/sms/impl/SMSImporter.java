/*
 * Writes SMSItems back into the platform SMS provider. imports rejects an empty list and clamps
 * dates. It then either filters out messages already present through checkSmsDuplication or calls
 * deleteAll before inserting. makeContentValues converts each item to provider columns. The first
 * row is inserted alone to learn whether batch inserts work, and the rest go in batches of up to
 * 30 or one by one; cancel sets the atomic flag the loop checks before each item.
 */
package com.cysanix.clink.libraries.sms.impl;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cysanix.clink.libraries.BaseImporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.DuplicationConstants;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.sms.SMSItem;
import com.cysanix.clink.libraries.sms.SMSItems;
import com.cysanix.clink.libraries.utils.MLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SMSImporter extends BaseImporter implements ISMSImporter {
	public ComponentOptions options = null;
	
	public SMSImporter(Context context, ComponentOptions options) {
		super(context);
		this.options = options;
		contentUri = Uri.parse("content://sms/");
	}
	
	public final ContentValues makeContentValues(SMSItem item) {
		ContentValues cv = null;
		
		try {
			cv = new ContentValues();
			cv.put("date", item.Date);
			cv.put("address", item.Address);
			cv.put("body", item.Body);
			cv.put("status", "-1");
			// This reverses the export mapping: R becomes type 1, and anything else, null
			// included, becomes type 2.
			if ("R".equals(item.Type)) {
				cv.put("type", "1"); 
			} else {
				cv.put("type", "2"); 
			}
			if ( "Y".equals(item.Read) ) {
				cv.put("read", "1");
			} else {
				cv.put("read", "0");
			}
		} catch (Exception e) {
			// Any failure, such as a null item, yields null, which imports logs and skips.
			cv = null;
			MLog.e("SMS makeContentValues error", e);
		}
		return cv;
	}
	
	@Override
	public void cancel() {
		isCancel.set(true);
	}

	@Override
	public void imports(ComponentItems items, ProgressNotifier progress) throws InterruptedException {
		List<SMSItem> smsItemList = ((SMSItems)items).getSMSItems();
		int importSize = 0;
		if(smsItemList != null) {
			importSize = smsItemList.size();
		}
		if( importSize < 1 ) {
			progress.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			progress.complete(null);
			return;
		}
		
		// Dates below 1 are stored as 1
		for (SMSItem aItem : smsItemList) {
			// The caller's items are changed in place, so the objects later passed to complete
			// carry the clamped dates.
			if(aItem.Date < 1) {
				aItem.Date = 1L;
			}
		}

		// 선택된 복원 종류
		boolean isSkipDubplicateItems = false;
		if(this.options != null) {
			isSkipDubplicateItems = this.options.isSkipDubplicateItems();
		} 
		
		if(isSkipDubplicateItems) {
			ArrayList<String> dbFieldNames = new ArrayList<String>(Arrays.asList(DuplicationConstants.SMS.DEFAULT.dbFieldNames));
			smsItemList = checkSmsDuplication(SMSImporter.class, smsItemList, dbFieldNames, progress);

			// A cancel during the duplicate check resets the flag and returns without calling
			// complete. A null result means every item was a duplicate, which is reported as
			// success.
			if(isCancel.get()) {
				isCancel.set(false);
				return;
			} else if(smsItemList == null) {
				// All items are duplication
				progress.complete(items);
				return;
			}
			importSize = smsItemList.size();
		} else {
        	try {
        		// Failures here are only logged, so inserting still goes ahead.
        		deleteAll("_id");
    		} catch(Exception e) { MLog.e(e); }
			progress.progress(0, importSize, 0);
		}
		
		int insertCount = 0;
		int insertTotal = importSize;
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (SMSItem item : smsItemList) {
			if(isCancel.get() == true) {
				break;
			}
			// importSize now counts the items left after this one, so it reaches 0 on the last
			// item.
			--importSize;
			try {
				ContentValues contentValues = makeContentValues(item);
				if(contentValues != null) {
					if(insertCount == 0) {
						// The first insert decides whether applyBatch can be used
						isPossibleApplyBatch = insert(contentValues) != null;
					} else {
						if(isPossibleApplyBatch) {
							operations.add(ContentProviderOperation.newInsert(contentUri).withValues(contentValues).build());
							// A batch is sent at 30 queued inserts or on the last item. With 65
							// items, the first is inserted alone, items 2 to 31 and 32 to 61 go as
							// two batches of 30, and 62 to 65 go as a final batch of 4.
							if (true == isPossibleApplyBatch && (operations.size() >= 30 || importSize <= 0)) {
								applyBatch(operations);
								operations.clear();
							}
						} else {
							insert(contentValues);
						}
					}
					// The count grows only for non-null values, so if the first item yields null,
					// the next item becomes the probe insert.
					++insertCount;
					progress.progress(ProgressNotifier.ProgressType.INSERT, insertCount, insertTotal);
				} else {
					MLog.e("SMS - failed Insert contentValues is null");
				}
			} catch (SQLiteException e) {
				MLog.e(e);
				operations.clear();
				// A database error stops the whole import and reports how many items were not yet
				// counted as inserted.
				progress.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), (insertTotal-insertCount));
				progress.complete(null);
				return;
			} catch (Exception e) {
				MLog.e("SMS, Insert error", e);
				// Other errors report how many queued inserts are dropped, then move on to the
				// next item without counting this one.
				progress.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage(), operations.size());
				operations.clear();
				continue;
			}
		} // end for
		
		if (isCancel.get() == false) {
			progress.complete(items);
		} else {
			MLog.w("SMS isCancel:" + isCancel);
		}
	}
	
	@Override
	public boolean isAvailableUri() {
		return checkContentUri();
	}
}
