/*
 * Reads SMS rows from a vendor message content provider into SMSItem objects for backup.
 * setupExporter in the base class prepares the cursor, field names, column positions and counts.
 * exports then walks that cursor, maps a fixed set of columns onto each item and reports progress
 * per row. cancel sets a flag checked before each row, and getCount asks the base class's cursor
 * count.
 */
package com.cysanix.clink.libraries.sms.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.cysanix.clink.libraries.BaseExporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.sms.SMSConstants;
import com.cysanix.clink.libraries.sms.SMSItem;
import com.cysanix.clink.libraries.sms.SMSItems;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SMSSamsungSmsExporter extends BaseExporter implements ISMSExporter {

	public SMSSamsungSmsExporter(Context context) {
		super(context);

		contentUri = Uri.parse("content://sec.message.sms/");
		projection = SMSConstants.SAMSUNG_SMS.PROJECTION;
		// Skips box_id 1000 and keeps only sub_type above 20, newest delivery_time first. The
		// matching importer writes sub_type 21 so that restored rows pass.
		selection = "box_id <> 1000 and sub_type > 20";
		sortOrder = "delivery_time desc";
	}

	/**
	 * 백업을 취소하도록 한다.
	 * */
	@Override
	public void cancel() {
		isCancel = true;
	}

	/**
	 * Process that is actually exported.
	 *
	 * @return the exported {@link SMSItems}, or null if setup failed or the export was cancelled
	 */
	@Override
	public ComponentItems exports(ProgressNotifier notifier) {
		boolean isPrepareExport = setupExporter();

		// If setup fails, resultCode is reported, complete receives null, and null is returned.
		if(!isPrepareExport) {
			MLog.e("SMS" + resultMsg);
			notifier.error(resultCode);
			notifier.complete(null);

			return null;
		}

		List<SMSItem> smsItems = new ArrayList<SMSItem>();
		notifier.progress(currentCount, totalCount, 0);

		while (!isCancel && cursor.moveToNext()) {
			SMSItem smsItem = new SMSItem();

			MLog.dLine();

			for (int j = 0; j < fields.length; j++) {
				try {
					String field = fields[j];
					int sdkVersion = Build.VERSION.SDK_INT;

					// 0 : Cursor.FIELD_TYPE_NULL
					// 1 : Cursor.FIELD_TYPE_INTEGER
					// 2 : Cursor.FIELD_TYPE_FLOAT
					// 3 : Cursor.FIELD_TYPE_STRING
					// 4 : Cursor.FIELD_TYPE_BLOB
					if (cursor.getType(positions[j]) != 4) {
						String value = StringUtil.replaceNull(cursor.getString(positions[j]));

						MLog.d("SMS field:" + field + ", value:" + value);

						if ("box_id".equalsIgnoreCase(field)) {
							// box_id 3 means outgoing ("S"), and any other value means incoming
							// ("R"). The importer writes 3 and 2 for these.
							smsItem.Type = ("3".equals(value)) ? "S" : "R";
						} else if ("delivery_time".equalsIgnoreCase(field)) {
							// A non-numeric delivery_time throws, is logged, and leaves Date
							// unchanged, but the item is still kept.
							smsItem.Date = Long.parseLong(value);
						} else if ("is_read".equalsIgnoreCase(field)) {
							// Only "0" means unread, so any other value, including an empty one,
							// is taken as read.
							smsItem.Read = ("0".equals(value)) ? "N" : "Y";
						} else if ("mdn_1st".equalsIgnoreCase(field)) {
							smsItem.Address = value;
						} else if ("title".equalsIgnoreCase(field)) {
							smsItem.Body = value;
						}
					}

				} catch (NoSuchMethodError e) {
					MLog.e(e);
				} catch (Exception e) {
					MLog.e(e);
				}
			}

			smsItems.add(smsItem);

			notifier.progress(++currentCount, totalCount);
		}

		// The cursor is closed even after a cancel, and a cancelled export then returns null
		// without calling complete.
		closeCursor(cursor);

		ComponentItems componentItems = null;

		if (!isCancel) {
			componentItems = new SMSItems();
			((SMSItems) componentItems).setSMSItems(smsItems);

			notifier.complete(componentItems);
		}

		return componentItems;
	}

	@Override
	public int getCount() {
		return getCursorCount();
	}
}
