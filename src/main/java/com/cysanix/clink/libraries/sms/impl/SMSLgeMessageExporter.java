/*
 * Reads messages from the LG message provider, limited to msg_type = 1 and ordered by
 * modified_time newest first, into SMSItems. It follows the other exporters' flow: setupExporter,
 * a cursor walk that stops on isCancel, and progress.complete only for a finished export. It takes
 * the address from sender or recipient_1 depending on the message's direction.
 */
package com.cysanix.clink.libraries.sms.impl;

import android.content.Context;
import android.database.Cursor;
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

public class SMSLgeMessageExporter extends BaseExporter implements ISMSExporter {
	public SMSLgeMessageExporter(Context context) {
		super(context);
		contentUri = Uri.parse("content://com.lge.messageprovider/msg/");
		projection = SMSConstants.LG_MESSAGE.PROJECTION;
		selection = "msg_type = 1";
		sortOrder = "modified_time desc";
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

					// cursor.getType(int) - Added in API level 14
					// BLOB fields are skipped
					int sdkVersionLevel = android.os.Build.VERSION.SDK_INT;
					if(sdkVersionLevel>Build.VERSION_CODES.GINGERBREAD_MR1) {
						if(cursor.getType(positions[i]) == Cursor.FIELD_TYPE_BLOB) {
							continue;
						}
					}
					
					String fieldValue = StringUtil.replaceNull(cursor.getString(positions[i]));
					MLog.d(dataName + " - field:" + fieldName + ", value:" + fieldValue);
					
					if("read".equalsIgnoreCase(fieldName)) {
						
						// Only 1 counts as read.
						if("1".equals(fieldValue))
							item.Read = "Y";
						else
							item.Read = "N";
							
					} else if("body".equalsIgnoreCase(fieldName)) {
						item.Body = fieldValue;
					} else if("db_type".equalsIgnoreCase(fieldName)) {
						// db_type 1 is sent; any other value is received.
						if(!"1".equals(fieldValue))
							item.Type = "R";
						else
							item.Type = "S";
							
					} else if("sender".equalsIgnoreCase(fieldName)) {
						// The address column kept depends on item.Type, so db_type must come
						// earlier in fields than sender and recipient_1. Otherwise Type holds
						// whatever SMSItem starts with, and if that is null, equals throws and the
						// catch below logs it with no address set.
						if ( item.Type.equals("R") ) {
							item.Address = StringUtil.replaceNull(fieldValue);
						}
					} else if("recipient_1".equalsIgnoreCase(fieldName)) {
						if ( item.Type.equals("S") ) {
							item.Address = StringUtil.replaceNull(fieldValue);
						}
					} else if("date".equalsIgnoreCase(fieldName)) {
						// date, time and modified_time each overwrite Date when
						// StringUtil.isNotNull accepts the value, so the last accepted one in
						// fields wins.
						if( StringUtil.isNotNull(fieldValue) )
							item.Date = Long.parseLong(fieldValue);
						
					} else if("time".equalsIgnoreCase(fieldName)) {
						if( StringUtil.isNotNull(fieldValue) )
							item.Date = Long.parseLong(fieldValue);
					} else if("modified_time".equalsIgnoreCase(fieldName)) {
						if( StringUtil.isNotNull(fieldValue) )
							item.Date = Long.parseLong(fieldValue);
					}
					
				} catch(NoSuchMethodError e) {
					// On API 11 to 13 getType is missing, so the field is logged and left unread.
					MLog.e(e);
				} catch(Exception e) {
					MLog.e(e);
				}
			}
			SMSItemlist.add(item);
			progress.progress(++currentCount, totalCount);
		} // end while
		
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
