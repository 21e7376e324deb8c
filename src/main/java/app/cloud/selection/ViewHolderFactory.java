/*
 * Returns a RecyclerView pool of recycled views for the given fragment.
 */
package app.cloud.selection;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.list.BaseFragment;

public interface ViewHolderFactory
{
    RecyclerView.RecycledViewPool showMediaItem(BaseFragment baseFragment);
}
