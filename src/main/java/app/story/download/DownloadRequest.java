/*
 * Mutable holder pairing a FileData with a FileDiskCache; both fields can be reassigned after
 * construction.
 */
package app.story.download;

import com.skt.prod.cloud.model.FileData;

import e.a.a.a.b.l.disk.FileDiskCache;

public class DownloadRequest {
	public FileData fileData;
	public FileDiskCache destination;

	public DownloadRequest(FileDiskCache destination, FileData fileData) {
		this.fileData = fileData;
		this.destination = destination;
	}
}
