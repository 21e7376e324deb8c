/*
 * Reads the device call log through the content provider and turns each row into a CallLogItem for
 * backup, returned wrapped in CallLogItems. The constructor fixes the query: the URI, the
 * projection, ascending date order, an optional row limit and a type filter chosen by manufacturer
 * ordinal. It also builds a table that translates device call types into backup types. exports
 * then walks the cursor and converts each column, reports progress through the ProgressNotifier,
 * and calls complete only when not cancelled.
 */
package com.cysanix.clink.libraries.calllog.impl;

import android.content.Context;
import android.provider.CallLog;
import android.util.SparseIntArray;

import com.cysanix.clink.libraries.BaseExporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.calllog.CallLogConstants;
import com.cysanix.clink.libraries.calllog.CallLogItem;
import com.cysanix.clink.libraries.calllog.CallLogItems;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 일반적인 Exporter 구현
 *
 */
public class CallLogExporter extends BaseExporter implements ICallLogExporter {
	/**
	 * Maps device type to backup type. SparseIntArray.get returns 0 for a type with no entry, so
	 * such a row exports with Type "0".
	 */
	public SparseIntArray typeMap;

	public CallLogExporter(Context context) {
		super(context);

		this.contentUri = CallLog.Calls.CONTENT_URI;
		this.projection = CallLogConstants.DEFAULT.PROJECTION;
		this.sortOrder = "date asc";

		if (CallLogConstants.getMaxBackupCount() > 0) {		// max count 설정이 되어 있을 경우에만, LIMIT 추가
			// Ascending order plus LIMIT keeps the oldest rows: with a max of 500 the sort order
			// becomes "date asc LIMIT 500".
			this.sortOrder += " LIMIT " + CallLogConstants.getMaxBackupCount();
		}

		// 제조사(ordinal)별 조회 조건
		switch (deviceInfo.getManufacturer().ordinal()) {
			case 6:
				// The LIKE pattern drops rows whose number holds an '@' followed later by a dot,
				// the shape of an address rather than a phone number.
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
		// Chosen by the same ordinal as the filter above; for ordinal 7, device type 105 becomes
		// backup type 11 and 100 becomes 4.
		this.typeMap = new SparseIntArray();
		// 단말 type -> 백업 type
		switch (deviceInfo.getManufacturer().ordinal()) {
		case 6:
			this.typeMap.put(1, 1);
			this.typeMap.put(2, 2);
			this.typeMap.put(3, 3);
			
			this.typeMap.put(4, 21);
			this.typeMap.put(5, 22);
			break;
		case 7:
			this.typeMap.put(1, 1);
			this.typeMap.put(2, 2);
			this.typeMap.put(3, 3);

			this.typeMap.put(100, 4);
			this.typeMap.put(105, 11);
			this.typeMap.put(106, 12);
			this.typeMap.put(107, 13);
			this.typeMap.put(108, 14);
			
			this.typeMap.put(109, 21);
			this.typeMap.put(110, 22);
			break;
		default:
			this.typeMap.put(1, 1);
			this.typeMap.put(2, 2);
			this.typeMap.put(3, 3);
			break;
		}
	}
	
	@Override
	public void cancel(){
		// exports checks this before each row, so the loop stops at the next row.
		isCancel = true;
	}

	@Override
	public final ComponentItems exports(ProgressNotifier handler) {
		if (!setupExporter()) {
			MLog.e("CallLog" + resultMsg);
			handler.error(resultCode);
			handler.complete(null);
			return null;
		}
		List<CallLogItem> callLogs = new ArrayList<CallLogItem>();

		handler.progress(currentCount, totalCount, 0);
		while ((!isCancel) && cursor.moveToNext()) {
			CallLogItem callLog = new CallLogItem();
			
			MLog.dLine();
			// Each column is converted on its own. A failure other than SecurityException is only
			// logged, that field keeps its default, and the item is still added.
			for (int i = 0; i < fields.length; i++) {
				try {				
					String key = fields[i];
					String value = StringUtil.replaceNull(cursor.getString(positions[i]));
					MLog.d("CallLog field:" + key + ", value:" + value);

					if ("date".equalsIgnoreCase(key)) {
						callLog.Date = Long.parseLong(value);
					} else if ("duration".equalsIgnoreCase(key)) {	
						callLog.Duration = Long.parseLong(value);
					}  else if ("type".equalsIgnoreCase(key)) {
						// 원본 : 1 incoming, 2 outgoing, 3 missing
						// CLM: 1 incoming, 2 outcoming, 3 missing, 4 etc
						callLog.Type = Integer.toString(typeMap.get(Integer.parseInt(value)));
					} else if ("number".equalsIgnoreCase(key)) {
						// A number that parses as a negative int, such as "-2", counts as unknown
						// and Number stays unset. "01012345678" parses to a positive value and is
						// kept. A value that is not an int, such as one with a leading '+' or too
						// many digits, throws and is kept too.
						boolean isUnknown = true;
						if (StringUtil.isNotNull(value)) {
							try {
								int num = Integer.parseInt(value);
								if (num >= 0) {
									isUnknown = false;
								}
							} catch (NumberFormatException e) {
								isUnknown = false;
							}
						}
						if (!isUnknown) {
							callLog.Number = value;
						}
					}
				} catch (SecurityException e) {
					MLog.e(e);
					// Reports the rows not yet exported as failed before the exception is
					// rethrown.
					handler.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), totalCount - currentCount);
					throw e;
				} catch (Exception e) {
					MLog.e(e);
				} 
			}
			callLogs.add(callLog);
			currentCount++;
			handler.progress(currentCount, totalCount);
		}
		closeCursor(cursor);

		// On cancel the method returns null and complete is never called.
		CallLogItems items = null;
		if (!isCancel) {
			items = new CallLogItems();
			items.setCallLogItems(callLogs);
			handler.complete(items);
		}
		return items;
	}

		@Override
	public int getCount() {
		return getCursorCount();
	}

}
