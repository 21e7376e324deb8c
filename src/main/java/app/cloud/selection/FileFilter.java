/*
 * Tests one file, returning true when it is accepted.
 */
package app.cloud.selection;

import com.skt.prod.cloud.model.FileData;

public interface FileFilter {
    boolean accept(FileData fileData);
}
