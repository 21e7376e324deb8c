package album.folder.picker;

import java.util.List;

/**
 * Shows the rows the fragment's load task built, then reports the load complete.
 */
public class MergeRetryRunnable implements Runnable {
    public final AlbumFragment fragment;
    public final List rows;

    public MergeRetryRunnable(AlbumFragment fragment, List rows) {
        this.fragment = fragment;
        this.rows = rows;
    }

    @Override
    public void run() {
        fragment.setRows(rows, true);
        this.fragment.onLoadComplete(0);
    }
}
