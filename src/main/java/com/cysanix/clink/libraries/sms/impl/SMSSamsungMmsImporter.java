/*
 * Restores SMS items into a vendor message provider whose column names match
 * SMSSamsungMmsExporter. makeContentValues maps each item to columns so the exporter can read it
 * back. imports follows this order: empty check, date clamp, then either clearing existing rows or
 * filtering out duplicates, then insertion. The first row is inserted directly; depending on its
 * result, later rows go in batches of up to 30 or one by one. cancel sets a flag that the insert
 * loop checks between items.
 */
package com.cysanix.clink.libraries.sms.impl;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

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

public class SMSSamsungMmsImporter extends BaseImporter implements ISMSImporter {

	/**
	 * When null, or when duplicate skipping is off, imports deletes existing rows instead of
	 * filtering duplicates.
	 */
	public ComponentOptions mOptions;

	public SMSSamsungMmsImporter(Context context, ComponentOptions options) {
		this(context, Uri.parse("content://com.sec.mms.provider/message/"), options);
	}

	public SMSSamsungMmsImporter(Context context, Uri contentUri, ComponentOptions options) {
		super(context);

		mOptions = options;
		// The URI passed in here also decides the Status written for received messages in
		// makeContentValues.
		this.contentUri = contentUri;
		selection = "MainType <> 10000 AND SubType = 0";
	}

	// 데이터 입력을 위한 ContentValues 생성
	public final ContentValues makeContentValues(SMSItem item) {
		ContentValues contentValues = new ContentValues();

		try {
			contentValues.put("Title", item.Body);

			contentValues.put("RegTime", item.Date);
			contentValues.put("MDN1st", item.Address);
			// Display holds PhoneNumberUtils.formatNumber's formatted form of the address, while
			// MDN1st keeps the raw value.
			contentValues.put("Display", PhoneNumberUtils.formatNumber(item.Address));
			// SubType 0 puts restored rows inside the "SubType = 0" selection used by both this
			// importer and the exporter.
			contentValues.put("SubType", "0");
			contentValues.put("DetailType", "0");

			// "S" becomes MainType 1, which the exporter reads back as "S". Every other Type,
			// including null, becomes MainType 0 and is read back as "R". Read is not written.
			if ("S".equals(item.Type)) {
				contentValues.put("MainType", "1");
				contentValues.put("Status", "203");
			} else {
				contentValues.put("MainType", "0");

				// The received Status depends on whether contentUri, as a string, exactly equals
				// this alternate provider URI.
				if("content://com.btb.sec.mms.provider/message/".equals(contentUri.toString())) {
					contentValues.put("Status", "101");
				} else {
					contentValues.put("Status", "1101");
				}
			}

		} catch (Exception e) {
			MLog.e("SMS makeContentValues error" , e);
			// A null result is logged by imports and skipped, but the item still advances
			// progress.
			contentValues = null;
		}

		return contentValues;
	}

	/**
	 * 복원을 취소하도록 한다.
	 * */
	@Override
	public void cancel() {
		isCancel.set(true);
	}

	/**
	 * 전달 받은 {@link ComponentItems} 에 대한 복원을 수행하도록 한다.
	 * 복원 작업 수행 상태는 {@link ProgressNotifier} 에 작업 콜백을 전달할 수 있도록 한다.
	 *
	 * @param items {@link ComponentItems} .
	 * @param notifier {@link ProgressNotifier} .
	 * */
	@Override
	public void imports(ComponentItems items, ProgressNotifier notifier) {
		List<SMSItem> smsItems = ((SMSItems) items).getSMSItems();
		int totalCount = 0;
		int currentCount = 0;
		ContentValues contentValues = null;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		if(smsItems != null) {
			totalCount = smsItems.size();
		}

		if(totalCount < 1) {
			// A null or empty list reports ERROR_NO_DATA and completes with null.
			notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			notifier.complete(null);
			return;
		}

		// Date 가 1 미만이면 1 로 보정
		for(SMSItem smsItem : smsItems) {
			// Any Date below 1 is raised to 1 in place, so 0 or -500 is stored as 1.
			if(smsItem.Date < 1) {
				smsItem.Date = 1;
			}
		}

		if(mOptions == null || !mOptions.isSkipDubplicateItems()) {
			try {
				// Existing rows are cleared through the RootID column. An exception is only
				// logged, and insertion continues.
				deleteAll("RootID", null);
			} catch (Exception e) {
				MLog.e(e);
			}

			notifier.progress(0, totalCount, 0);
		} else {
			smsItems = checkSmsDuplication(SMSSamsungMmsImporter.class, smsItems, new ArrayList<String>(Arrays.asList(DuplicationConstants.SMS.SAMSUNG_MMS.dbFieldNames)), notifier);

			if (isCancel.get()) {
				// A cancel during duplicate filtering clears the flag and returns without any
				// completion callback.
				isCancel.set(false);
				return;
			}

			if(smsItems == null) {
				// A null result from duplicate filtering is taken to mean nothing is left to
				// insert, and the original items are reported as complete.
				notifier.complete(items);
				return;
			} else {
				totalCount = smsItems.size();
			}
		}

		int remainingCount = totalCount;

		for (SMSItem smsItem : smsItems) {
			if (isCancel.get()) {
				break;
			}

			remainingCount--;

			try {
				contentValues = makeContentValues(smsItem);

				if(contentValues != null) {
					// The direct insert of the first row decides the mode: a non-null result sends
					// every later row through applyBatch, otherwise each later row is inserted on
					// its own.
					if (currentCount == 0) {
						isPossibleApplyBatch = (insert(contentValues) != null);
					} else {
						if(isPossibleApplyBatch) {
							operations.add(ContentProviderOperation.newInsert(contentUri).withValues(contentValues).build());

							// For example, with 31 items: item 1 is inserted directly, and items
							// 2–31 fill exactly 30 operations and flush together. With 10 items,
							// items 2–10 flush as 9 when remainingCount hits 0.
							if(operations.size() >= 30 || remainingCount <= 0) {
								applyBatch(operations);
								operations.clear();
							}
						} else {
							insert(contentValues);
						}
					}
					MLog.d("SMS Insert isPossibleApplyBatch:" + isPossibleApplyBatch + ", contentValue:" + contentValues.toString());

				} else {
					MLog.e("SMS - failed Insert contentValues is null");
				}

			} catch (SQLiteException e) {
				MLog.e(e);
				operations.clear();
				// An SQLiteException stops the restore, reports totalCount - currentCount items as
				// not done, and completes with null.
				notifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), (totalCount - currentCount));
				notifier.complete(null);

				return;
			} catch (Exception e) {
				MLog.e("SMS, Insert error" , e);
				// Other errors report the number of pending operations, discard them, and carry on
				// with the next item.
				notifier.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage(), operations.size());
				operations.clear();
			}

			++currentCount;

			notifier.progress(ProgressNotifier.ProgressType.INSERT, currentCount, totalCount);
		}

		if (!isCancel.get()) {
			// Completion reports the caller's original items. A cancelled loop only logs and
			// leaves isCancel set.
			notifier.complete(items);
		} else {
			MLog.w("SMS isCancel:" + isCancel);
		}
	}

	/**
	 * 현재 Component 의 데이터에 대해 복원이 가능한지 여부를 리턴하도록 한다.
	 *
	 * @return {@link boolean} .
	 * */
	@Override
	public boolean isAvailableUri() {
		return checkContentUri();
	}
}
