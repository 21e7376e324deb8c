/*
 * Maps an audio folder setting between a database row and ContentValues through the folder_path
 * and auto_upload_enabled columns. readFrom delegates to readCursor, which fills this same
 * instance and returns it, and toContentValues writes both columns back with the flag stored as
 * "1" or "0".
 */
package app.content.model;

import android.content.ContentValues;
import android.database.Cursor;

public class AudioDirectoryData extends MediaDirectory  {

	@Override
	public MediaDirectory readFrom(Cursor cursor) {
		return readCursor(cursor);
	}

	/**
	 * Both columns are read before either field is assigned, so if a lookup or read throws,
	 * neither field changes and the instance is still returned.
	 */
	public AudioDirectoryData readCursor(Cursor cursor){
		try {
			String path = cursor.getString(cursor.getColumnIndex("folder_path"));
			// Only a stored value of exactly 1 counts as enabled.
			boolean autoUpload = cursor.getInt(cursor.getColumnIndex("auto_upload_enabled")) == 1;

			this.folderPath = path;
			this.autoUploadEnabled = autoUpload;
		} catch (Exception ex) {

		}
		return this;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("folder_path", this.folderPath);
		cv.put("auto_upload_enabled", this.autoUploadEnabled ? "1" : "0");
		return cv;
	}
    
    @Override
	public String toString() {
		return "AudioDirectoryData{" +
			"Child count=" + this.childCount +
			", Path='" + this.folderPath + '\'' +
			'}';
	}
}
