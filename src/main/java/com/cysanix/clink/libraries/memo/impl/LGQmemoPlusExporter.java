/*
 * Exports memos whose text comes straight from a provider column and whose attachments are found
 * by listing files on disk. For each row, exports reads the id, created time and raw description.
 * getMemoItem then builds the memo and adds images, videos and audios from subfolders of that
 * memo's folder through listResourceItems. A completed run passes the items to notifier.complete
 * and returns them. A cancelled run returns null, and the cancel flag is checked before each row.
 */
package com.cysanix.clink.libraries.memo.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.cysanix.clink.libraries.BaseExporter;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.memo.MemoItem;
import com.cysanix.clink.libraries.memo.MemoItems;
import com.cysanix.clink.libraries.memo.ResourceItem;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LGQmemoPlusExporter extends BaseExporter implements IMemoExporter {
	private static final String TAG = "LGQmemoPlusExporter";
	private static final String CONTENT_URI = "content://com.lge.qmemoplus.provider/search/desc/_";
	
	public static LGQmemoPlusExporter instance;
	
	public enum LGQmemoPlusColumns {
		ID("_id"), CREATED_TIME("createdTime"), DESC_RAW("descRaw");
		public String fieldName;
		private LGQmemoPlusColumns(String fieldName) {
			this.fieldName = fieldName;
		}
	}
	
	/**
	 * This is a name prefix, not a folder: the row id is appended directly, so id 42 gives a
	 * folder ending in qmemo_42.
	 */
	public static final String qmemoDir = Environment.getExternalStorageDirectory().getPath()+"/Android/data/com.lge.qmemoplus/files/qmemo_";
	
	public LGQmemoPlusExporter(Context context) {
		super(context);
	}
	
	public static LGQmemoPlusExporter getInstance(Context context) {
		synchronized (LGQmemoPlusExporter.class) {
			if(instance == null) {
				instance = new LGQmemoPlusExporter(context);
				
			}
		}
		
		return instance;
	}

	@Override
	public int getCount() {
		return getCursorCount(Uri.parse(CONTENT_URI));
	}
	
	@Override
	public ComponentItems exports(ProgressNotifier notifier, int previousCount, int totalCount) {
		// On setup failure the notifier gets the error and null is returned.
		if(!setupExporter(Uri.parse(CONTENT_URI))) {
			MLog.e(TAG, "setupExporter fail : "+resultMsg);
			notifier.error(UDM.RESULT_CODE.ERROR_BACKUP_ETC, "setupExporter fail : "+resultMsg);
			return null;
		}
		
		// Reset on each call so progress continues from previousCount. For example, previousCount
		// 0 and the fourth row report 4 of totalCount.
		currentCount = 0;
		List<MemoItem> memoItemList = new ArrayList<MemoItem>();
		while(!isCancel && cursor.moveToNext()) { 
			boolean isError = false;
			String id = "";
			String createdTime = "";
			String descRaw = "";
			// positions[i] is the cursor column for fields[i]. Columns not listed in the enum are
			// ignored.
			for(int i = 0; i < fields.length; i++) {
				try {
					String value = null;
					String field = fields[i];
					if(LGQmemoPlusColumns.ID.fieldName.equals(field)) {
						value = StringUtil.replaceNull(cursor.getString(positions[i]));
						id = value;
					} else 
					if(LGQmemoPlusColumns.CREATED_TIME.fieldName.equals(field)) {
						value = StringUtil.replaceNull(cursor.getString(positions[i]));
						createdTime = value;
					} else 
					if(LGQmemoPlusColumns.DESC_RAW.fieldName.equals(field)) {
						value = StringUtil.replaceNull(cursor.getString(positions[i]));
						descRaw = value;
					} 
					
					if(value != null) {
						MLog.d(TAG, "field: "+field+", value: "+value);
					}
				} catch(SecurityException e) { 
					MLog.e(e);
					closeCursor(cursor);
					throw e;
				} catch(Exception e) {
					MLog.e(TAG, e);
					isError = true;
					break;
				}
			}
			
			if(!isError) {
				// descRaw becomes the memo text as it is, with no parsing.
				MemoItem memoItem = getMemoItem(id, createdTime, descRaw);
				if(memoItem != null && !memoItem.isEmptyMemo()) {
					memoItemList.add(memoItem);	
				}
			}
			
			currentCount++;
			notifier.progress(previousCount+currentCount, totalCount);
		}
		closeCursor(cursor);
		
		if(!isCancel) {
			MemoItems memoItems = new MemoItems();
			memoItems.setMemoItems(memoItemList);
			// Completion is reported to the notifier before the items are returned. A cancelled
			// run skips this step.
			notifier.complete(memoItems);
			
			return memoItems;	
		} else {
			return null;
		}
	}
	
	/**
	 * Never returns null. If there is no folder for the id, the memo carries only its text and
	 * date.
	 */
	public MemoItem getMemoItem(String id, String createdTime, String richContents) {
		MemoItem memoItem = new MemoItem();
		memoItem.textContents = richContents;
		memoItem.date = createdTime;
		
		StringBuilder dir = new StringBuilder();
		dir.append(qmemoDir).append(id);
		File dirObj = new File(dir.toString());
		// Subfolders are read in the order images, videos, audios, and that is the order the
		// resources appear in the list.
		if(dirObj.exists() && dirObj.isDirectory()) {
			File imgDir = new File(dirObj.getAbsolutePath()+"/images");
			ArrayList<ResourceItem> imageItems = listResourceItems(imgDir, ResourceItem.ResourceType.IMAGE);
			memoItem.resourceItemList.addAll(imageItems);
			
			
			File movDir = new File(dirObj.getAbsolutePath()+"/videos");
			ArrayList<ResourceItem> videoItems = listResourceItems(movDir, ResourceItem.ResourceType.VIDEO);
			memoItem.resourceItemList.addAll(videoItems);
			
			File audDir = new File(dirObj.getAbsolutePath()+"/audios");
			ArrayList<ResourceItem> audioItems = listResourceItems(audDir, ResourceItem.ResourceType.AUDIO);
			memoItem.resourceItemList.addAll(audioItems);
		}
		
		return memoItem;
	}
	
	/**
	 * Returns an empty list, never null, when the folder is absent, is not a directory, or cannot
	 * be listed.
	 */
	public final ArrayList<ResourceItem> listResourceItems(File dirObj, ResourceItem.ResourceType resourceType) {
		ArrayList<ResourceItem> resourceItemList = new ArrayList<ResourceItem>();
		if(!dirObj.exists() || !dirObj.isDirectory()) {
			return resourceItemList;
		}
		
		// listFiles returns null on an I/O error and returns files in no fixed order.
		File[] files = dirObj.listFiles();
		if(files != null) {
			for(File file : files) {
				
				// skip .jpg files in the video directory
				if(resourceType == ResourceItem.ResourceType.VIDEO && file.getAbsolutePath().endsWith(".jpg")) continue;
				// The .jpg check above is case-sensitive, so .JPG files in the video folder are
				// kept. Files for which makeResourceItem returns null are skipped.
				ResourceItem resourceItem = ResourceItem.makeResourceItem(file.getAbsolutePath(), resourceType);
				if(resourceItem != null) resourceItemList.add(resourceItem);
			}
		}
		
		return resourceItemList;
	}
	
	@Override
	public void deleteTempFile() {
	}
	
	@Override
	public void cancel() {
		// Only sets the flag, which the export loop checks before each row.
		isCancel = true;
	}
}
