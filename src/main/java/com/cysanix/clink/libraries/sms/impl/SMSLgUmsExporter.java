/*
 * Reads text messages from the LG UMS message provider, limited by the SubType > 20 selection and
 * ordered newest DeliveryTime first, into SMSItems. The flow matches the platform exporter:
 * setupExporter must succeed, and the cursor is walked until it is exhausted or isCancel is set.
 * Only a finished export calls progress.complete and returns the list.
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

public class SMSLgUmsExporter extends BaseExporter implements ISMSExporter {
	public SMSLgUmsExporter(Context context) {
		super(context);
		contentUri = Uri.parse("content://com.btb.ums.provider.MessageProvider/sms/");
		projection = SMSConstants.LG_UMS.PROJECTION;
		selection = "SubType > 20";
		sortOrder = "DeliveryTime desc";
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
					
					// getType ICE_CREAM_SANDWICH(API Level 14) 부터 가능
					// BLOB 필드는 건너뜀
					int sdkVersionLevel = android.os.Build.VERSION.SDK_INT;
					// On API 11 to 13 this call throws NoSuchMethodError, which is caught below,
					// so the field is left unread rather than read as text.
					if(sdkVersionLevel>Build.VERSION_CODES.GINGERBREAD_MR1) {
						if(cursor.getType(positions[i]) == Cursor.FIELD_TYPE_BLOB) {
							continue;
						}
					}
					String fieldValue = StringUtil.replaceNull(cursor.getString(positions[i]));
					MLog.d(dataName + " field:" + fieldName + ", value:" + fieldValue);
				
					if("DeliveryTime".equalsIgnoreCase(fieldName)) {
						item.Date = Long.parseLong(fieldValue);
					} else if("BoxID".equalsIgnoreCase(fieldName)) {
						// Only BoxID 3 is sent; every other box, empty included, is read as
						// received.
						if("3".equals(fieldValue)) { // 송신
							item.Type = "S";
						} else {
							item.Type = "R";
						}
					} else if("MDN1st".equalsIgnoreCase(fieldName)) {
						item.Address = fieldValue;
					} else if("Title".equalsIgnoreCase(fieldName)) {
						item.Body = fieldValue;
					} else if("Status".equalsIgnoreCase(fieldName)) {
						// Any status other than 101, not only 102, exports as read.
						if("101".equals(fieldValue)) { // 미확인
							item.Read = "N";
						} else { // 확인 (102)
							item.Read = "Y";
						}
					}
					
				} catch(NoSuchMethodError e) {
					// ICE_CREAM_SANDWICH (RELEASE V4.0 / API version 14) 이전 단말기에서 getType 호출시 메소드 없음 에러발생
				} catch(Exception e) { MLog.e(e); }
			}
			SMSItemlist.add(item);
			progress.progress(++currentCount, totalCount);
		} // end while
		
		// The cursor is closed only when it is present and still open, for both finished and
		// cancelled runs.
		Cursor currentCursor = this.cursor;
		if (currentCursor != null && !currentCursor.isClosed()) {
			this.cursor.close();
		}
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
