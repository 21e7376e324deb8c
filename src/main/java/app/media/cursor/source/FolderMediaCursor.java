/*
 * Narrows the gallery cursor to duplicate groups that match a where clause supplied by the caller,
 * for both page loads and the total count.
 */
package app.media.cursor.source;

import android.database.sqlite.SQLiteOpenHelper;

import app.cloud.dao.MediaDao;
import app.cloud.db.DatabaseSource;

import com.skt.prod.cloud.model.GalleryMediaData;

import java.util.ArrayList;
import java.util.Locale;

public class FolderMediaCursor extends GalleryMediaCursor {
	public String queryWhere;
	public FolderMediaCursor(DatabaseSource databaseSource,String where) {
		super(databaseSource);
		queryWhere=where;
	}

	@Override
	public ArrayList<GalleryMediaData> loadPage(int skip, int limit) {
				
		// Locale.US keeps the digits ASCII whatever the device locale, so skip 200 and limit 100
		// give "200, 100".
		final ArrayList<GalleryMediaData> data = MediaDao.toGalleryMediaList(
				MediaDao.queryDuplicateGroup(galleryQuery.getReadableDb(), queryWhere, String.format(Locale.US , "%d, %d", skip, limit)));
		return data;
	}

	@Override
	public int getCount() {
		// dataSource must be a SQLiteOpenHelper, or this cast throws.
		return galleryQuery.countDuplicateGroup(((SQLiteOpenHelper) dataSource).getReadableDatabase(),queryWhere);
	}
}
