/*
 * Exports memos from a notepad content provider into MemoItems, one item per cursor row. exports
 * depends on setupExporter to open the cursor and fill the parallel fields and positions arrays.
 * It reads the title, note and modified columns by name, builds each item with getMemoItem and
 * reports progress after every row. One shared instance holds the cancel flag, so cancel stops a
 * running export before the next row.
 */
package com.cysanix.clink.libraries.memo.impl;

import android.content.Context;
import android.net.Uri;

import com.cysanix.clink.libraries.BaseExporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.memo.MemoItem;
import com.cysanix.clink.libraries.memo.MemoItems;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PantechMemoExporter extends BaseExporter implements IMemoExporter {
	public static PantechMemoExporter sharedInstance = null;
	
	public enum PantechMemoColumns { 
		TITLE("title"), NOTE("note"), MODIFIED("modified");
	     
	    public String fieldName;

	    PantechMemoColumns(String fieldName) {
	        this.fieldName = fieldName;
	    }
	}
	
	public PantechMemoExporter(Context context) {
		super(context);
	}
	
	/**
	 * Lazily creates one instance under the class lock; the context of the first call is kept and
	 * later contexts are ignored.
	 */
	public static PantechMemoExporter getInstance(Context context) {
		synchronized (PantechMemoExporter.class) {
			if (sharedInstance == null) {
				sharedInstance = new PantechMemoExporter(context);
			}
		}		
		
		return sharedInstance;
	}
	
	@Override
	public void cancel() {
		isCancel = true;
	}
	
	@Override
	public ComponentItems exports(ProgressNotifier notifier, int totalCount, int componentTotalCount) {
		final Uri uri = Uri.parse("content://com.pantech.app.NotePad/notes");
		// cursor, fields and positions can only be used after this succeeds; on failure the error
		// goes to the notifier and null is returned.
		if (setupExporter(uri) == false) {
			MLog.e("PantechMemoExporter", "setupExporter fail : " + resultMsg);
			notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, "setupExporter fail : " + resultMsg);
			return null;
		}

		currentCount = 0;
		
		List<MemoItem> memoList = new ArrayList<MemoItem>();
		
		// Other column names are passed over; a column absent from fields leaves its value as the
		// empty string.
		while (isCancel == false && cursor.moveToNext()) {
			String title = "";
			String note = "";
			String date = "";
			
			boolean exceptionCatch = false;
			for (int fieldIndex = 0; fieldIndex < fields.length; fieldIndex++) {
				try {
					String temp = null;
					final String field = fields[fieldIndex];						
					if (PantechMemoColumns.TITLE.fieldName.equals(field)) {	
						temp = StringUtil.replaceNull(cursor.getString(positions[fieldIndex]));
						title = temp;
						
					}
					
					if (PantechMemoColumns.NOTE.fieldName.equals(field)) {	
						temp = StringUtil.replaceNull(cursor.getString(positions[fieldIndex]));
						note = temp;
					}
					
					if (PantechMemoColumns.MODIFIED.fieldName.equals(field)) {
						temp = StringUtil.replaceNull(cursor.getString(positions[fieldIndex]));
						date = temp;
					}
					
					if (temp != null) {
						MLog.d("PantechMemoExporter", "field: " + field + ", value: " + temp);
					}			
				} catch(SecurityException e) {
					// A permission failure ends the whole export, so the cursor is closed here
					// because the rethrow skips the close below.
					MLog.e(e);
					closeCursor(cursor);
					throw e;
				} catch(Exception e) {
					// Any other failure drops only this row and skips its remaining fields, but
					// the row still counts toward progress.
					MLog.e("PantechMemoExporter", e);
					exceptionCatch = true;
					break;
				}
			}
			
			if (exceptionCatch == false) {
				MemoItem memoItem = getMemoItem(title, note, date);
				if (memoItem != null && memoItem.isEmptyMemo() == false) {
					memoList.add(memoItem);
				}
			}			
			
			currentCount++;
			// totalCount offsets progress by rows already exported by earlier components, e.g.
			// totalCount 10 on the third row reports 13 of componentTotalCount.
			notifier.progress(currentCount + totalCount, componentTotalCount);
		}
		
		closeCursor(cursor);
		
		// A cancelled run has already closed the cursor and returns null without calling
		// notifier.complete.
		if (isCancel == false) {
			MemoItems memoItems = new MemoItems();
			memoItems.setMemoItems(memoList);
			
			notifier.complete(memoItems);
			return memoItems;
		}
		
		return null;
	}
	
	@Override
	public void deleteTempFile() {
		return;
	}
	
	@Override
	public int getCount() {
		final Uri uri = Uri.parse("content://com.pantech.app.NotePad/notes");
		return getCursorCount(uri);
	}
	
	/**
	 * Builds a common memo item from the values read from the notepad provider.<br>
	 * 
	 * @param title : memo title
	 * @param textContents : text appended to the memo contents
	 * @param date : modified date.
	 * @return created memo item.
	 */
	public MemoItem getMemoItem(String title, String textContents, String date) {
		MemoItem memoItem = new MemoItem();
		
		memoItem.title = title;
		memoItem.textContents += textContents;
		memoItem.date = date;
		
		return memoItem;
	}
}
