/*
 * Builds MediaStore queries for document files kept in the Documents or Downloads folder of
 * primary and secondary storage, and turns rows into StoredFile entries. Every query first needs
 * storage permission and fails with ValidationException without it. buildSelection joins three
 * filters: a media-type exclusion, a folder prefix match and a file extension match.
 * queryLatestFolder runs the same selection to get the newest addition and the number of matching
 * rows.
 */
package app.scan.media;

import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.cache.base.CacheApplication;
import app.content.model.DocumentItem;
import app.content.model.MediaStoreRow;
import app.content.model.StoredFile;
import app.error.ValidationException;
import app.media.cursor.WrappedCursor;
import app.permission2.PermissionManager;
import app.util.FileType;
import app.util.Utilities;
import app.util2.CommonUtils;
import support.array.ArrayHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.CollectionUtil;

public class MediaQuery {
	public static String documentDirName;
	static {
		// Below KitKat the documents folder name is given literally.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			documentDirName = Environment.DIRECTORY_DOCUMENTS;
		} else {
			documentDirName = "My Documents";
		}
	}

	/**
	 * Rows typed as image, audio, video or playlist are excluded, which leaves other files and
	 * untyped ones.
	 */
	public static final String mediaTypeFilter = MediaStore.Files.FileColumns.MEDIA_TYPE
	+ "!=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
	+ " AND " + MediaStore.Files.FileColumns.MEDIA_TYPE
	+ "!=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
	+ " AND " + MediaStore.Files.FileColumns.MEDIA_TYPE
	+ "!=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
	+ " AND " + MediaStore.Files.FileColumns.MEDIA_TYPE
	+ "!=" + MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST;

	public static final String documentExtensionFilter;
	static {
		StringBuilder builder = new StringBuilder();


		List<String> list = null;

		// The DOCUMENT constant's ordinal picks the extension list; an ordinal outside 1 to 6
		// leaves the list null.
		switch (FileType.DOCUMENT.ordinal()) {
			case 1:
				list = new ArrayList<>(FileType.IMAGE_EXTENSIONS);
				break;
			case 2:
				list = new ArrayList<>(FileType.MUSIC_EXTENSIONS);
				break;
			case 3:
				list = new ArrayList<>(FileType.RECORDING_EXTENSIONS);
				break;
			case 4:
				list = new ArrayList<>(FileType.VIDEO_EXTENSIONS);
				break;
			case 5:
				list = new ArrayList<>(FileType.DOCUMENT_EXTENSIONS);
				break;
			case 6:
				list = new ArrayList<>(FileType.ARCHIVE_EXTENSIONS);
				break;
		}
		if (!CollectionUtil.isEmpty(list)) {
			for (int i = 0; i <list.size(); i++) {
				// A list of pdf and txt yields "_data LIKE '%.pdf' OR _data LIKE '%.txt'".
				builder.append(MediaStore.Files.FileColumns.DATA)
					   .append(" LIKE ").append("'%.")
					   .append(list.get(i)).append("'");
				if (i != list.size() - 1) {
					builder.append(" OR ");
				}
			}
		} else {
			// With no extensions the filter is "0", which matches no rows.
			builder.append("0");
		}
		documentExtensionFilter = builder.toString();
	}

	public static StoredFile fromCursor(WrappedCursor cursor) {
		String documentFilePath = cursor.getString(
				cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
		// Skips rows whose path is not classified as a document.
		if (FileType.fromPath(documentFilePath) != FileType.DOCUMENT) {
			return null;
		}

		DocumentItem documentItem = new DocumentItem(cursor);
		// The modified time is stored in seconds, so it is scaled to milliseconds.
		return new StoredFile(
			documentItem.getMediaId(), documentItem.size,
			documentItem.getFile().getParent(),
			documentItem.getFile().getName(),
			documentItem.getDateModified() * 1000L);
	}

	public static WrappedCursor queryDocuments() throws ValidationException {
		if (!PermissionManager.isGranted(PermissionManager.storagePermissions)) {
			throw new ValidationException(PermissionManager.storagePermissions);
		}
		String[] projection =
				ArrayHelper.concat(MediaStoreRow.PROJECTION,
					new String[] {
							MediaStore.Files.FileColumns.MEDIA_TYPE,
							MediaStore.Files.FileColumns.MIME_TYPE,
					}
			);
		// Newest modified files come first.
		return CollectionUtil.query(
				CacheApplication.getInstance(),
				MediaStore.Files.getContentUri("external"),
				projection, buildSelection(),
				null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
	}

	public static String buildSelection () {
		StringBuilder builder = new StringBuilder();
		// With a primary storage of /storage/emulated/0, this yields "_data LIKE
		// '/storage/emulated/0/Documents/%'".
		builder.append(mediaTypeFilter)
				.append(" AND (")
				.append(MediaStore.Files.FileColumns.DATA)
				.append(" LIKE ")
				.append("'")
				.append(Environment.getExternalStorageDirectory().getPath()
						+ File.separator + documentDirName + File.separator)
				.append("%'")
				.append(" OR ")
				.append(MediaStore.Files.FileColumns.DATA)
				.append(" LIKE ")
				.append("'")
				.append(Environment.getExternalStorageDirectory().getPath()
						+ File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator)
				.append("%'");
		// Each secondary storage adds the same two folder prefixes, all OR-ed inside the same
		// parentheses.
		for (String storage : Utilities.getSecondaryStorageList()) {
			builder.append(" OR ")
					.append(MediaStore.Files.FileColumns.DATA)
					.append(" LIKE ")
					.append("'")
					.append(storage + File.separator
							+ documentDirName + File.separator)
					.append("%'")
					.append(" OR ")
					.append(MediaStore.Files.FileColumns.DATA)
					.append(" LIKE ")
					.append("'")
					.append(storage + File.separator
							+ Environment.DIRECTORY_DOWNLOADS + File.separator)
					.append("%'");
		}
		// The extension filter is AND-ed with the folder match, so a file must meet both.
		builder.append(") AND (")
				.append(documentExtensionFilter)
				.append(")");
		return builder.toString();
	}

	public static MediaSummary queryLatestFolder() throws ValidationException {
		if (!PermissionManager.isGranted(PermissionManager.storagePermissions)) {
			throw new ValidationException(PermissionManager.storagePermissions);
		}
		// count(*) makes this an aggregate over all matching rows, returned together with an id
		// and date_added.
		String[] projection = {
				"_id",
				MediaStore.Files.FileColumns.DATE_ADDED,
				"count(*) as item_count"
		};

		WrappedCursor cursor = null;
		try {
			cursor = CollectionUtil.query(
					CacheApplication.getInstance(),
					MediaStore.Files.getContentUri("external"),
					projection, buildSelection(),
					null,
					MediaStore.Files.FileColumns.DATE_ADDED + " DESC limit 1"
			);

			if (cursor == null) {
				return null;
			} else if (!cursor.moveToFirst()) {
				return null;
			}

			int dateIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
			int idIndex = cursor.getColumnIndex("_id");
			// date_added is in seconds, so 42 becomes 42000 milliseconds.
			long date = cursor.getLong(dateIndex) * 1000L;
			long id = cursor.getInt(idIndex);
			int count = cursor.getInt(cursor.getColumnIndex("item_count"));

			return new MediaSummary(date, id, count);
		} catch (Exception e) {

		} finally {
			// The cursor is closed on every path, including the early returns.
			CommonUtils.closeQuietly(cursor);
		}
		return null;
	}
}
