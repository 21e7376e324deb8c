package com.cysanix.clink.libraries.calllog.impl;

import android.content.Context;
import android.net.Uri;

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

public class CallLogSamsungExporter extends BaseExporter implements ICallLogExporter {

public CallLogSamsungExporter(Context context) {
	super(context);
	contentUri = Uri.parse("content://logs/call");
	projection = CallLogConstants.SAMSUNG.PROJECTION;

	sortOrder = "date asc";
	// A positive maximum is appended to the sort order as a row limit; a maximum of 500, for
	// example, gives "date asc LIMIT 500".
	if(CallLogConstants.getMaxBackupCount() > 0){
		sortOrder +=  " LIMIT " + CallLogConstants.getMaxBackupCount();
	}

	selection = "type in (1,2,3,5) and logtype in (100,500,1000) and number not like '%_@__%.__%'";

}

@Override
public ComponentItems exports(ProgressNotifier notifier) {

	if (!setupExporter()) {
		MLog.e("CallLog" + resultMsg);
		notifier.error(resultCode);
		notifier.complete(null);
		return null;
	}

	List<CallLogItem> callLogItems = new ArrayList<CallLogItem>();

	notifier.progress(currentCount, totalCount, 0);

	while (!isCancel && cursor.moveToNext()) {
	
		CallLogItem item = new CallLogItem();
		MLog.dLine();
		for (int i = 0; i < fields.length; i++) {
			try {
				String field = fields[i];
				String value = cursor.getString(positions[i]);

				value = StringUtil.replaceNull(value);
				
				MLog.d("CallLog field:" + field + ", value:" + value);
				
				if ("type".equalsIgnoreCase(field)) {
					// Samsung video calls (type 5) are exported as type 4
					if (Integer.parseInt(value) == 5) {
						item.Type = Integer.toString(4);
					} else {
						item.Type = value;
					}
				} else if ("number".equalsIgnoreCase(field)) {
					boolean isUnknownNumber = false;
					if (!(StringUtil.isNull(value))) {
						// A number equal to any NUMBER_UNKNOWN entry leaves Number unset, and the
						// importers later store an unset number as "-1".
						for (String number : CallLogConstants.SAMSUNG.NUMBER_UNKNOWN) {
							if (number.equals(value)) {
								isUnknownNumber = true;
								break;
							}
						}
					}
					
					if (isUnknownNumber == false) {
						item.Number = value;
					} else {
						MLog.e("CallLog Unknown number:" + value);
					}
				} else if ("duration".equalsIgnoreCase(field)) {
					item.Duration = Long.parseLong(value);
				} else if ("date".equalsIgnoreCase(field)) {
					item.Date = Long.parseLong(value);
				} else if("logtype".equalsIgnoreCase(field)){
					// Relies on type having been read earlier in fields; otherwise item.Type is
					// null, parsing throws, and the exception is only logged. Type 2 with logtype
					// 500 becomes 12, type 5 with logtype 100 becomes 4, and an unlisted logtype
					// leaves the type unchanged.
					int iLogType = Integer.parseInt(value);
					int iType = Integer.parseInt(item.Type);
					
					// the log type is folded into the exported type as an offset
					switch (iLogType) {
					case 100:
						iType += 0;
						break;
					case 200:
						iType += 30;
						break;
					case 300:
						iType += 20;
						break;
					case 500:
						iType += 10;
						break;
					case 1000:
						iType += 0;
						break;
					}
					
					item.Type = Integer.toString(iType);
				} else {
					MLog.d("CallLog Undefined field:" + field + ", value:" + value);
				}

			} catch (SecurityException e) {

				MLog.e(e);
				notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION,
						e.getMessage(), totalCount - currentCount);

				throw e;
			} catch (Exception e) {
				// A bad field is logged and skipped; the item is still added with the fields that
				// parsed.
				MLog.e(e);
			}
		}
		callLogItems.add(item);
		notifier.progress(++currentCount, totalCount);
	}
	closeCursor(cursor);
	// A cancelled export returns null and sends no completion.
	if (!isCancel) {
		CallLogItems i = new CallLogItems();
		i.setCallLogItems(callLogItems);
		notifier.complete(i);
		return i;
	}

	return null;
}
	
@Override
public void cancel() {
	isCancel = true;
}

@Override
public int getCount() {
	return getCursorCount();
}

}
