/*
 * Pairs a FileData with an int count, both stored as given.
 */
package app.content.model;

import com.skt.prod.cloud.model.FileData;

public class FileWithCount {
	public FileData file;
	public int count;

	public FileWithCount(FileData file, int count) {

		this.file = file;
		this.count = count;
	}
}
