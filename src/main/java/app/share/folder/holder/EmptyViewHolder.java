/*
 * Holds a RecyclerView item view without looking up any child views or binding any data.
 */
package app.share.folder.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
