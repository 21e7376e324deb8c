/*
 * Backs up the device's default ringtone as a single item and restores it. Backup resolves the
 * default ringtone URI to a file path and title, then writes a temp file laid out as a length
 * prefix (written by EndianUtils.writeSwappedInteger), a Gson JSON RingtonesMetadata block, and
 * the raw audio bytes. writeStreamItems then moves that temp file to the stream path. Restore
 * skips any header that HeaderIO finds and reads the same prefix and JSON. It then either points
 * the default ringtone at an existing ringtone with the same title, or copies the audio into the
 * public Ringtones directory, registers it in MediaStore and makes it the default. Every outcome
 * is reported through a ProgressNotifier as an error plus complete(null), or as complete(item).
 */
package com.cysanix.clink.libraries.ringtones;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.HeaderIO;
import com.cysanix.clink.libraries.HeaderInfo;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.utils.EndianUtils;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.ProgressUtil;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RingtonesImpl extends BaseImpl implements IRingtones {

	/**
	 * Set to TYPE_RINGTONE in the constructor; findMatchingRingtone walks its cursor to list the
	 * installed ringtones.
	 */
	public RingtoneManager ringtoneManager;
	/**
	 * Absolute path of the public Ringtones directory: the restore target and the directory that
	 * isFileInDirectory compares against.
	 */
	public String ringtonesDirectory;
	/**
	 * findMatchingRingtone fills all three fields; queryRingtoneInfo fills only title and
	 * filePath, leaving uri null.
	 */
	public static class RingtoneInfo {
		public String title;
		public Uri uri;
		public String filePath;
	}
	public RingtonesImpl(Context context,
			ComponentOptions options) {
		super(context, options);

		ringtoneManager = new RingtoneManager(this.context);
		ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
		ringtonesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath();
	}

	@Override
	public int getBackupItemCount() {
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
		if (uri == null) return 0;
		RingtoneInfo info = queryRingtoneInfo(uri);
		if (info == null || !FileUtil.checkFile(info.filePath)) return 0;
		return 1;
	}

	@Override
	public long getBackupSize() {
		return 0;
	}

	@Override
	public boolean isSupportedDevice() {
		return true;
	}

	@Override
	public ComponentItems readStreamItems(String readStreamPath) {
		RingtonesItem item = new RingtonesItem();
		item.filePath = readStreamPath;
		return item;
	}

	@Override
	public ComponentItems getBackupItems(IProgressListener listener) {
		ComponentItems componentItems = null;
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.RINGTONES, UDM.PROGRESS_TYPE.BACKUP, listener);
		try {
			componentItems = backupDefaultRingtone(notifier);
		} catch (SecurityException e) {
			notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
			notifier.complete(null);
		} catch (SQLiteException e) {
			notifier.error(UDM.RESULT_CODE.ERROR_WRITE_DATA_FAILED);
			notifier.complete(null);
		}
		return componentItems;
	}

	@Override
	public UDM.RESULT_CODE writeStreamItems(String writeStreamPath,
			ComponentItems componentItems) {
		UDM.RESULT_CODE resultCode = UDM.RESULT_CODE.SUCCESS;
		RingtonesItem item = (RingtonesItem) componentItems;
		try {
			FileUtil.copyFileNio(item.filePath, writeStreamPath);
			FileUtil.removeFile(item.filePath);
			if (!FileUtil.checkFile(writeStreamPath)) {
				resultCode = UDM.RESULT_CODE.ERROR_NO_FILE;
			}
		} catch (IOException e) {
			MLog.e(e);
			MLog.e("Ringtone Write failed. Path:" + writeStreamPath);
			resultCode = UDM.RESULT_CODE.ERROR_SYSTEM;
		}
		return resultCode;
	}

	@Override
	public void canceled() {}

	@Override
	public void setRestoreItems(ComponentItems items,
			IProgressListener listener) {
		ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.RINGTONES, UDM.PROGRESS_TYPE.RESTORE, listener);
		try {
			restoreItems(items, notifier);
		} catch (SecurityException e) {
			notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
			notifier.complete(null);
		}
	}

	/**
	 * Expects a RingtonesItem whose file holds an optional header, a 4-byte JSON length, the JSON
	 * metadata and the audio bytes. Progress runs from 10 once the directory exists, to 20 before
	 * copying, 20–89 while copying, and 100 when done.
	 */
	public final void restoreItems(ComponentItems items,
			ProgressNotifier notifier) {
		RingtonesItem item = (RingtonesItem) items;
		if (!FileUtil.checkFile(item.filePath)) {
			MLog.e("Ringtone Not found file(*.clk):" + item.filePath);
			notifier.error(UDM.RESULT_CODE.ERROR_NO_FILE);
			notifier.complete(null);
			return;
		}

		HeaderInfo headerInfo = null;
		int headerSize = 0;
		long bodySize = 0;
		long binDataSize = 0;

		headerInfo = HeaderIO.readHeader(item.filePath);
		headerSize = (headerInfo != null) ? headerInfo.getHeaderSize() : 0;
		// Everything after the header counts as body: the length prefix, the JSON and the audio.
		bodySize = new File(item.filePath).length() - headerSize;
		binDataSize = bodySize;

		File dirFile = new File(ringtonesDirectory);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		notifier.progress(1, 1, 10);

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(item.filePath);
			if (headerSize != 0){
				fis.skip(headerSize);
			}

			// The prefix gives the JSON byte count, which also sizes the buffer for the metadata.
			int jsonSize = EndianUtils.readSwappedInteger(fis);
			byte[] buffer = new byte[jsonSize];
			fis.read(buffer);
			Gson gs = new Gson();
			RingtonesMetadata metadata = gs.fromJson(new String(buffer), RingtonesMetadata.class);

			if (metadata != null) {
				MLog.d("Ringtone Ringtone title:" + metadata.title + ", filename:" + metadata.fileName);
				// Matching is by title only, so a ringtone with the same title but different audio
				// is treated as already present.
				RingtoneInfo info = findMatchingRingtone(metadata);
				if (info != null) {
					MLog.w("Ringtone Already exist ringtone title:" + info.title);
					FileUtil.closeQuietly(fis);
					// Reuses the existing ringtone's URI as the default, so no file is copied and
					// no MediaStore row is added.
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, info.uri);
					notifier.progress(1, 1, 100);
					notifier.complete(items);
					return;
				}

				notifier.progress(1, 1, 20);
				// fileName comes from the backup data. The canonical parent of the resolved path
				// must equal the ringtones directory, so names such as "../x.mp3" or "sub/x.mp3"
				// are rejected.
				String filePath = ringtonesDirectory + File.separator + metadata.fileName;
				File path = new File(filePath);
				if (!isFileInDirectory(dirFile, path)) {
					MLog.e("Ringtone Invalid ringtone file name in CLK path:" + item.filePath);
					FileUtil.closeQuietly(fis);
					notifier.error(UDM.RESULT_CODE.ERROR_INVALID_DATA);
					notifier.complete(null);
					return;
				}
				// An existing file of that name is kept and not overwritten, but it is still
				// registered and set as default below.
				if(path.isFile()) {
					MLog.w("Ringtone Exist ringtone file :" + filePath);
				} else {
					// Audio size is the body minus the 4-byte prefix and the JSON. For example, a
					// 10,000-byte body with 100 JSON bytes leaves 9,896 bytes, which ceilDivide
					// turns into 2 chunks of 8192.
					long totalCount = binDataSize - 4 - jsonSize;
					int len = 0;
					long count = 0;
					byte[] buf = new byte[8192];
					int proc = 0;
					long totalSubProc = ceilDivide(totalCount, buf.length);
					fos = new FileOutputStream(path);
					while((len = fis.read(buf)) != -1) {
						fos.write(buf, 0, len);
						count++;
						// Adds to 20 a share of 69 computed from chunks done over chunks expected,
						// so the copy phase ends near 89.
						proc = 20 + ProgressUtil.getPercent(count, totalSubProc, 69d);
						notifier.progress(1, 1, proc);
					}
					fos.flush();
					// Forces the bytes to storage before the file is registered with MediaStore.
					fos.getFD().sync();
				}
				// Streams are closed before the MediaStore work; the finally block closes them
				// again through closeQuietly.
				FileUtil.closeQuietly(fis);
				FileUtil.closeQuietly(fos);

				Uri newUri = insertIntoMediaStore(path, metadata);
				if (newUri != null) {
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
					notifier.progress(1, 1, 100);
					notifier.complete(items);
				} else {
					String errorMsg = "Ringtone Ringtone insert failed path:" + filePath;
					MLog.e(errorMsg);
					notifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, errorMsg);
					notifier.complete(null);
				}
			} else {
				MLog.e("Ringtone Not found ringtone metadata in CLK path:" + item.filePath);
				FileUtil.closeQuietly(fis);
				notifier.error(UDM.RESULT_CODE.ERROR_INVALID_DATA);
				notifier.complete(null);
			}
			return;
		} catch (SQLiteException e) {
			MLog.e(e);
			notifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage());
			notifier.complete(null);
			return;
		} catch (SecurityException e) {
			MLog.e(e);
			notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION, e.getMessage());
			notifier.complete(null);
			return;
		} catch (Exception e) {
			MLog.e(e);
		} finally {
			FileUtil.closeQuietly(fis);
			FileUtil.closeQuietly(fos);
		}
		// Reached only after the generic exception above was caught
		notifier.error(UDM.RESULT_CODE.ERROR_SYSTEM);
		notifier.complete(null);
	}

	/**
	 * Canonical paths resolve ".." segments and symlinks before the parent comparison. An
	 * IOException counts as outside the directory.
	 */
	private static boolean isFileInDirectory(File dir, File file) {
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(dir.getCanonicalFile());
		} catch (IOException e) {
			MLog.e(e);
			return false;
		}
	}

	/**
	 * Rounds up, so 10,000 / 8192 gives 1 + 1 = 2 and 8192 / 8192 gives 1. A unit of zero or less
	 * gives 0; the result is cast to int.
	 */
	public final int ceilDivide(long value, long unit) {
		return unit > 0 ? (int) (value / unit) + ((value % unit != 0) ? 1 : 0) : 0;
	}

	/**
	 * Each manager row's URI column plus "/" plus its id is queried for the DATA path. Rows that
	 * return no cursor or no row are skipped: continue inside the do-while still evaluates
	 * moveToNext, so the next row is visited. Returns the first row whose title equals
	 * metadata.title, or null.
	 */
	public final RingtoneInfo findMatchingRingtone(RingtonesMetadata metadata) {
		RingtoneInfo info = new RingtoneInfo();
		Cursor ringtoneCursor = ringtoneManager.getCursor();
		if (ringtoneCursor != null && !ringtoneCursor.isClosed()) {
			if (ringtoneCursor.getCount() > 0) {
				ringtoneCursor.moveToFirst();
				do {
					String title = ringtoneCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
					String uri = ringtoneCursor.getString(RingtoneManager.URI_COLUMN_INDEX);
					String id = ringtoneCursor.getString(RingtoneManager.ID_COLUMN_INDEX);
					MLog.d("Ringtone title:" + title + ", uri:" + uri + ", id:" + id);
					String newUri = uri + File.separator + id;
					Cursor newCursor = context.getContentResolver().query(Uri.parse(newUri), null, null, null, null);
					if (newCursor == null || !newCursor.moveToNext()) {
						if (newCursor != null) {
							newCursor.close();
						}
						continue;
					}
					String path = newCursor.getString(newCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					newCursor.close();
					File file = new File(path);

					if (title.equals(metadata.title)) {
						ringtoneCursor.close();
						info.title = title;
						info.uri = Uri.parse(newUri);
						info.filePath = file.getAbsolutePath();
						return info;
					}
				} while(ringtoneCursor.moveToNext());
			}
			ringtoneCursor.close();
		}
		return null;
	}

	/**
	 * First deletes any MediaStore row with the same DATA path, so restoring the same file again
	 * replaces its row rather than adding one. Security and SQLite exceptions are rethrown to the
	 * caller, and other failures are only logged. Returns null if the file is missing or the
	 * insert fails.
	 */
	public final Uri insertIntoMediaStore(File insertFile, RingtonesMetadata metadata) {
		Uri insertUri = null;
		Uri contentUri = null;
		if (!insertFile.exists()) {
			MLog.e("Ringtone Not found insert file, insertContentsUri failed");
			return insertUri;
		}
		String[] extraWhereArgs = new String[] { insertFile.getAbsolutePath() };
		contentUri = MediaStore.Audio.Media.getContentUriForPath(insertFile.getAbsolutePath());
		try {
			context.getContentResolver().delete(contentUri, 
					MediaStore.MediaColumns.DATA + "=?", 
					extraWhereArgs);
		} catch (SecurityException e) {
			MLog.e(e);
			throw e;
		} catch (SQLiteException e) {
			MLog.e(e);
			throw e;
		} catch (Exception e) {
			MLog.e(e);
		}
		try {
			ContentValues contentValues = new ContentValues();

			contentValues.put(MediaStore.Audio.Media.DATA, insertFile.getAbsolutePath());
			contentValues.put(MediaStore.MediaColumns.TITLE, metadata.title);
			contentValues.put(MediaStore.MediaColumns.SIZE, insertFile.length());
			String extension = FileUtil.getExtension(insertFile.getAbsolutePath());
			// Strips everything up to the first dot, so ".mp3" becomes "mp3". With no dot, indexOf
			// gives -1 and the whole string is used.
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension.substring(extension.indexOf(".")+1));
			contentValues.put(MediaStore.MediaColumns.MIME_TYPE, (StringUtil.isNull(mimeType)) ? "audio/*" : mimeType);

			// These flags mark the row as a ringtone only, not as an alarm, notification or music.
			contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
			contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);

			insertUri = context.getContentResolver().insert(contentUri, contentValues);
		} catch (SecurityException e) {
			MLog.e(e);
			throw e;
		} catch (SQLiteException e) {
			MLog.e(e);
			throw e;
		} catch (Exception e) {
			MLog.e(e);
		}
		return insertUri;
	}

	/**
	 * Progress runs through 10, 20, 30, 40 and 50, then 50–99 while the audio is copied, then 100.
	 */
	public final ComponentItems backupDefaultRingtone(ProgressNotifier notifier) {
		ComponentItems componentItems = null;
		Uri defaultRingToneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
		if (defaultRingToneUri == null) {
			MLog.e("Ringtone RingtoneManager getActualDefaultRingtoneUri failed ");
			notifier.error(UDM.RESULT_CODE.ERROR_NO_FILE);
			notifier.complete(null);
			return componentItems;
		}
		RingtoneInfo info = queryRingtoneInfo(defaultRingToneUri);
		notifier.progress(1, 1, 10);

		if(info == null || !FileUtil.checkFile(info.filePath)) {
			MLog.e("Ringtone Not found ringotne file");
			notifier.error(UDM.RESULT_CODE.ERROR_NO_FILE);
			notifier.complete(null);
		} else {
			notifier.progress(1, 1, 20);
			try {
				RingtonesMetadata metadata = new RingtonesMetadata();
				File dataFile = new File(info.filePath);
				metadata.title = info.title;
				metadata.fileName = dataFile.getName();
				// Size is cast to int, so files over Integer.MAX_VALUE bytes would store a wrapped
				// value.
				metadata.size = (int)dataFile.length();
				MLog.i("Ringtone Actual default ringtone title:" + info.title + ", path:" + info.filePath + ", size:"+ dataFile.length());
				Gson gs = new Gson();
				String jsonBody = gs.toJson(metadata);
				// Counts bytes from the same getBytes() call pattern used for the write, so the
				// prefix matches the JSON bytes actually written.
				int jsonSize = jsonBody.getBytes().length;

				String newPath = createTempFilePath();
				StringUtil.checkNotNull(newPath);
				// Clears any leftover file at the temp path before writing.
				FileUtil.removeFile(newPath);
				notifier.progress(1, 1, 30);

				FileInputStream fis = null;
				FileOutputStream fos = null;
				try {
					notifier.progress(1, 1, 40);
					fos = new FileOutputStream(newPath);
					EndianUtils.writeSwappedInteger(fos, jsonSize);
					fos.write(jsonBody.getBytes());

					notifier.progress(1, 1, 50);
					fis = new FileInputStream(dataFile);
					int len = 0;
					long count = 0;
					byte[] buf = new byte[8192];
					int proc = 0;
					long totalSubProc = ceilDivide(dataFile.length(), buf.length);

					while((len = fis.read(buf)) != -1) {
						fos.write(buf, 0, len);
						count++;
						// Adds to 50 a share of 49 computed from chunks copied over chunks
						// expected.
						proc = 50 + ProgressUtil.getPercent(count, totalSubProc, 49d);
						notifier.progress(1, 1, proc);
					}

					RingtonesItem backupItem = new RingtonesItem();
					backupItem.filePath = newPath;

					notifier.progress(1, 1, 100);
					notifier.complete(backupItem);
					componentItems = backupItem;
				} catch (IOException e) {
					MLog.e(e);
					notifier.error(UDM.RESULT_CODE.ERROR_SYSTEM);
					notifier.complete(null);
				} finally {
					FileUtil.closeQuietly(fos);
					FileUtil.closeQuietly(fis);
				}
			} catch (SecurityException e) {
				MLog.e(e);
				throw e;
			}catch (Exception e) {
				MLog.e(e);
				notifier.error(UDM.RESULT_CODE.ERROR_SYSTEM);
				notifier.complete(null);
			}
		}
		return componentItems;
	}

	/**
	 * Tries three routes in order. First, a URI path that names an existing file is used directly.
	 * Next, the URI is queried through the ContentResolver. If that yields no row, the media
	 * content URI for the path of Settings.System.DEFAULT_RINGTONE_URI is queried. The first row
	 * supplies DATA and TITLE. Returns null when nothing is found; only SecurityException
	 * propagates.
	 */
	public final RingtoneInfo queryRingtoneInfo(Uri uri) {
		RingtoneInfo info = null;

		try {
			String uriStr = uri.getPath();
			File uriFile = new File(uriStr);

			if (uriFile.exists()) {
				info = new RingtoneInfo();
				info.filePath = uriStr;
				// The title is the last path segment, extension included, so
				// "/x/Ringtones/bell.ogg" gives "bell.ogg".
				info.title = uriStr.substring(uriStr.lastIndexOf("/")+1, uriStr.length());
				return info;
			}

			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor== null || !cursor.moveToFirst()) {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				Uri defaultUri = MediaStore.Audio.Media.getContentUriForPath(Settings.System.DEFAULT_RINGTONE_URI.getPath()); 
				cursor = context.getContentResolver().query(defaultUri, null, null, null, null);
			}

			if (cursor != null && !cursor.isClosed()) {
				if (cursor.moveToFirst()) {
					info = new RingtoneInfo();
					info.filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					info.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				}
				cursor.close();
			}
		} catch (SecurityException e) {
			MLog.e(e);
			throw e;
		} catch (Exception e) {
			MLog.e(e);
		}
		return info;
	}

	public final String createTempFilePath() {
		// The path sits in the app's private files directory with a millisecond timestamp in the
		// name; writeStreamItems deletes the file after copying it.
		return context.getFilesDir().getAbsolutePath() + File.separator + "ClinkRingtones_" + System.currentTimeMillis() + ".tmp"; 
	}
}
