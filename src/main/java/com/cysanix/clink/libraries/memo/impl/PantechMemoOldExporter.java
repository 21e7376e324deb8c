/*
 * Exports memos from an older notepad provider into MemoItems that hold only text and time, one
 * item per cursor row. exports needs setupExporter to open the cursor and fill the parallel fields
 * and positions arrays. It then matches each field by name, builds an item with getMemoItem and
 * reports progress after every row. cancel sets a flag on the shared instance that stops the loop
 * before the next row.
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

public class PantechMemoOldExporter extends BaseExporter implements IMemoExporter {
	public static PantechMemoOldExporter sharedInstance = null;
	
	public enum PantechMemoOldColumns { 
		TEXT("text"), TIME("time");
	     
	    public String fieldName;

	    PantechMemoOldColumns(String fieldName) {
	        this.fieldName = fieldName;
	    }
	}
	
	public PantechMemoOldExporter(Context context) {
		super(context);
	}
	
	/**
	 * Lazily creates one instance under the class lock; later calls get it back with the first
	 * caller's context.
	 */
	public static PantechMemoOldExporter getInstance(Context context) {
		synchronized (PantechMemoOldExporter.class) {
			if (sharedInstance == null) {
				sharedInstance = new PantechMemoOldExporter(context);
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
		final Uri uri = Uri.parse("content://com.pantech.app.notepad/Notepad");
		// cursor, fields and positions are valid only after this returns true; otherwise the
		// failure message is reported and null returned.
		if (setupExporter(uri) == false) {
			MLog.e("PantechMemoOldExporter", "setupExporter fail : " + resultMsg);
			notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, "setupExporter fail : " + resultMsg);
			return null;
		}

		currentCount = 0;
		
		List<MemoItem> memoList = new ArrayList<MemoItem>();
		
		// Rows are read until the cursor runs out or cancel is seen; a cancelled run still closes
		// the cursor but returns null and skips notifier.complete.
		while (isCancel == false && cursor.moveToNext()) {
			String note = "";
			String date = "";
			
			boolean exceptionCatch = false;
			for (int fieldIndex = 0; fieldIndex < fields.length; fieldIndex++) {
				try {
					String temp = null;
					final String field = fields[fieldIndex];						
					if (PantechMemoOldColumns.TEXT.fieldName.equals(field)) {	
						temp = StringUtil.replaceNull(cursor.getString(positions[fieldIndex]));
						note = temp;
					}
					
					if (PantechMemoOldColumns.TIME.fieldName.equals(field)) {
						temp = StringUtil.replaceNull(cursor.getString(positions[fieldIndex]));
						date = temp;
					}
					
					if (temp != null) {
						MLog.d("PantechMemoOldExporter", "field: " + field + ", value: " + temp);
					}			
				} catch(SecurityException e) {
					// A permission error aborts the export after closing the cursor, since the
					// close after the loop is never reached.
					MLog.e(e);
					closeCursor(cursor);
					throw e;
				} catch(Exception e) {
					// Other errors discard just this row, yet it is still counted for progress.
					MLog.e("PantechMemoOldExporter", e);
					exceptionCatch = true;
					break;
				}
			}
			
			if (exceptionCatch == false) {
				MemoItem memoItem = getMemoItem(note, date);
				if (memoItem != null && memoItem.isEmptyMemo() == false) {
					memoList.add(memoItem);
				}
			}			
			
			currentCount++;
			// Progress adds the rows of earlier components, e.g. totalCount 5 after the second row
			// reports 7 of componentTotalCount.
			notifier.progress(currentCount + totalCount, componentTotalCount);
		}
		
		closeCursor(cursor);
		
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
		final Uri uri = Uri.parse("content://com.pantech.app.notepad/Notepad");
		return getCursorCount(uri);
	}
	
	/**
	 * Builds a common memo item from the values read from the notepad provider.<br>
	 * 
	 * @param textContents : memo text
	 * @param date : memo time.
	 * @return created memo item.
	 */
	public MemoItem getMemoItem(String textContents, String date) {
		MemoItem memoItem = new MemoItem();
		
		// The text replaces the item's contents and no title is set, unlike PantechMemoExporter.
		memoItem.textContents = textContents;
		memoItem.date = date;
		
		return memoItem;
	}
}
