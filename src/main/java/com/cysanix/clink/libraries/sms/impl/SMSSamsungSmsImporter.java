/*
 * Restores SMS items into a vendor message content provider, using the column names read by
 * SMSSamsungSmsExporter. makeContentValues maps each item's direction, read state, date, address
 * and body to provider columns. imports checks for data, clamps dates, then either deletes
 * existing rows or filters out duplicates, and inserts the rest. A first direct insert decides
 * between batches of up to 30 operations and single inserts. cancel sets a flag that stops the
 * insert loop between items.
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

public class SMSSamsungSmsImporter extends BaseImporter implements ISMSImporter {

	/**
	 * When null, or when duplicate skipping is off, imports deletes existing rows instead of
	 * filtering duplicates.
	 */
	public ComponentOptions mOptions;

	public SMSSamsungSmsImporter(Context context, ComponentOptions options) {
		super(context);

		mOptions = options;

		contentUri = Uri.parse("content://sec.message.sms/");
		selection = "box_id <> 1000 AND sub_type > 20";
	}

	// 데이터 입력을 위한 ContentValues 생성
	public final ContentValues makeContentValues(SMSItem item) {
		ContentValues contentValues = new ContentValues();

		try {
			contentValues.put("title".toLowerCase(), item.Body);
			contentValues.put("delivery_time", item.Date);
			contentValues.put("mdn_1st", item.Address);
			// 21 is the smallest value that passes the "sub_type > 20" selection.
			contentValues.put("sub_type", "21"); // selection 조건: sub_type > 20

			// Only "N" is written as unread, so null or any other Read value is stored as read.
			if("N".equals(item.Read)) {
				contentValues.put("is_read", "0"); // 0:안읽힘, 1:읽힘
			} else {
				contentValues.put("is_read", "1"); // 0:안읽힘, 1:읽힘
			}

			// Only "S" is written as outgoing with box_id 3, which the exporter reads back as "S".
			// Everything else gets box_id 2 and is read back as "R".
			if ("S".equals(item.Type)) {
				contentValues.put("box_id", "3");
				contentValues.put("main_type", "200"); // 100:수신, 200:발신
				contentValues.put("status", "202"); // 101:수신, 202:발신
			} else {
				contentValues.put("box_id", "2");
				contentValues.put("main_type", "100"); // 100:수신, 200:발신
				contentValues.put("status", "101"); // 101:수신, 202:발신
			}

		} catch (Exception e) {
			MLog.e("SMS makeContentValues error" , e);
			// A null result makes imports log and skip the item, while still counting it in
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
			// Dates below 1 are raised to 1 on the caller's objects; for example, -1 becomes 1.
			if(smsItem.Date < 1) {
				smsItem.Date = 1;
			}
		}

		if(mOptions == null || !mOptions.isSkipDubplicateItems()) {
			try {
				// In replace mode, existing rows are deleted through the _id column. Failures are
				// logged, and insertion proceeds anyway.
				deleteAll("_id", null);
			} catch (Exception e) {
				MLog.e(e);
			}

			notifier.progress(0, totalCount, 0);
		} else {
			smsItems = checkSmsDuplication(SMSSamsungSmsImporter.class, smsItems, new ArrayList<String>(Arrays.asList(DuplicationConstants.SMS.SAMSUNG_SMS.dbFieldNames)), notifier);

			if (isCancel.get()) {
				// A cancel during duplicate filtering resets the flag and returns with no
				// completion callback.
				isCancel.set(false);
				return;
			}

			if(smsItems == null) {
				// A null filtered list counts as nothing left to insert and completes with the
				// original items.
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
					// While currentCount is 0 the row is inserted directly. Its non-null result
					// enables batching for all later rows; otherwise later rows are inserted one
					// at a time.
					if (currentCount == 0) {
						isPossibleApplyBatch = (insert(contentValues) != null);
					} else {
						if(isPossibleApplyBatch) {
							operations.add(ContentProviderOperation.newInsert(contentUri).withValues(contentValues).build());

							// Pending operations are sent at 30 or when remainingCount reaches 0.
							// For example, with 40 items: item 1 is inserted alone, items 2–31
							// form one batch, and items 32–40 form a final batch of 9.
							if(operations.size() >= 30 || remainingCount <= 0) {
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
				// A database error drops pending operations, reports totalCount - currentCount
				// items as not done, completes with null and stops.
				notifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), (totalCount - currentCount));
				notifier.complete(null);

				return;
			} catch (Exception e) {
				MLog.e("SMS, Insert error" , e);
				// Other errors report the pending operation count, discard those operations and
				// continue with the next item.
				notifier.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage(), operations.size());
				operations.clear();
			}

			++currentCount;

			notifier.progress(ProgressNotifier.ProgressType.INSERT, currentCount, totalCount);
		}

		// A normal finish reports the caller's original items. On cancel, only a warning is logged
		// and isCancel stays set.
		if (!isCancel.get()) {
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
