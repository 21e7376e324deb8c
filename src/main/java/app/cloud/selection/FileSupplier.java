/*
 * Provides, on request, the list of currently selected files.
 */
package app.cloud.selection;

import com.skt.prod.cloud.model.FileData;

import java.util.ArrayList;

public interface FileSupplier {
    ArrayList<FileData> getSelectedFiles();
}
