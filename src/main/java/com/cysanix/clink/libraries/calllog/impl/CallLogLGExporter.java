/*
 * Exports the device call log using the extended LG call log columns and produces CallLogItems
 * like the generic exporter. The constructor probes the provider for duration_video and lg_type,
 * picks one of four projections from the two results, and filters on lg_type when it exists and on
 * type otherwise. It also builds a device-to-backup type table. exports reads each row's columns,
 * maps the type, nulls numbers listed as unknown, and for video types takes the duration from
 * duration_video.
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
import com.cysanix.clink.libraries.calllog.CallLogImpl;
import com.cysanix.clink.libraries.calllog.CallLogItem;
import com.cysanix.clink.libraries.calllog.CallLogItems;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * LG Exporter 구현
 *
 */
public class CallLogLGExporter extends BaseExporter implements ICallLogExporter {
	public SparseIntArray typeMap;
	/**
	 * Both flags are fixed in the constructor. exports reads them to choose the type column and
	 * whether to run the video duration step.
	 */
	public boolean hasVideoDuration = false;
	public boolean hasLgType = false;
	
	public CallLogLGExporter(Context context) {
		super(context);
		
		this.contentUri = CallLog.Calls.CONTENT_URI;
		hasVideoDuration = CallLogImpl.hasFieldFromContentProvider(context, contentUri, "duration_video");
		hasLgType = CallLogImpl.hasFieldFromContentProvider(context, contentUri, "lg_type");
		
		// The four branches cover every combination of the two flags.
		if (hasVideoDuration && hasLgType) {
			this.projection = CallLogConstants.LG.PROJECTION_LGTYPE;		// lg_type 필드 exists
		}
		else {
			if (hasVideoDuration && !hasLgType) {
				this.projection = CallLogConstants.LG.PROJECTION;
			}
			else if (!hasVideoDuration && hasLgType) {
				this.projection = CallLogConstants.LG.PROJECTION_WITHOUT_DURATION_VIDEO_LGTYPE;		// lg_type 필드 exists
			}
			else if (!hasVideoDuration && !hasLgType) {
				this.projection = CallLogConstants.LG.PROJECTION_WITHOUT_DURATION_VIDEO;
			}
		}
		this.sortOrder = "date asc";
		
		if (hasLgType) {
			this.selection = "lg_type";
		}
		else {
			this.selection = "type";
		}

		// The same code list applies whether the filtered column is lg_type or type.
		this.selection += " in (1,2,3,10,5,6,7,8,16,6501,6502,6503,6504,4004) and number not like '%_@__%.__%'";
		
		
		if (CallLogConstants.getMaxBackupCount() > 0) {		// max 설정이 있을 경우에만, LIMIT 추가
			this.sortOrder += " LIMIT " + CallLogConstants.getMaxBackupCount();
		}
		
		
		// 단말 type -> 백업 type
		typeMap = new SparseIntArray();
		// Several device codes fold into one backup code: 1, 6501, 4004 and 16 all become backup
		// type 1, while 814 becomes 21.
		typeMap.put(1, 1);
		typeMap.put(2, 2);
		typeMap.put(3, 3);
		typeMap.put(10, 4);
		typeMap.put(5, 11);
		typeMap.put(6, 12);
		typeMap.put(7, 13);
		typeMap.put(8, 14);
		typeMap.put(814, 21);
		typeMap.put(813, 22);
		typeMap.put(820, 31);
		typeMap.put(819, 32);
		typeMap.put(6501, 1);
		typeMap.put(6502, 2);
		typeMap.put(6503, 3);
		typeMap.put(6504, 4);
		typeMap.put(4004, 1);
		typeMap.put(16, 1);
	}
	
	/**
	 * Returns "0" for a code with no entry. A non-numeric string throws NumberFormatException,
	 * which the per-field catch in exports logs, leaving Type unset.
	 */
	public final String mapType(String valueString) {
		return Integer.toString(typeMap.get(Integer.parseInt(valueString)));
	}
	
	@Override
	public void cancel(){
		isCancel = true;
	}

	@Override
	public ComponentItems exports(ProgressNotifier handler) {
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
			for (int i = 0; i < fields.length; i++) {
				try {
					String key = fields[i];
					String value = StringUtil.replaceNull(cursor.getString(positions[i]));
					MLog.d("CallLog field:" + key + ", value:" + value);
					// Empty values are skipped, so those fields keep their CallLogItem defaults.
					if (StringUtil.isNotNull(value)) {
						// Only the column chosen by hasLgType sets Type; the other one, if
						// projected, falls through to the undefined-field log.
						if (!hasLgType && "type".equalsIgnoreCase(key)) {
							callLog.Type = mapType(value);
						}
						else if (hasLgType && "lg_type".equalsIgnoreCase(key)) {
							callLog.Type = mapType(value);
						}
						else if ("number".equalsIgnoreCase(key)) {
							// A value equal to any entry of CallLogConstants.LG.NUMBER_UNKNOWN is
							// stored as a null Number.
							boolean isUnknown = true;
							
							if (!StringUtil.isNull(value)) {
								isUnknown = false;
								for (String s : CallLogConstants.LG.NUMBER_UNKNOWN) {
									if (s.equals(value)) {
										isUnknown = true;
										break;
									}
								}
							}
							if (isUnknown) {
								value = null;
							}
							callLog.Number = value;
						}
						else if ("duration".equalsIgnoreCase(key)) {	
							callLog.Duration = Long.parseLong(value);
						}
						else if ("date".equalsIgnoreCase(key)) {
							callLog.Date = Long.parseLong(value);
						}
						else {
							MLog.d("CallLog Undefined field:" + key + ", value:" + value);
						}
					}
				} catch (SecurityException e) {
					MLog.e(e);
					handler.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage(), totalCount - currentCount);
					throw e;
				} catch (Exception e) {
					MLog.e(e);
				} 
			}
			
			// Backup types 11 to 14 come only from device codes 5 to 8. For them, duration_video
			// replaces duration when it is non-empty, and an unparsable value gives 0.
			if (hasVideoDuration) {
				if (callLog.Type.equalsIgnoreCase(String.valueOf(11)) || 
						callLog.Type.equalsIgnoreCase(String.valueOf(12)) || 
						callLog.Type.equalsIgnoreCase(String.valueOf(13)) ||
						callLog.Type.equalsIgnoreCase(String.valueOf(14))) {
					
					String durationVideo = cursor.getString(cursor.getColumnIndex("duration_video"));
					
					// video 통화 duration 설정
					if (StringUtil.isNotNull(durationVideo)) {
						try {
							callLog.Duration = Long.parseLong(durationVideo);
						} catch (IllegalArgumentException e) {
							callLog.Duration = 0L;
						} catch (Exception e) {
							callLog.Duration = 0L;
						}
					}
				}
			}
			
			callLogs.add(callLog);
			currentCount++;
			handler.progress(currentCount, totalCount);
		}
		closeCursor(cursor);
		
		ComponentItems items = null;
		// On cancel null is returned and complete is not called.
		if (!isCancel) {
			items = new CallLogItems();
			((CallLogItems)items).setCallLogItems(callLogs);
			
			handler.complete(items);			
		}

		return items;
	}
	
	@Override
	public int getCount() {
		return getCursorCount();
	}
}
