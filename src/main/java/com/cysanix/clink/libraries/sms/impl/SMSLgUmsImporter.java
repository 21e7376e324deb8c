/*
 * Writes SMSItems into the LG UMS message provider, following the platform importer's steps.
 * imports rejects an empty list, clamps dates to at least 1, and then either drops duplicates via
 * checkSmsDuplication or calls deleteAll on the SMS selection. It inserts the rest with a probe
 * insert followed by batches of up to 30. makeContentValues maps each item to UMS columns, and
 * cancel sets the atomic flag that the insert loop checks.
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
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SMSLgUmsImporter extends BaseImporter implements ISMSImporter {
	public ComponentOptions options = null;
	
	public SMSLgUmsImporter(Context context, ComponentOptions options) {
		super(context);
		this.options = options;
		contentUri = Uri.parse("content://com.btb.ums.provider.MessageProvider/sms/");
		selection = "SubType > 20";
	}

	public final ContentValues makeContentValues(SMSItem item) {
		ContentValues cv = new ContentValues();
		try {
			// Body and address pass through replaceNull before being stored.
			cv.put("Title", StringUtil.replaceNull(item.Body));
			cv.put("DeliveryTime", item.Date);
			cv.put("MDN1st", StringUtil.replaceNull(item.Address));
			
			// Sent items get BoxID 3, MainType 200 and Status 202 whatever Read holds. Read back
			// by the UMS exporter, Status 202 yields Y, so a sent message always re-exports as
			// read.
			if ("S".equals(item.Type)) {
				cv.put("BoxID", "3"); 
				cv.put("MainType", "200");
				cv.put("Status", "202");
			} else {
				cv.put("BoxID", "2"); 
				cv.put("MainType", "100");
				// Only an explicit N is stored as unread; a null Read becomes 102.
				if ( "N".equals(item.Read) ) { // 미확인
					cv.put("Status", "101");
				} else {
					cv.put("Status", "102"); // 확인
				}
			}
		} catch (Exception e) {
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
	public void imports(ComponentItems items, ProgressNotifier progress) {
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
			ArrayList<String> dbFieldNames = new ArrayList<String>(Arrays.asList(DuplicationConstants.SMS.LG_UMS.dbFieldNames));
			smsItemList = checkSmsDuplication(SMSLgUmsImporter.class, smsItemList, dbFieldNames, progress);

			// A cancel resets the flag and returns without complete, and a null list means every
			// item was a duplicate.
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
        		// Passing selection limits the clear to rows matching SubType > 20, keyed by
        		// MessageID; a failure is only logged.
        		deleteAll("MessageID", selection);
    		} catch(Exception e) { MLog.e(e); }

			progress.progress(0, importSize, 0);
		}
		
		int insertCount = 0;
		int insertTotal = importSize;
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (SMSItem item : smsItemList) {
			if(isCancel.get()==true) {
				break;
			}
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
							// importSize hits 0 on the last item, which flushes any partial batch;
							// otherwise a batch goes out every 30 inserts.
							if (true == isPossibleApplyBatch && (operations.size() >= 30 || importSize <= 0)) {
								applyBatch(operations);
								operations.clear();
							}
						} else {
							insert(contentValues);
						}
					}
				} else {
					MLog.e("SMS - failed Insert contentValues is null");
				}
			} catch (SQLiteException e) {
				MLog.e(e);
				operations.clear();
				// A database error stops the import and reports how many items were not yet
				// counted.
				progress.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), (insertTotal-insertCount));
				progress.complete(null);
				return;
			} catch (Exception e) {
				MLog.e("SMS, Insert error", e);
				// This path falls through to the count below, unlike the platform importer, so the
				// next item still proceeds.
				progress.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage(), operations.size());
				operations.clear();
			}
			// insertCount grows for every item processed, whatever the outcome. So only the first
			// item can be the probe insert, and if its values are null no probe runs and
			// isPossibleApplyBatch keeps its earlier value.
			++insertCount;
			progress.progress(ProgressNotifier.ProgressType.INSERT, insertCount, insertTotal);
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
