/*
 * Sort-selection listener that exposes the owning file list fragment through a public final field.
 */
package app.browse.main;

import app.pager.SortDialogs;

public class OwnerHolder implements SortDialogs.SortSelectionListener {
    public final FileListFragment owner;

    public OwnerHolder(FileListFragment owner) {
        this.owner = owner;
    }
}
