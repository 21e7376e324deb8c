/*
 * Host callback that receives the current folder and the selected cover media on save.
 */
package app.picker.image;

import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

public interface SelectionSaveListener {

	void onSelectionSaved(FileData currentFolder, ArrayList<MediaData> selectedMediaList);
}
