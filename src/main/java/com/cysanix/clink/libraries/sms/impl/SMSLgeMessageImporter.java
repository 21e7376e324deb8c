/*
 * Restores backed-up SMS items into a vendor message content provider. makeContentValues turns
 * each SMSItem into that provider's columns, and imports writes them. imports first rejects an
 * empty list and clamps dates. It then either clears the provider or filters out duplicates,
 * depending on the options. Finally it inserts the remaining items, where one direct insert
 * decides whether later rows go through batches of up to 30 operations or single inserts. cancel
 * sets a flag that the loop checks between items; once it is set, the loop stops without a
 * completion callback.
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
import com.cysanix.clink.libraries.utils.DateUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SMSLgeMessageImporter extends BaseImporter implements ISMSImporter {

	/**
	 * Restore options. When they are null or duplicate skipping is off, imports clears the
	 * provider instead of filtering duplicates.
	 */
	public ComponentOptions mOptions;

	public SMSLgeMessageImporter(Context context, ComponentOptions options) {
		super(context);

		mOptions = options;

		contentUri = Uri.parse("content://com.lge.messageprovider/msg/");
		// The query filter and every inserted row both use msg_type 1, so restored rows fall
		// inside this selection.
		selection = "msg_type = 1"; // MESSAGE_TYPE_SMS = 1;
	}

	// 데이터 입력을 위한 ContentValues 생성
	public final ContentValues makeContentValues(SMSItem item) {
		// Device number, written only as the sender of outgoing messages and only when
		// StringUtil.isNotNull accepts it.
		String phoneNumber = deviceInfo.getMDN();
		ContentValues contentValues = new ContentValues();

		try {
			contentValues.put("body", item.Body);
			contentValues.put("msg_type", "1"); // MESSAGE_TYPE_SMS = 1;
			contentValues.put("modified", "1");
			contentValues.put("modified_time", item.Date);
			contentValues.put("tid", "4098"); // 0x1002

			if("Y".equals(item.Read)) {
				contentValues.put("read", "1"); // 1:읽힘
			} else {
				contentValues.put("read", "0"); // 0:안읽힘
			}

			// Only "R" counts as received. Any other Type, including null, is written as outgoing,
			// with the address stored as the single recipient.
			if ("R".equals(item.Type)) {
				// Received rows pass Date through DateUtil.getTime for the time column, while
				// outgoing rows below store the raw Date.
				contentValues.put("time", DateUtil.getTime(item.Date));
				contentValues.put("db_type", "0"); // 0:수신, 1:발신
				contentValues.put("date", item.Date);
				contentValues.put("sender", item.Address);
				contentValues.put("sender_origin", item.Address);

				// The new flag is the inverse of read, so an unread received message is marked as
				// new.
				if ("Y".equals(item.Read)) {
					contentValues.put("new", "0"); // 0:기존메시지
				} else {
					contentValues.put("new", "1"); // 1:새메시지
				}
			} else {
				contentValues.put("time", item.Date);
				contentValues.put("db_type", "1"); // 0:수신, 1:발신

				if(StringUtil.isNotNull(phoneNumber)) {
					contentValues.put("sender", phoneNumber);
				}

				contentValues.put("num_of_recipients", "1"); // 수신인 수
				contentValues.put("recipient_1", item.Address); // 발신지, 수신자 연락처
			}

		} catch (Exception e) {
			MLog.e("SMS makeContentValues error" , e);
			// A null result makes imports log and skip this item, but the item still counts toward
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

		// A null or empty list reports ERROR_NO_DATA and completes with null without touching the
		// provider.
		if(totalCount < 1) {
			notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			notifier.complete(null);
			return;
		}

		// Date 가 1 미만이면 1 로 보정
		for(SMSItem smsItem : smsItems) {
			// Any Date below 1 becomes 1; for example, 0 and -500 both end up as 1. The change is
			// made on the caller's SMSItem objects.
			if(smsItem.Date < 1) {
				smsItem.Date = 1;
			}
		}

		if(mOptions == null || !mOptions.isSkipDubplicateItems()) {
			try {
				// In replace mode, existing rows are cleared first. A failure here is only logged,
				// and the restore goes on over whatever rows remain.
				deleteAll("_id");
			} catch (Exception e) {
				MLog.e(e);
			}

			notifier.progress(0, totalCount, 0);
		} else {
			smsItems = checkSmsDuplication(SMSLgeMessageImporter.class, smsItems, new ArrayList<String>(Arrays.asList(DuplicationConstants.SMS.LG_MESSAGE.dbFieldNames)), notifier);

			// A cancel during the duplicate check resets the flag and returns without calling
			// complete, so the next import starts uncancelled.
			if (isCancel.get()) {
				isCancel.set(false);
				return;
			}

			if(smsItems == null) {
				// A null filtered list means there is nothing left to insert, and the original
				// items are reported as complete.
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
					// While currentCount is 0 the row is inserted directly. A non-null result
					// enables batching for every later item; otherwise each later item gets its
					// own insert.
					if (currentCount == 0) {
						isPossibleApplyBatch = (insert(contentValues) != null);
					} else {
						if(isPossibleApplyBatch) {
							operations.add(ContentProviderOperation.newInsert(contentUri).withValues(contentValues).build());

							// Pending operations are flushed at 30 or at the last item. For
							// example, with 65 items: item 1 is inserted alone, items 2–31 and
							// 32–61 go as two batches of 30, and items 62–65 go as a batch of 4
							// once remainingCount reaches 0.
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
				// A database error ends the restore. The pending batch is dropped, totalCount -
				// currentCount is reported as the number not done, and completion is null.
				notifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), (totalCount - currentCount));
				notifier.complete(null);

				return;
			} catch (Exception e) {
				MLog.e("SMS, Insert error" , e);
				// Any other failure reports the pending batch size, drops those operations and
				// moves on to the next item.
				notifier.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage(), operations.size());
				operations.clear();
			}

			++currentCount;

			notifier.progress(ProgressNotifier.ProgressType.INSERT, currentCount, totalCount);
		}

		// On cancel, no completion is sent and isCancel stays set. A normal finish passes the
		// original items to complete, not the filtered list.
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
