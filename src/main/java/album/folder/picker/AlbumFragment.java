/*
 * Lists the media found directly inside one album's folder, loading them on a background task and
 * turning each into a row for the picker. onCreate reads the album from the arguments and builds
 * the DAO. onRowsUpdated then queries the DAO, wraps the results as selectable rows with a
 * data-less row appended last, and hands them to MergeRetryRunnable once the loading view hides.
 * View type 1 binds to FolderViewHolder and every other type to AudioFileViewHolder.
 */
package album.folder.picker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.dao.MediaDao;
import e.a.a.b.a.support.ExecutableTask;
import app.db.provider.MediaFileDaoFactory;
import app.di.activities.AppComponent;
import app.club.ui.holder.RowViewHolder;
import app.picker.image.BaseFilePickerFragment;
import app.base.activity.SelectableItem;
import app.ui.base.list.RecyclerListFragment;
import app.ui.picker.list.AudioFileViewHolder;
import app.util.Utilities;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.AlbumData;
import com.skt.prod.cloud.model.MediaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BaseFilePickerFragment {
    /**
     * Holds the single current load, which is replaced on each reload and cancelled in
     * onDestroyView.
     */
    public ExecutableTask<Void, Void, Void> loadTask;
    public AlbumData album;
    public MediaDao mediaRepository;

    @Override
    public void onRowsUpdated() {
        if (album == null)
            return;
        // A new load starts only when no earlier task exists or the earlier one has finished, so
        // loads never overlap.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            return;
        Utilities.cancelTask(loadTask);
        capturePendingLoad();

        loadTask = new ExecutableTask<Void, Void, Void>() {
            public ArrayList<SelectableItem<AlbumData>> rows;

            @Override
            protected Void doInBackground(Void... params) {
                // Each non-null entry becomes an AlbumData whose folder is the parent path joined
                // with the file name, for example "/m/a" and "x.mp3" give "/m/a/x.mp3". Null
                // entries are dropped, so the list can be shorter than mediaFiles.
                ArrayList<MediaData> mediaFiles = mediaRepository.getMediaByParentDirectory(album.folder);
                ArrayList<AlbumData> albums = new ArrayList<>(mediaFiles.size());
                for (MediaData mediaFile : mediaFiles) {
                    AlbumData album = null;
                    if (mediaFile != null) {
                        album = new AlbumData(1);
                        album.setTitle(mediaFile.getFileName());
                        album.setFolder(new File(mediaFile.getParentPath(), mediaFile.getFileName()).getAbsolutePath());
                        album.setCoverMedia(mediaFile);
                    }
                    if (album != null) {
                        albums.add(album);
                    }
                }

                rows = RecyclerListFragment.toSelectable(albums, true);

                // Reuse the current trailing placeholder row (no data), or append a new one
                List<SelectableItem<AlbumData>> currentRows = getRows();
                SelectableItem<AlbumData> loadingItem = new SelectableItem<>(null);
                // With no current rows, or a last row that carries data, a fresh empty row is
                // used. Only a data-less last row is carried over.
                if (!currentRows.isEmpty()) {
                    SelectableItem<?> lastRow = currentRows.get(currentRows.size() - 1);
                    if (lastRow.data != null) {
                        loadingItem = new SelectableItem<>(null);
                    } else {
                        loadingItem = (SelectableItem<AlbumData>) lastRow;
                    }
                }
                // The data-less row always ends the list, after every album row.
                rows.add(loadingItem);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // This runs after doInBackground has filled rows, so the merge always sees the
                // complete list.
                containerView.hideLoadingThen(new MergeRetryRunnable(AlbumFragment.this, rows), true);
            }
        };
        loadTask.executeDefault();
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending load before teardown, because onPostExecute uses containerView.
        Utilities.cancelTask(loadTask);
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO must be set here, before onRowsUpdated queries it.
        mediaRepository = MediaFileDaoFactory.provideMediaFileDao(((AppComponent)CloudApplication.getInstance().getPreferences()).contextModule);
        if (getArguments() != null) {
            // Without arguments album stays null, and onRowsUpdated then does nothing.
            album = getArguments().getParcelable("arg_album");
        }
    }

    @Override
    public void bindRow(RecyclerView.ViewHolder viewHolder, @Nullable Object item) {
        RowViewHolder holder = (RowViewHolder) viewHolder;
        SelectableItem<?> album = (SelectableItem<?>) item;
        // Type-0 rows are cast to AudioFileViewHolder and get this fragment as their check
        // listener.
        if (getRowType(album) == 0)
            ((AudioFileViewHolder)holder).itemCheckListener = this;
        holder.setRow((SelectableItem<?>) item);
    }

    public static AlbumFragment newInstance(AlbumData album) {
        Bundle args = new Bundle();
        // Uses the same key that onCreate reads back.
        args.putParcelable("arg_album", album);
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public RecyclerView.ViewHolder createRowViewHolder(View convertView, int viewType) {
        if (viewType == 1)
            return new FolderViewHolder(this, convertView);

        return new AudioFileViewHolder(convertView);
    }

    @Override
    public String getStatName() {
        return "folder.upload.audio";
    }
}
