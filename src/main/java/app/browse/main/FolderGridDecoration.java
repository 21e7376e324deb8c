/*
 * Spaces out a three-column folder grid in a RecyclerView and paints a white background behind it.
 * The constructor reads margins and paddings from dimension resources and derives a column width,
 * a screen third and the gap between them from the screen width. getItemOffsets then picks each
 * item's left and right offsets from the span type and column that the GridSpanHelper reports for
 * its position, treating the header at position 0 and the last item separately. onDraw fills white
 * down to the last item before the base class draws. The helper's position numbering must match
 * the adapter's for the offsets to line up.
 */
package app.browse.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;

import app.base.AppContext;
import app.recycler.decor.AbstractDividerDecoration;
import app.startup.BaseCloudApplication;
import app.util.CloudUtils;

public class FolderGridDecoration extends AbstractDividerDecoration {
    public final FileListFragment.GridSpanHelper listener;
    public final int gridMarginLeft;
    public final int gridMarginRight;
    public final int itemPadding;
    /**
     * Width left over in each screen third after the item's own width; left plus right offset of a
     * one-span item always adds up to this.
     */
    public final int gap;
    /**
     * One item's share of the screen once both grid margins and three item paddings are removed,
     * rounded down by integer division.
     */
    public final int columnWidth;
    /**
     * Exactly one third of the screen width, rounded down; used as the width of one whole column
     * slot.
     */
    public final int columnSpacing;
    public final Context context;
    public final int itemTopPadding;
    public final int footerTopPadding;
    public final int itemBottomHeight;
    /**
     * White fill used by onDraw; its color is set once at the end of the constructor.
     */
    public Paint paint = new Paint();

    /**
     * This hook supplies no spacing; the offsets for this grid are set in getItemOffsets.
     */
    @Override
    public int getSpacing(int paramInt1, int paramInt2) {
        return 0;
    }

    @Override
    public int getOffsetForPosition(int position) {
        return 0;
    }

    public FolderGridDecoration(Context context, FileListFragment.GridSpanHelper gridSpanHelper) {
        // All dimensions come from the application's resources, not from the context passed in;
        // the context is only used for screen width and color.
        this.gridMarginLeft = ((BaseCloudApplication) AppContext.application).getResources().getDimensionPixelSize(R.dimen.folder_grid_margin_left);
        this.gridMarginRight = ((BaseCloudApplication) AppContext.application).getResources().getDimensionPixelSize(R.dimen.folder_grid_margin_right);
        this.itemPadding = ((BaseCloudApplication) AppContext.application).getResources().getDimensionPixelSize(R.dimen.folder_grid_item_padding);
        this.itemTopPadding = ((BaseCloudApplication) AppContext.application).getResources().getDimensionPixelSize(R.dimen.folder_grid_item_top_padding);
        this.footerTopPadding = ((BaseCloudApplication) AppContext.application).getResources().getDimensionPixelSize(R.dimen.folder_grid_footer_item_top_padding);
        this.itemBottomHeight = ((BaseCloudApplication) AppContext.application).getResources().getDimensionPixelSize(R.dimen.folder_grid_item_bottom_area_height);
        this.context = context;
        this.listener = gridSpanHelper;
        int screenWidth = CloudUtils.getScreenWidth(this.context);
        // Worked example: screen 1080, margins 16 and 16, padding 8 gives 32 + 24 = 56, so
        // columnWidth = (1080 - 56) / 3 = 341.
        int i = this.gridMarginLeft + this.gridMarginRight;
        int j = this.itemPadding * 3;
        i += j;
        screenWidth -= i;
        screenWidth /= 3;
        this.columnWidth = screenWidth;
        // Screen width is fetched again because the local variable was already reduced above; with
        // 1080 this gives 360, so gap = 360 - 341 = 19.
        screenWidth = CloudUtils.getScreenWidth(this.context) / 3;
        this.columnSpacing = screenWidth;
        screenWidth = this.columnSpacing - this.columnWidth;
        this.gap = screenWidth;
        paint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
    }

    /**
     * -1 leaves outRect as passed. Position 0 gets zero offsets when getItemViewType(0) is 2 and
     * is otherwise laid out like other items, even when it is also last. The last position gets
     * only footerTopPadding.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == -1) {
            return;
        }
        if (position == 0) {
            // An adapter must be set here, since getAdapter() is used without a null check.
            int cnt = parent.getAdapter().getItemViewType(0);
            if (cnt == 2) {
                outRect.set(0, 0, 0, 0);
                return;
            }
        } else if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.set(0, this.footerTopPadding, 0, 0);
            return;
        }
        // Every regular item gets the same top padding; only the left and right offsets depend on
        // the column.
        int top = this.itemTopPadding;
        int spanType = listener.getSpanType(position);
        // Span type 1: column 0 starts at the grid's left margin, column 1 at itemPadding and any
        // other column at 0, with right set so left + right equals gap. Example: margin 16, gap 19
        // gives left 16 and right 3 in column 0.
        if (spanType == 1) {
            int pos = listener.getSpanColumn(position);
            if (pos == 0) {
                int left = this.gridMarginLeft;
                outRect.set(left, top, this.gap - left, 0);
            } else if (pos == 1) {
                int left = this.itemPadding;
                outRect.set(left, top, this.gap - left, 0);
            } else {
                outRect.set(0, top, this.gap, 0);
            }
        } else {
            // Other span types add whole column slots to the right offset: two in column 0 and one
            // in column 1. Example: gap 19, margin 16, slot 360 gives right 19 - 16 + 720 = 723.
            // Any other column leaves outRect unchanged.
            int pos = listener.getSpanColumn(position);
            if (pos == 0) {
                int left = this.gridMarginLeft;
                int add = this.columnSpacing * 2;
                outRect.set(left, top, this.gap - left + add, 0);
            } else if (pos == 1) {
                int left = this.itemPadding;
                int temp = this.columnSpacing;
                outRect.set(left, top, this.gap - left + temp, 0);
            }
        }
    }

    /**
     * Fills white from the parent's top down to the y of the last item's view, or the full height
     * when no view holder is found. This happens before super draws.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int startY;
        int cnt = parent.getAdapter().getItemCount();
        int diff = 1;
        // Index of the last adapter position; only that item's holder decides where the fill ends.
        cnt = cnt-diff;
        RecyclerView.ViewHolder lastHolder = parent.findViewHolderForAdapterPosition(cnt);

        if (lastHolder != null) {
            View itemView = lastHolder.itemView;
            // getY is the view's top within the parent plus any translation, so the fill edge
            // follows the last item while it moves.
            startY = (int)itemView.getY();
        } else {
            startY = parent.getHeight();
        }

        int startX = parent.getLeft();
        int startY2 = parent.getTop();
        int endX = parent.getRight();
        int endY = parent.getTop()+startY;
        Rect rect = new Rect(startX, startY2, endX, endY);
        canvas.drawRect(rect, paint);
        // The base class draws after the fill, so its output lands on top of the white area.
        super.onDraw(canvas, parent, state);
    }
}
