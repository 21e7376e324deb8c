/*
 * When the list asks for a page at an offset, loads from one page size earlier, clamped at zero.
 * For example, offset 50 with page size 30 loads from 20, and offset 10 loads from 0.
 */
package app.browse.main;

import app.ui.base.list.RecyclerListFragment;

public class ScrollListener
        implements RecyclerListFragment.PageLoadListener {
    public final FileListFragment owner;

    public ScrollListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public void onLoadPage(int offset) {
        FileListFragment fragment = this.owner;
        int i = fragment.getPageSize();
        i = Math.max(0, offset - i);
        fragment.loadFromOffset(i);
    }
}
