/*
 * Describes a stored file by id, folder id, directory and name, and builds its File lazily.
 * putValue writes an optional string into ContentValues.
 */
package app.content.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;

import java.io.File;

@SuppressLint("ParcelCreator")
public class StoredFile {
	public final long id;
	public final long folderId;
	public final String directory;
	public final String fileName;
	public final long modifiedTime;
	public File cachedFile = null;

	public StoredFile(long id, long folderId, String directory, String fileName, long modifiedTime) {
		this.id = id;
		this.folderId = folderId;
		this.directory = directory;
		this.fileName = fileName;
		this.modifiedTime = modifiedTime;
	}

	/**
	 * The first call creates File(directory, fileName) and caches it in cachedFile; later calls
	 * return that instance.
	 */
	public File getFile(){
		if (this.cachedFile == null) {
			this.cachedFile = new File(this.directory, this.fileName);
		}
		return this.cachedFile;
	}

	public void putValue(ContentValues values, String key, String value, boolean useNullValue) {
		// A null values or key does nothing; a null value becomes SQL NULL only when useNullValue
		// is set, otherwise the key is left out.
		if(values == null || key == null) return;

		if(value != null) values.put(key, value);
		else if(useNullValue) values.putNull(key);
	}
}
