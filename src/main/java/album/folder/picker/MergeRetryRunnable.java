package album.folder.picker;

/**
 * Reloads the task's fragment, passing on its pending restart flag, then reports the load
 * complete.
 */
public class MergeRetryRunnable implements Runnable {
    public final FolderListFragment.LoadTask target;

    public MergeRetryRunnable(FolderListFragment.LoadTask target) {
        this.target = target;
    }

    @Override
    public void run() {
        FolderListFragment.LoadTask target = this.target;
        FolderListFragment.reloadTarget(target.fragment, target.restartPending, true);
        this.target.fragment.onLoadComplete(0);
    }
}
