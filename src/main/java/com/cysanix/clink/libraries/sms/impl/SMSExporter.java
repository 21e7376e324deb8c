/*
 * Reads rows from the platform SMS provider, newest first, and turns each row into an SMSItem.
 * exports needs the base class's setupExporter to succeed before it walks the cursor, and cancel
 * sets the isCancel flag that the loop checks before each row. A finished export passes the
 * SMSItems to progress.complete and returns them. A cancelled one returns null without calling
 * complete.
 */
package com.cysanix.clink.libraries.sms.impl;

import android.content.Context;
import android.net.Uri;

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

public class SMSExporter extends BaseExporter implements ISMSExporter {
	public SMSExporter(Context context) {
		super(context);
		contentUri = Uri.parse("content://sms/");
		projection = SMSConstants.DEFAULT_SMS.PROJECTION;
		sortOrder = "date desc";
		// A positive maximum becomes a LIMIT clause, so 500 gives "date desc LIMIT 500" and only
		// the newest 500 rows are read; zero or less reads all rows.
		if ( SMSConstants.getMaxBackupCount() > 0 ) {
			sortOrder += " LIMIT " + SMSConstants.getMaxBackupCount();
		}
	}
	
	@Override
	public void cancel() {
		isCancel = true;
	}
	
	@Override
	public ComponentItems exports(ProgressNotifier progress) {
		boolean isOK = super.setupExporter();
		
		String dataName = "SMS";
		if(!isOK) {
			MLog.e(dataName + resultMsg);
			progress.error(resultCode);
			progress.complete(null);
			return null;
		}
		
		List<SMSItem> SMSItemlist = new ArrayList<SMSItem>();
		
		progress.progress(currentCount, totalCount, 0);
		while ( (false == isCancel) && cursor.moveToNext() ) {
			SMSItem item = new SMSItem();
			MLog.dLine();
			for(int i = 0; i < fields.length; i++) {
				try{ 
					String fieldName = fields[i];
					// fields[i] names the column at cursor index positions[i]. Each field has its
					// own try, so a non-numeric date is logged and left unset while the row's
					// other fields are still read.
					String fieldValue = StringUtil.replaceNull(cursor.getString(positions[i]));
					MLog.d(dataName + " field:" + fieldName + ", value:" + fieldValue);
				
					if("date".equalsIgnoreCase(fieldName)) {
						item.Date = Long.parseLong(fieldValue);
					} else if("read".equalsIgnoreCase(fieldName)) {
						if("1".equals(fieldValue)) {
							item.Read = "Y";
						} else {
							item.Read = "N";
						}
					} else if("type".equalsIgnoreCase(fieldName)) {
						// Only 1 maps to R; any other value, empty included, becomes S.
						if("1".equals(fieldValue)) {
							item.Type = "R";
						} else {
							item.Type = "S";
						}
					} else if("body".equalsIgnoreCase(fieldName)) {
						item.Body = fieldValue;
					} else if("address".equalsIgnoreCase(fieldName)) {
						item.Address = fieldValue;
					}
					
				} catch(Exception e) { MLog.e(e); }
			}
			SMSItemlist.add(item);
			progress.progress(++currentCount, totalCount);
		} // end while
		
		// The cursor is closed whether the loop ran to the end or was cancelled.
		closeCursor(cursor);
		SMSItems result = null;
		if (false == isCancel) {
			result = new SMSItems();
			result.setSMSItems(SMSItemlist);
			progress.complete(result);
		}
		return result;
	}
	
	@Override
	public int getCount() {
		return super.getCursorCount();
	}
}
