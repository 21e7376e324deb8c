/*
 * Resumes FolderMergeTask after the merge question is confirmed, passing the albums after the one
 * that stopped it and the pairs already collected, with merging now confirmed.
 */
package album.folder.picker;

import android.content.DialogInterface;

import com.skt.prod.cloud.model.AlbumData;

import java.util.List;

/**
 * merge confirm listener: continues with the remaining albums
 */
public class MergeConfirmListener implements DialogInterface.OnClickListener {
    public final FolderMergeTask task;

    public MergeConfirmListener(FolderMergeTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        List<AlbumData> albums;
        // E.g. with 3 albums and index 2 no albums remain, so null is passed and startMoveTask
        // delivers the pairs directly.
        if (task.index + 1 < task.albums.size()) {
            albums = task.albums.subList(task.index + 1, task.albums.size());
        } else {
            albums = null;
        }

        task.fragment.startMoveTask(task.pairs, albums, true);
    }
}
