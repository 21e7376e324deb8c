/*
 * Gives the file view holder's action callbacks public access to the owning file list fragment.
 */
package app.browse.main;

import app.cloud.filelist.footer.mode.FileViewHolder;

public class ActionCallbackHolder implements FileViewHolder.ActionListener {
    public final FileListFragment owner;

    public ActionCallbackHolder(FileListFragment owner) {
        this.owner = owner;
    }
}
