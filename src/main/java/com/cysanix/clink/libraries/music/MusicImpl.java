/*
 * Backs up and restores MP3 music files by path. A backup queries the media store for audio/mpeg
 * music and keeps paths that exist and are not on an external SD card. Each kept path is then
 * stored, relative to external storage and with its size, as a MusicItem, with progress and
 * outcome reported through a ProgressNotifier. Item lists go to and from JSON through the base
 * class helpers using listType. A restore maps stored relative paths into the public directory and
 * keeps only those that resolve inside it. The canceled() flag stops the query loops early.
 */
package com.cysanix.clink.libraries.music;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StorageUtil;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicImpl extends BaseImpl implements IMusic {
	public static final String[] PROJECTION = new String[] { MediaStore.Audio.Media.DATA };
	/**
	 * Static, so every instance shares one list; setRestoreItems clears and refills it, and
	 * getRestoreItems returns this same object.
	 */
	public static List<String> restoreItems = new ArrayList<String>();

	/**
	 * Volatile so a canceled() call from another thread is seen by the running query loops; it is
	 * only reset in the constructor, so a canceled instance stays canceled.
	 */
	public volatile boolean cancelRequested;
	/**
	 * Overwritten by each query in getBackupItemCount and buildBackupItems.
	 */
	public String[] columnNames;


	public MusicImpl(Context context, ComponentOptions options) {
		super(context, options);
		cancelRequested = false;

		// The anonymous TypeToken subclass keeps the generic List<MusicItem> type at runtime, so
		// jsonReader can rebuild MusicItem objects.
		listType = new TypeToken<List<MusicItem>>() {}.getType();
	}


	@Override
	public int getBackupItemCount() {
		// Only MP3 rows flagged as music are counted, sorted by file path.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				PROJECTION, "mime_type='audio/mpeg' and is_music != 0", null, MediaStore.Audio.Media.DATA + " ASC");

		if (cursor.getCount() == 0) {
			cursor.close();
			return 0;
		}

		columnNames = cursor.getColumnNames();
		final int columnCount = columnNames.length;
		final int[] columnIndexs = new int[columnCount];

		for (int i = 0; i < columnCount; i++) {
			columnIndexs[i] = cursor.getColumnIndex(columnNames[i]);
		}

		List<String> musicList = new ArrayList<String>();
		String path;
		while (!cancelRequested && cursor.moveToNext()) {
			for (int i = 0; i < columnCount; i++) {
				String columnName = columnNames[i];
				String columnValue = cursor.getString(columnIndexs[i]);
				columnValue = StringUtil.replaceNull(columnValue);

				if (MediaStore.Audio.Media.DATA.equals(columnName)) {
					path = columnValue;

					// With PROJECTION's single DATA column, continuing to the next column amounts
					// to moving on to the next row.
					if (!FileUtil.checkFile(path)) {
						continue;
					}

					if (isOnExternalSdCard(path)) {
						MLog.w("Music Not supported path:" + path);
						continue;
					}

					musicList.add(path);
				}
			}
		}

		cursor.close();

		// Counts only paths that passed both checks; after a cancel it is the partial count so
		// far.
		return musicList.size();
	}


	@Override
	public ComponentItems getBackupItems(IProgressListener progressListener) {
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.MUSIC, UDM.PROGRESS_TYPE.BACKUP,
				progressListener);
		try {
			return buildBackupItems(notifier);
		} catch (SecurityException e) {
			// A permission failure is reported through the notifier, and the caller gets null.
			notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
			notifier.complete(null);
		}

		return null;
	}

	public final ComponentItems buildBackupItems(ProgressNotifier notifier) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				PROJECTION, "mime_type='audio/mpeg' and is_music != 0", null, MediaStore.Audio.Media.DATA + " ASC");

		long count = 0;
		// Runs a second, separate query; it supplies the progress denominator and the no-data
		// case.
		long total = getBackupItemCount();

		if (total == 0) {
			MLog.e("Music - total count is 0");
			cursor.close();
			notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			notifier.complete(null);
			return null;
		}

		columnNames = cursor.getColumnNames();
		final int columnCount = columnNames.length;
		final int[] columnIndexs = new int[columnCount];

		for (int i = 0; i < columnCount; i++) {
			columnIndexs[i] = cursor.getColumnIndex(columnNames[i]);
		}

		List<String> musicList = new ArrayList<String>();
		String path;
		while (!cancelRequested && cursor.moveToNext()) {
			for (int i = 0; i < columnCount; i++) {
				String columnName = columnNames[i];
				String columnValue = cursor.getString(columnIndexs[i]);
				columnValue = StringUtil.replaceNull(columnValue);

				if (MediaStore.Audio.Media.DATA.equals(columnName)) {
					path = columnValue;

					if (!FileUtil.checkFile(path)) {
						MLog.e("Music File is not exist path:" + path);
						continue;
					}

					if (isOnExternalSdCard(path)) {
						MLog.w("Music Not supported path:" + path);
						continue;
					}

					// The count rises only for accepted paths. With 3 rows and one missing file,
					// total is 2 and progress goes 1/2, then 2/2.
					notifier.progress(++count, total);
					musicList.add(path);
				}
			}
		}

		cursor.close();

		if (!cancelRequested && musicList.size() > 0) {
			if (musicList.size() > 0) {
				List<MusicItem> musicItemList = new ArrayList<MusicItem>();
				for (String filePath : musicList) {
					MusicItem musicItem = new MusicItem();
					// Existence is checked again, since files can disappear between the query and
					// this loop.
					if (!FileUtil.checkFile(filePath)) {
						MLog.e("MusicFile is not exist path:" + filePath);
						continue;
					}
					// Strips the external storage prefix, so "/storage/emulated/0/Music/a.mp3"
					// becomes "/Music/a.mp3".
					musicItem.path = filePath.replaceFirst(Environment.getExternalStorageDirectory()
							.getAbsolutePath(), "");
					musicItem.size = FileUtil.getFileSize(filePath);
					musicItemList.add(musicItem);
				}

				if (musicItemList.size() > 0) {
					MusicItems musicItems = new MusicItems();
					musicItems.setMusicItems(musicItemList);

					notifier.complete(musicItems);
					return musicItems;
				}
			} else {
				MLog.e("Music FileEncoder encoding failed");
			}
		}

		// Reached on cancel, or when no item is left after the second existence check.
		notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
		notifier.complete(null);

		return null;
	}

	@Override
	public UDM.RESULT_CODE writeStreamItems(String path, ComponentItems componentItems) {
		List<MusicItem> musicItems = null;
		if (componentItems != null) {
			// A non-MusicItems argument throws ClassCastException; a null argument hands a null
			// list to jsonWriter.
			musicItems = ((MusicItems) componentItems).getMusicItems();
		}
		return jsonWriter("Music", musicItems, listType, path);
	}

	@Override
	public ComponentItems readStreamItems(String path) {
		List<MusicItem> list = (List<MusicItem>) jsonReader("Music", listType, path);

		// An empty file or list is treated the same as a failed read.
		if (list == null || list.isEmpty()) {
			return null;
		}

		MusicItems mmsItemsData = new MusicItems();
		mmsItemsData.setMusicItems(list);

		return mmsItemsData;
	}

	@Override
	public long getBackupSize() {
		// Always 0; the size is not computed here.
		return 0L;
	}

	@Override
	public void setRestoreItems(ComponentItems componentItems, IProgressListener progressListener) {
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.MUSIC, UDM.PROGRESS_TYPE.RESTORE,
				progressListener);

		// Only collects target paths; no file is copied in this method.
		List<MusicItem> items = ((MusicItems) componentItems).getMusicItems();

		restoreItems.clear();
		File publicDirectory = StorageUtil.getPublicDirectory();
		for (MusicItem musicItem : items) {
			String path = "";

			// A leading slash is dropped so that new File(parent, child) resolves under
			// publicDirectory: "/Music/a.mp3" becomes <public>/Music/a.mp3.
			if (musicItem.path.startsWith("/")) {
				path = musicItem.path.substring(1);
			} else {
				path = musicItem.path;
			}

			File file = new File(publicDirectory, path);
			// Rejects entries such as "../x" whose canonical path falls outside publicDirectory.
			if (!isInsideDirectory(publicDirectory, file)) {
				MLog.w("Music Not supported path:" + musicItem.path);
				continue;
			}
			String filePath = file.getAbsolutePath();

			restoreItems.add(filePath);
		}

		// Reports all items as done, even when some were skipped above.
		notifier.progress(items.size(), items.size());
		notifier.complete(componentItems);
	}

	@Override
	public List<String> getRestoreItems() {
		return restoreItems;
	}

	private static boolean isInsideDirectory(File directory, File file) {
		try {
			// Canonical paths resolve "..", "." and symbolic links before comparing. A null
			// directory falls back to the current working directory.
			String base = (directory != null ? directory : new File("")).getCanonicalPath();
			// The trailing separator keeps "/a/Music2/x" from matching base "/a/Music"; it also
			// means the directory itself never counts as inside.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// An unresolvable path counts as outside.
			return false;
		}
	}

	@Override
	public boolean isSupportedDevice() {
		// Always true, with no device check.
		return true;
	}


	@Override
	public void canceled() {
		cancelRequested = true;
	}
}
