/*
 * Builds video backup data from the device's external media store and reads or writes it as JSON
 * through the base class helpers. getBackupItems() queries the media provider for file paths and
 * keeps those that pass FileUtil.checkFile and are not flagged by isOnExternalSdCard. The
 * listener-based overload turns each path into a VideoItem holding a storage-relative path and a
 * size, and reports progress as it goes. A shared volatile cancel flag, set by canceled(), stops
 * both the cursor loop and the item loop. Restore only reports progress and completion.
 */
package com.cysanix.clink.libraries.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore.Video.Media;

import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoImpl extends BaseImpl implements IVideo {
	/**
	 * Volatile so the query and item loops see a cancel set from another thread; nothing shown
	 * resets it.
	 */
	public volatile boolean cancelRequested = false;
	public final String[] dataColumns = { Media.DATA };

	public VideoImpl(Context context, ComponentOptions options) {
		super(context, options);
		// The anonymous TypeToken subclass keeps the generic List<VideoItem> type, which
		// jsonReader and jsonWriter need because of type erasure.
		this.listType = new TypeToken<List<VideoItem>>() {
		}.getType();
	}

	@Override
	public boolean isSupportedDevice() {
		return true;
	}

	@Override
	public void canceled() {
		this.cancelRequested = true;
	}

	@Override
	public int getBackupItemCount() {
		// Runs the full media-store query on each call.
		return getBackupItems().size();
	}

	@Override
	public ComponentItems getBackupItems(IProgressListener progressListener) {
		ProgressNotifier notifier = new ProgressNotifier(
				UDM.COMPONENT_ID.VIDEO, UDM.PROGRESS_TYPE.BACKUP,
				progressListener);
		List<String> backupItems = this.getBackupItems();
		long totalVideoCount = backupItems.size();
		long processedCount = 0;
		// Reports ERROR_NO_DATA and then complete(null), so the listener still sees an end before
		// null is returned.
		if (totalVideoCount == 0) {
			MLog.e("Video - total count is 0");
			notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			notifier.complete(null);
			return null;
		}
		// A cancel here returns null without calling complete.
		if (cancelRequested) {
			MLog.w("Video Cancelled ");
			return null;
		}
		if (backupItems.size() <= 0) {
			MLog.e("Video FileEncoder encodingFiles result null or empty ");
			notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			notifier.complete(null);
		}
		List<VideoItem> videoItems = new ArrayList<VideoItem>();
		for (String path : backupItems) {
			if (cancelRequested) {
				break;
			}
			VideoItem item = new VideoItem();
			if (!FileUtil.checkFile(path)) {
				continue;
			}
			// Strips the external storage root, e.g. "/storage/emulated/0/Movies/a.mp4" becomes
			// "/Movies/a.mp4".
			item.path = path.replaceFirst(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), "");
			item.size = FileUtil.getFileSize(path);
			// Counts only files that pass checkFile, so progress can stop short of the total, e.g.
			// 4 of 5, if a file vanished after the query.
			processedCount++;
			notifier.progress(processedCount, totalVideoCount);
			videoItems.add(item);

		}
		// A cancel during the loop throws away the partial list.
		if (cancelRequested) {
			MLog.w("Video Cancelled ");
			return null;
		}
		if (videoItems.size() > 0) {
			VideoItems items = new VideoItems();
			items.setVideoItems(videoItems);
			notifier.complete(items);
			return items;
		} else {
			MLog.e("Video item list size is 0 ");
			notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			notifier.complete(null);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ComponentItems readStreamItems(final String path) {
		List<VideoItem> items = (List<VideoItem>) jsonReader("Video", listType, path);
		// A null or empty list from jsonReader gives null rather than an empty VideoItems.
		if (items != null && !items.isEmpty()) {
			VideoItems videoItems = new VideoItems();
			videoItems.setVideoItems(items);
			return videoItems;
		}
		return null;
	}

	@Override
	public void setRestoreItems(ComponentItems items,
			IProgressListener progressListener) {
		ProgressNotifier notifier = new ProgressNotifier(
				UDM.COMPONENT_ID.VIDEO, UDM.PROGRESS_TYPE.RESTORE,
				progressListener);
		// Casts items to VideoItems, then moves progress straight to files.size() of files.size().
		List<VideoItem> files = ((VideoItems) items).getVideoItems();
		notifier.progress(files.size(), files.size());
		notifier.complete(items);
	}

	@Override
	public UDM.RESULT_CODE writeStreamItems(String path, ComponentItems items) {
		// Null items pass a null list on to jsonWriter.
		List<VideoItem> contacts = items != null ? ((VideoItems) items)
				.getVideoItems() : null;
		return jsonWriter("Video", contacts, listType, path);
	}


    @Override
    public List<String> getBackupItems() {
        List<String> result = new ArrayList<String>();
        ContentResolver cr = context.getContentResolver();
         // Projects only the DATA column, so the column loop below matches at most once per row.
         Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, this.dataColumns, null, null, null, null);
         // Once a cancel is set, the loop stops at the next row and returns the paths gathered so
         // far.
         while (!cancelRequested && cursor.moveToNext()) {
             for (int i = 0; i < cursor.getColumnCount(); i++) {
             	if (Media.DATA.equals(cursor.getColumnName(i))) {
                     String s = StringUtil.replaceNull(cursor.getString(i));
                     if (FileUtil.checkFile(s)) {
                    	 if (!isOnExternalSdCard(s)) {
                    		 result.add(s);
                    	 }
                     }
                 }
             }
         }
         cursor.close();
         return result;
     }

     @Override
     public long getBackupSize() {
     	// No total is computed here; each VideoItem carries its own size.
     	return 0;
     }


}
