/*
 * Writes backed-up call log entries into the device call log. imports first checks the provider
 * URI. It then either filters out entries already on the device, when the options ask to skip
 * duplicates, or deletes the existing rows matched by selection. The rest are queued as
 * ContentProviderOperations and applied in batches. Backup types become device types through
 * typeMap, which setupTypePreDefined fills by manufacturer ordinal; entries with no mapping are
 * skipped but still counted in progress. setNumberValue supplies a placeholder number when an
 * entry has none and reads presentationAvailable, which must be set before it runs.
 */
package com.cysanix.clink.libraries.calllog.impl;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.CallLog;
import android.util.SparseIntArray;

import com.cysanix.clink.libraries.BaseImporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.DuplicationConstants;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.calllog.CallLogItem;
import com.cysanix.clink.libraries.calllog.CallLogItems;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 일반적인 Importer 구현
 *
 */
public class CallLogImporter extends BaseImporter implements ICallLogImporter {
    public ComponentOptions options;
	public SparseIntArray typeMap;
	/**
	 * Set by availableOptionField in imports and in checkCalllogDuplication before any
	 * setNumberValue call; false until then.
	 */
	public boolean presentationAvailable = false;

	public CallLogImporter(Context context, ComponentOptions options) {
		super(context);
		
		this.contentUri = CallLog.Calls.CONTENT_URI;
		// Overwritten by the switch below. In this class the final selection is passed only to
		// deleteAll, so it decides which existing rows are removed before a non-deduplicating
		// import.
		this.selection = "type in (1,2,3)";
		this.options = options;
	
		// 제조사(ordinal)별 조회 조건
		switch (deviceInfo.getManufacturer().ordinal()) {
			case 6:
				this.selection = "type in (1,2,3) "
						+ "and number not like '%_@__%.__%'";
				break;
			case 7:
				this.selection = "type in (1," +
						"2," +
						"3," +
						"100,105,106,107,108) " +
						"and number not like '%_@__%.__%'";
				break;
			default:
				this.selection = "type in (1,2,3)";
				break;
		}
		
		setupTypePreDefined();
	}
	
	@Override
	public void cancel() {
		// The flag is shared by imports and checkCalllogDuplication. The duplicate-check path
		// clears it again after a cancel; the insert loop leaves it set.
		isCancel.set(true);
	}

