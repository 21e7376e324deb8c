/*
 * Adds a fixed gap after each item, on one side chosen by axis, and leaves the other offsets
 * untouched.
 */
package app.recycler.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
	public final int axis;
	public final int size;

	public EdgeSpacingDecoration(int axis, int size) {
		this.axis = axis;
		this.size = size;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Axis 0 puts the gap on the right; any other value puts it on the bottom, for every item
		// including the last.
		if(axis == 0) {
			outRect.right = size;
		}else {
			outRect.bottom = size;
		}
	}
}
