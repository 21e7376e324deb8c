/*
 * A media row for a document that records the file's size when the row is built.
 */
package app.content.model;

import app.media.cursor.WrappedCursor;

import java.io.File;

public class DocumentItem extends MediaStoreRow{

	public final long size;
	public File file = null;

	public DocumentItem(WrappedCursor c) {
		super(c);
		File file = new File(path);
		// Size is -1 when no file exists at the path at construction time.
		if (file.exists()) {
			size = file.length();
		} else {
			size = -1;
		}
	}

	/**
	 * Creates the File for path on first call and returns that same instance afterwards.
	 */
	public File getFile(){
		if (this.file == null) {
			this.file = new File(this.path);
		}
		return this.file;
	}

}
