/*
 * Two layouts, list and grid, each carrying its integer value 0 or 1.
 */
package app.cloud.selection;

public enum ViewMode
{
    LIST(0),
    GRID(1);

    public int value;

    private ViewMode(int paramInt)
    {
        value = paramInt;
    }
}
