/*
 * Gathers memos from the exporters the factory supplies, trims attached resources to fit storage,
 * renames them with sequence numbers, and writes everything into one stream file. The exporter
 * list is built once in the constructor and read by backup, support checks and stream writing.
 * getBackupItems must run before writeStreamItems so that the written resources reflect the
 * trimming and renaming. progressType records whether a backup or a restore last started, and
 * canceled reaches the exporters only during a backup. Reading parses a stream through MemoClkUtil
 * back into a MemoItems container.
 */
package com.cysanix.clink.libraries.memo;

import android.content.Context;
import android.os.Environment;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.memo.impl.IMemoExporter;
import com.cysanix.clink.libraries.memo.impl.MemoExporterFactory;
import com.cysanix.clink.libraries.utils.CipherUtil;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StorageUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemoImpl extends BaseImpl implements IMemo {
	// Variables
	public UDM.PROGRESS_TYPE progressType = UDM.PROGRESS_TYPE.NONE;
	/**
	 * Static and not reset by this class, so generated names keep counting up across instances and
	 * calls.
	 */
	public static int fileSequence = 0;
	/**
	 * Orders memo–resource pairs by the resource's size, largest first, so trimming drops the
	 * biggest attachments first.
	 */
	public Comparator<Pair<MemoItem, ResourceItem>> resourceSizeComparator = new Comparator<Pair<MemoItem, ResourceItem>>() {

		@Override
		public int compare(Pair<MemoItem, ResourceItem> lhs, Pair<MemoItem, ResourceItem> rhs) {
			return MemoItem.bySizeDescending.compare(lhs.second, rhs.second);
		}

	};
	/**
	 * A TypeToken keeps the generic List<MemoItem> type, which Gson needs because generics are
	 * erased at runtime.
	 */
	public Type memoListType = new TypeToken<List<MemoItem>>() {
	}.getType();
	public ArrayList<IMemoExporter> exporters;

	public MemoImpl(Context context, ComponentOptions options) {
		super(context, options);
		exporters = MemoExporterFactory.getMemoExporterList(context);
	}

	@Override
	public void canceled() {
		try {
			if (progressType == UDM.PROGRESS_TYPE.BACKUP) {
				for (IMemoExporter exporter : MemoExporterFactory.getMemoExporterList(context)) {
					exporter.cancel();
				}
			} else {
				MLog.w("MemoImpl", "Can't cancel because run type is none");
			}
		} catch (Exception e) {
			MLog.e("MemoImpl", e.toString());
		}
	}

	@Override
	public int getBackupItemCount() {
		int count = 0;
		// Sums the counts of all exporters; getBackupItems uses this as the progress total.
		for (IMemoExporter exporter : MemoExporterFactory.getMemoExporterList(context)) {
			count += exporter.getCount();
		}
		return count;
	}

	@Override
	public long getBackupSize() {
		return 0;
	}

	@Override
	public ComponentItems getBackupItems(IProgressListener l) {
		progressType = UDM.PROGRESS_TYPE.BACKUP;
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.MEMO, UDM.PROGRESS_TYPE.BACKUP, l);

		MemoItems memoItems = new MemoItems();
		// With no exporter, reports not supported and completes with null.
		if (exporters.size() == 0) {
			notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			notifier.complete(null);
			return null;
		}

		// Offset passed to each exporter so progress continues across them: if the first returns
		// 10 memos, the second starts at 10 of the total.
		int resolvedPosition = 0;
		int totalCount = getBackupItemCount();

		for (IMemoExporter exporter : exporters) {
			try {
				MemoItems exportItem = (MemoItems) exporter.exports(notifier, resolvedPosition, totalCount);
				if (exportItem == null)
					continue;

				memoItems.getMemoItems().addAll(exportItem.getMemoItems());
				resolvedPosition += exportItem.getMemoItems().size();
			} catch (SecurityException se) {
				// Reported with that exporter's count, and the loop continues with the next
				// exporter.
				notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, se.getMessage(), exporter.getCount());
			}
		}

		// Free space on the data partition, the first bound on the total resource size.
		long memorySize = StorageUtil.getFreeSpace(Environment.getDataDirectory().getAbsolutePath());
		// The second bound, 500 MB (524288000 bytes).
		long limitSize = 500*1024*1024;
		ArrayList<Pair<MemoItem, ResourceItem>> resourceList = new ArrayList<Pair<MemoItem,ResourceItem>>();
		long totalMemoSize = 0;

		// The total includes thumbnails, but only resourceItemList entries become candidates for
		// removal.
		for(MemoItem memoItem : memoItems.getMemoItems()){
			totalMemoSize += memoItem.getTotalResourceSize();

			for(ResourceItem resourceItem : memoItem.resourceItemList){
				resourceList.add(Pair.create(memoItem, resourceItem));
			}
		}

		if(totalMemoSize >= memorySize || totalMemoSize >= limitSize){
			// resourceList sort by resourceItem.fileSize desc... 
			Collections.sort(resourceList, resourceSizeComparator);
			// Stops once both bounds hold or the list runs out: with 300 MB free and 400 MB total,
			// removing a 150 MB file leaves 250 MB and ends the loop.
			for(int i = 0; (totalMemoSize > memorySize  || totalMemoSize > limitSize) &&  i != resourceList.size(); ++i){
				Pair<MemoItem, ResourceItem> toBeRemoved = resourceList.get(i);
				totalMemoSize -= toBeRemoved.second.fileSize;	
				toBeRemoved.first.resourceItemList.remove(toBeRemoved.second);
			}			
		}
		
		// Renaming runs after trimming, so sequence numbers go only to resources that are kept.
		for(MemoItem memoItem : memoItems.getMemoItems()){
			for(ResourceItem resourceItem : memoItem.resourceItemList){
				resourceItem.fileName = generateFileName(resourceItem.fileName);
			}
			ResourceItem thumbnail = memoItem.thumbnail;
			if(thumbnail != null)
				thumbnail.fileName = generateFileName(thumbnail.fileName);
		}
		
		notifier.complete(memoItems);
		return memoItems;
	}
	
	/**
	 * Keeps only the extension and prefixes a zero-padded counter: with fileSequence at 0,
	 * "photo.png" becomes "0001.png", and "notes" then becomes "0002"; null gives "".
	 */
	public final String generateFileName(String fileName){
		if(fileName == null)
			return "";
		String extention = "";
		int pointIndex  = fileName.lastIndexOf(".");
		
		// pointIndex > 0 skips names whose only dot is the first character, such as ".hidden".
		if(pointIndex > 0 && pointIndex < fileName.length()){
			extention = fileName.substring(pointIndex, fileName.length());
		}
		
		fileName = String.format("%04d", ++fileSequence) + extention;		
		return fileName;
	}

	@Override
	public Integer getBackupSupportCode() {
		// A manufacturer or device code takes precedence; otherwise 3000 when no exporter exists,
		// else 0.
		int supportCode = getSupportCodeForManufacturerAndDevice();
		if (supportCode != 0) {
			return supportCode;
		}
		if (!isSupportedDevice()) {
			return 3000;
		}
		return 0;
	}

	@Override
	public Integer getRestoreSupportCode() {
		int supportCode = getSupportCodeForManufacturerAndDevice();
		if (supportCode != 0) {
			return supportCode;
		}
		if (!isSupportedDevice()) {
			return 3000;
		}
		return 0;
	}

	@Override
	public boolean isSupportedDevice() {
		if (exporters.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public void setRestoreItems(ComponentItems item, IProgressListener l) throws InterruptedException {
		progressType = UDM.PROGRESS_TYPE.RESTORE;
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.MEMO, UDM.PROGRESS_TYPE.RESTORE, l);
		// Reports completion at once with the given items; this method writes nothing.
		notifier.complete(item);
	}

	@Override
	public ComponentItems readStreamItems(String sourcePath) {
		List<MemoItem> memoItems = MemoClkUtil.readMemoContentsList(sourcePath);
		// A missing or empty memo list yields null, not an empty container.
		if (memoItems == null || memoItems.isEmpty())
			return null;

		MemoItems items = new MemoItems();
		items.setMemoItems(memoItems);
		return items;
	}

	@Override
	public UDM.RESULT_CODE writeStreamItems(String targetPath, ComponentItems items) {
		if (items == null) {
			return UDM.RESULT_CODE.ERROR_SYSTEM;
		}
		List<MemoItem> memoItems = ((MemoItems) items).getMemoItems();
		String memoData = new Gson().toJson(memoItems, memoListType);
		// The JSON is passed through CipherUtil; a null result is treated as a system error.
		memoData = CipherUtil.simpleEncryption(memoData);
		
		if (memoData == null) {
			return UDM.RESULT_CODE.ERROR_SYSTEM;
		}
		
		ArrayList<ResourceItem> resourceItemList = new ArrayList<ResourceItem>();
		
		for(MemoItem memoItem : memoItems){
			resourceItemList.addAll(memoItem.resourceItemList);
			ResourceItem thumnail = memoItem.thumbnail;
			// Thumbnails join the list after their memo's resources, so the header and the copy
			// loop see the same order.
			if(thumnail != null){
				resourceItemList.add(thumnail);
			}
		}		
	
		// The header records the resource list and the payload byte length before the payload is
		// written; if the header write fails, the payload is not written.
		boolean result = MemoClkUtil.writeMemoHeader(resourceItemList, memoData.getBytes().length, targetPath)
				&& FileUtil.writeFile(targetPath, memoData.getBytes(), true);
		if (!result) {
			return UDM.RESULT_CODE.ERROR_SYSTEM;
		}

		for (ResourceItem resourceItem : resourceItemList) {
			try {
				// Each resource is copied into the same target; any copy failure deletes the
				// target file.
				FileUtil.copyFileNio(resourceItem.filePath, targetPath);
			} catch (IOException e) {
				FileUtil.removeFile(targetPath);
				return UDM.RESULT_CODE.ERROR_SYSTEM;
			}
		}
			
		// Exporter temporary files are cleared only after every copy has succeeded.
		for(IMemoExporter exporter : exporters){
			exporter.deleteTempFile();
		}
		
		return UDM.RESULT_CODE.SUCCESS;
	}

}
