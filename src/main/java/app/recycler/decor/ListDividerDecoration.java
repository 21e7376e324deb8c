package app.recycler.decor;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.application.CloudApplication;

@SuppressLint("DuplicateDivider")
public class ListDividerDecoration extends AbstractDividerDecoration {
	public Drawable divider;
	public int orientation;
	public SparseBooleanArray skippedPositions;

	/**
	 * Orientation must be LinearLayoutManager HORIZONTAL or VERTICAL, else
	 * IllegalArgumentException is thrown. A null skip list skips no position.
	 */
	public ListDividerDecoration (int resource, int orientation, int[] skippedPositions) {
		divider = androidx.core.content.res.ResourcesCompat.getDrawable(CloudApplication.getInstance().getResources(), resource, null);
		if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) throw new IllegalArgumentException("invalid orientation");
		this.orientation = orientation;
		if (skippedPositions != null) {
			this.skippedPositions = (new SparseBooleanArray());
			// Duplicate positions collapse into one entry.
			for (int position : skippedPositions) this.skippedPositions.put(position, true);
		}
	}

	public void setSkippedPositions (int[] skippedPositions) {
		if (skippedPositions != null) {
			this.skippedPositions = (new SparseBooleanArray());
			for (int position : skippedPositions) this.skippedPositions.put(position, true);
		} else this.skippedPositions = null;
	}

	public void setDividerResource (int resource) {
		divider = androidx.core.content.res.ResourcesCompat.getDrawable(CloudApplication.getInstance().getResources(), resource, null);
	}

	// A position is skipped if it, or the position shifted back by adjust, is marked
	public final boolean isSkipped (int position, int adjust) {
		if (skippedPositions == null) return false;
		if (skippedPositions.get(position, false)) return true;
		// Callers pass the adapter item count as adjust, so negative marks count from the end.
		// E.g. -1 matches position 9 of a 10-item list.
		return skippedPositions.get(position - adjust, false);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State s) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			final int left = parent.getPaddingLeft();
			final int right = parent.getWidth() - parent.getPaddingRight();
			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				// Each divider sits just past the child's bottom margin and spans the padded
				// width. Skipped children get none.
				if (isSkipped(parent.getChildAdapterPosition(child), parent.getAdapter().getItemCount())) continue;
				final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				final int top = child.getBottom() + params.bottomMargin;
				final int bottom = top + divider.getIntrinsicHeight();
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		} else {
			final int top = parent.getPaddingTop();
			final int bottom = parent.getHeight() - parent.getPaddingBottom();
			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				if (isSkipped(parent.getChildAdapterPosition(child), parent.getAdapter().getItemCount())) continue;
				final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				final int left = child.getRight() + params.rightMargin;
				final int right = left + divider.getIntrinsicWidth();
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State s) {
		// Skipped items reserve no space. Others reserve the divider's height below, or its width
		// to the right, matching the draw pass.
		if (isSkipped(parent.getChildAdapterPosition(view), parent.getAdapter().getItemCount())) return;
		if (orientation == LinearLayoutManager.VERTICAL)
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		else
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
	}

	@Override
	public int getOffsetForPosition (int position) {
		int result = 0;
		// Position 0 has no dividers before it. Every skip entry counts whatever its position,
		// capped at position. E.g. position 5, height 2, three skips: 10 - 6 = 4.
		if (position > 0) {
			int iDividerHeight = divider.getIntrinsicHeight();
			result = position * iDividerHeight;
			// Subtract at most one divider per skipped position
			if (skippedPositions != null) {
				int skipCount = skippedPositions.size();
				if (skipCount > position) skipCount = position;
				if (skipCount > 0) result -= (skipCount * iDividerHeight);
			}
		}
		return result;
	}

	@Override
	public int getSpacing (int position, int adjust) {
		// The first item and skipped items get no spacing; others get one divider height.
		if (position != 0 && !isSkipped(position, adjust)) return divider.getIntrinsicHeight();
		return 0;
	}
}
