/*
 * Defers adding a loaded batch: when run, it passes the stored list to FileLoadTask's static
 * addItems together with the owning task.
 */
package app.browse.main;

import java.util.List;

public class ItemsRunnable
        implements Runnable {
    public final FileListFragment.FileLoadTask owner;
    public final List items;

    public ItemsRunnable(FileListFragment.FileLoadTask fileLoadTask, List list) {
        this.owner = fileLoadTask;
        this.items = list;
    }

    @Override
    public void run() {
        FileListFragment.FileLoadTask.addItems(this.owner, this.items);
    }
}