	@Override
	public void imports(ComponentItems componentItems, ProgressNotifier handler) {
		if (!checkContentUri()) { // 테이블 유효성 체크
			MLog.e("CallLog Not supported - contentUri : " + contentUri.toString());
			handler.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			handler.complete(null);
			return;
		}
		CallLogItems items = (CallLogItems)componentItems;
		List<CallLogItem> calllogItems = items.getCallLogItems();
		int totalCalllogItems = calllogItems.size();
		// An empty list is reported as ERROR_NO_DATA before anything on the device is deleted.
		if (totalCalllogItems < 1) {
			handler.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			handler.complete(null);
			return;
		}
		
		if (options != null && options.isSkipDubplicateItems()) {
			calllogItems = checkCalllogDuplication(calllogItems, handler);
			// A cancel during the check resets the flag and returns without calling complete.
			if (isCancel.get()) {
				isCancel.set(false);
				return;
			}

			if (calllogItems == null) {
				handler.complete(componentItems);
				return;
			}
			else {
				// From here the progress total counts only the entries left after filtering: 100
				// entries with 40 duplicates report progress out of 60.
				totalCalllogItems = calllogItems.size();
			}
		}
		else {
			try {
				// Existing rows matching selection are removed first so the import replaces them.
				// Any failure other than SecurityException is only logged, and the inserts go
				// ahead.
				deleteAll("_id", selection);
			}
			catch (SecurityException e) {
				MLog.e(e);
				handler.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), totalCalllogItems);
				throw e;
			} catch (Exception e) {
				MLog.e(e);
			}
			handler.progress(0, totalCalllogItems, 0);
		}


		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		int progressCount = 0;
		// Counts down once per entry, so the last entry, whatever its type, can flush the final
		// partial batch.
		int currTotalCalllogItems = totalCalllogItems;
		int unsupportedIdx = 0;
		
		// Must be set before setNumberValue runs in the loop below.
		presentationAvailable = availableOptionField("presentation");
		
		for (CallLogItem calllogItem : calllogItems) {
			if (isCancel.get()) {
				break;
			}
			
			currTotalCalllogItems--;

			try {
				ContentValues values = new ContentValues();
				// 0 means the backup type has no entry for this ordinal or is not a number; such
				// entries are skipped.
				int type = mapType(calllogItem.Type);
				if (type != 0) {
					values.put("type", type);
					values.put("date", calllogItem.Date);
					values.put("duration", calllogItem.Duration);
					setNumberValue(calllogItem, values);

					operations.add(ContentProviderOperation.newInsert(contentUri).withValues(values).build());

					// 30개 단위로 batch 적용
					if (operations.size() >= 30 || currTotalCalllogItems <= 0) {
						applyBatch(operations);
						operations.clear();
					}

					progressCount++;
					handler.progress(ProgressNotifier.ProgressType.INSERT, progressCount, totalCalllogItems);
				}
				else {
					unsupportedIdx++;
					progressCount++;
					handler.progress(ProgressNotifier.ProgressType.INSERT, progressCount, totalCalllogItems);
					MLog.w("CallLog Not supported CallLog type:" + calllogItem.Type + ", count:" + unsupportedIdx + ", Manufacturer:" + deviceInfo.getManufacturer());

					// When the final entry is unsupported, this flushes whatever is still queued
					// so those operations are applied.
					if (currTotalCalllogItems <= 0 && operations.size() != 0) {
						applyBatch(operations);
						operations.clear();
					}
				}
			} catch (SQLiteException e) {
				// SQLite and security errors abort the whole import and report the entries not yet
				// counted as failed.
				MLog.e(e);
				operations.clear();
				handler.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), totalCalllogItems - progressCount);
				handler.complete(null);
				return;
			} catch (SecurityException e) {
				MLog.e(e);
				operations.clear();
				handler.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), totalCalllogItems - progressCount);
				handler.complete(null);
				return;
			} catch (OperationApplicationException e) {
				// A failed batch is reported with its size and dropped, and the loop continues.
				// SQLiteException and SecurityException are RuntimeExceptions too, so they must be
				// caught before the RuntimeException catch.
				MLog.e(e);
				handler.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), operations.size());
				operations.clear();
			} catch (RuntimeException e) {
				MLog.e(e);
				handler.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage(), operations.size());
				operations.clear();
			} catch (Exception e) {
				// Other errors leave the queued operations in place, so they go out with the next
				// batch.
				MLog.e(e);
				handler.error(UDM.RESULT_CODE.ERROR_RESTORE_ETC, e.getMessage());
			}
		}

		// After a cancel in this loop, complete is not called and the flag stays set.
		if (!isCancel.get()) {
			handler.complete(componentItems);
		}
		else {
			MLog.w("CallLog isCancel:" + isCancel);
		}
	}

	/**
	 * 이미 저장된 통화기록과 중복되지 않는 항목만 반환. 취소되면 null.
	 */
	private List<CallLogItem> checkCalllogDuplication(List<CallLogItem> calllogItems, ProgressNotifier handler) {
		MLog.d("BaseImporter", "++ checkCalllogDuplication");
		List<CallLogItem> nonDuplicatedItems = new ArrayList<CallLogItem>();
		int totalCount = calllogItems.size();
		int checkedCount = 0;
		// setNumberValue below reads this flag, so it is set before the loop.
		presentationAvailable = availableOptionField("presentation");
		for (CallLogItem calllogItem : calllogItems) {
			if (isCancel.get()) {
				return null;
			}
			ArrayList<String> selections = new ArrayList<String>(Arrays.asList(DuplicationConstants.CallLog.fieldNames));
			// The stored rows hold device types, so the backup type is converted through typeMap
			// before it is compared.
			// The number is compared as it would be stored, placeholder included.
			ContentValues numberValues = new ContentValues();
			setNumberValue(calllogItem, numberValues);
			// Selection args bind positionally, so the order date, type, number must match the
			// order of DuplicationConstants.CallLog.fieldNames.
			String[] selectionArgs = { String.valueOf(calllogItem.Date),
					String.valueOf(mapType(calllogItem.Type)), numberValues.getAsString("number") };
			String whereClause = getWhereClauseFromSelections(selections);
			boolean duplicated = false;
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(contentUri, null, whereClause, selectionArgs, null);
				if (cursor != null && cursor.getCount() > 0) {
					duplicated = true;
				}
			} catch (Exception e) {
				// A failed query counts as not duplicated, so the entry is kept and later
				// inserted.
				MLog.e(e);
				duplicated = false;
			} finally {
				closeCursor(cursor);
			}
			MLog.d("BaseImporter", "duplicated : " + duplicated);
			if (!duplicated) {
				nonDuplicatedItems.add(calllogItem);
			}
			checkedCount++;
			handler.progress(ProgressNotifier.ProgressType.DUPLICATION_CHECK, checkedCount, totalCount);
		}
		return nonDuplicatedItems;
	}

	@Override
	public boolean isAvailableUri() {
		return checkContentUri();
	}

	/**
	 * Returns the device type for a backup type, or 0 when it has no mapping or is not a number.
	 */
	private int mapType(String backupType) {
		try {
			return typeMap.get(Integer.parseInt(backupType));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Mirrors the exporter tables for the same ordinal: for ordinal 7, backup 4 goes back to 100
	 * and 11 to 105; for ordinal 6, 21 goes back to 4. In the default table, backup 12 becomes 2
	 * and 4 becomes 3. Backup codes 31 and 32 share targets with 21 and 22.
	 */
	public void setupTypePreDefined() {
		typeMap = new SparseIntArray();
		// 백업 type -> 단말 type
		switch (deviceInfo.getManufacturer().ordinal()) {
		case 6:
			this.typeMap.put(1, 1);
			this.typeMap.put(2, 2);
			this.typeMap.put(3, 3);
			this.typeMap.put(4, 1);
			
			this.typeMap.put(11, 1);
			this.typeMap.put(12, 2);
			this.typeMap.put(13, 3);
			this.typeMap.put(14, 1);
			this.typeMap.put(21, 4);
			this.typeMap.put(22, 5);
			this.typeMap.put(31, 4);
			this.typeMap.put(32, 5);
			break;
		case 7:
			this.typeMap.put(1, 1);
			this.typeMap.put(2, 2);
			this.typeMap.put(3, 3);
			this.typeMap.put(4, 100);

			this.typeMap.put(11, 105);
			this.typeMap.put(12, 106);
			this.typeMap.put(13, 107);
			this.typeMap.put(14, 100);
			this.typeMap.put(21, 109);
			this.typeMap.put(22, 110);
			this.typeMap.put(31, 109);
			this.typeMap.put(32, 110);
			break;
		default:
			this.typeMap.put(1, 1);
			this.typeMap.put(2, 2);
			this.typeMap.put(3, 3);
			this.typeMap.put(4, 3);

			this.typeMap.put(11, 1);
			this.typeMap.put(12, 2);
			this.typeMap.put(13, 3);
			this.typeMap.put(14, 3);
			this.typeMap.put(21, 1);
			this.typeMap.put(22, 2);
			this.typeMap.put(31, 1);
			this.typeMap.put(32, 2);
			break;
		}
	}
	
	/**
	 * A present number is stored as is. Otherwise Nexus devices with a presentation column get
	 * presentation "2" and the replaceNull result, and the rest get a fixed placeholder: "-1" for
	 * ordinal 7, "-2" elsewhere. Both imports and the duplicate check call this, so inserted rows
	 * and the duplicate query use the same number.
	 */
	public void setNumberValue(CallLogItem calllogItem, ContentValues values) {
		if (StringUtil.isNotNull(calllogItem.Number)) {
			values.put("number", calllogItem.Number);
		}
		
		else {
			if (deviceInfo.isNexusDevice()) {
				if (presentationAvailable) {

					if (StringUtil.isNotNull(calllogItem.Number)) {
						values.put("presentation", "1");
					}
					else {
						values.put("presentation", "2");
					}
					values.put("number", StringUtil.replaceNull(calllogItem.Number));
				}
				else {
					values.put("number", "-2");
				}
			}
			else {
				switch (deviceInfo.getManufacturer().ordinal()) {
				case 6:
					values.put("number", "-2");
					break;
				case 7:
					values.put("number", "-1");
					break;
				default:
					values.put("number", "-2");
					break;
				}
            }
		}
	}


}
