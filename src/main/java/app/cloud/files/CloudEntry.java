package app.cloud.files;

import com.skt.prod.cloud.model.FileData;

/**
 * One entry of a check response (FOLDER_LIST / FILE_LIST of CheckCopy, CheckMove, CheckHide,
 * CheckUnhide, CheckDuplicate): an item of the selection that already exists at the target, with
 * its name and whether it is a file or a folder. The duplicate dialog lists these.
 */
public class CloudEntry {
    /** The selected item the entry names; null when the request had no selection to match. */
    public final FileData file;
    public final String name;
    public final boolean isFile;

    public CloudEntry(FileData file, String name, boolean isFile) {
        this.file = file;
        this.name = name;
        this.isFile = isFile;
    }

    public String getName() {
        return name;
    }
}
