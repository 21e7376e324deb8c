/*
 * Computes list row heights from fixed dimension resources. The last adapter position is treated
 * as a footer, and spacing comes from a divider decoration.
 */
package app.fastscroll.sizing;

import app.base.AppContext;
import app.recycler.decor.AbstractDividerDecoration;
import shared.util.text.builder.FloatMath;
import app.startup.BaseCloudApplication;

import com.skt.prod.cloud.R;

public abstract class ListLayoutMeasurer extends ItemSizeProvider {

    /**
     * Both heights are read from resources at construction, so the application context must
     * already be set.
     */
    public int itemHeight = FloatMath.dimenToPx(R.dimen.file_list_item_height);
    public int footerHeight = ((BaseCloudApplication) AppContext.application).getResources().getDimensionPixelSize(R.dimen.gallery_footer_height);

    public abstract AbstractDividerDecoration getSizeCalculator();

    public abstract int getItemCount();

    @Override
    public int getTotalHeight() {
        int itemCount = getItemCount();
        if (itemCount <= 0)
            return 0;

        int itemHeight = this.itemHeight;
        // Example: 3 items, rows of 60 and a footer of 40 give 60 * 2 + 40 = 160, plus the
        // decoration offset at position 3.
        int sumHeight = (itemHeight * (itemCount - 1)) + footerHeight;
        return sumHeight + getSizeCalculator().getOffsetForPosition(itemCount);
    }

    @Override
    public int getItemHeight(int position) {
        int itemCount = getItemCount();
        // The last position gets the footer height alone, with no decoration spacing.
        if ((itemCount - 1) == position)
            return footerHeight;
        else {
            int itemHeight = this.itemHeight;
            return itemHeight + getSizeCalculator().getSpacing(position, getItemCount());
        }
    }
}
