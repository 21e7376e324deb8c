/*
 * Supplies per-position item heights and a total height for scroll math.
 */
package app.fastscroll.sizing;

public abstract class ItemSizeProvider {

    public abstract int getItemHeight(int position);

    public abstract int getTotalHeight();
}
