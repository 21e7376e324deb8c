/*
 * Base class for item decorations whose subclasses supply a spacing per position, given the data
 * set size, and an offset per position.
 */
package app.recycler.decor;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractDividerDecoration extends RecyclerView.ItemDecoration {

    public abstract int getSpacing(int position, int dataSetSize);
    public abstract int getOffsetForPosition(int position);
}
