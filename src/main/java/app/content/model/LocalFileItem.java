/*
 * Describes a file on local storage, built directly or from a database row with unique_id,
 * parent_directory, local_file_name and modified_ymdt columns.
 */
package app.content.model;

import android.database.Cursor;

import app.transfer.task.TaskListener;

import java.io.File;

public class LocalFileItem implements TaskListener {
	public long uniqueId;
	public final String path;
	public final String name;
	public final long size;
	public final long modifiedTime;

	public LocalFileItem(long uniqueId, String directory, String name, long modifiedTime) {
		File file = new File(directory, name);

		this.uniqueId = uniqueId;
		// path is the absolute form of directory joined with name, and name is the last segment of
		// that joined path.
		this.path = file.getAbsolutePath();
		this.name = file.getName();
		// Read from the file system at construction; File.length gives 0 when the file does not
		// exist.
		this.size = file.length();
		this.modifiedTime = modifiedTime;
	}

	public String getPath() {
		return path;
	}

	public static LocalFileItem fromCursor(Cursor c) {
		LocalFileItem item = new LocalFileItem(
				c.getLong(c.getColumnIndex("unique_id")),
				c.getString(c.getColumnIndex("parent_directory")),
				c.getString(c.getColumnIndex("local_file_name")),
				c.getLong(c.getColumnIndex("modified_ymdt"))
		);
		return item;
	}
}
