/*
 * Row view holder whose constructor ignores the fragment and passes only the view.
 */
package album.folder.picker;

import android.view.View;

import app.club.ui.holder.RowViewHolder;

public class FolderViewHolder extends RowViewHolder {
    public FolderViewHolder(AlbumFragment fragment, View view) {
        super(view);
    }
}
