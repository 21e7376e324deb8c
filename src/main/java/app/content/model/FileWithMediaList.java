/*
 * Pairs a FileData with a list of MediaData entries; the list is stored as given.
 */
package app.content.model;

import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import java.util.List;

public class FileWithMediaList {
	public FileData file;

	public List<MediaData> mediaList;

	public FileWithMediaList(FileData file, List<MediaData> mediaList) {
		this.file = file;
		this.mediaList = mediaList;
	}
	
	
}
