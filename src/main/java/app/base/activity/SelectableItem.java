package app.base.activity;

/**
 * Wraps a data item with list state. New items start enabled and unselected.
 */
public class SelectableItem<DataType> {
    public DataType data;
    public boolean enabled = true;
    public boolean selected;
    public boolean hidden;
    /** Whether the row shows a check box at all (a folder picker's folders don't). */
    public boolean checkable = true;

    public SelectableItem() {
    }

    public SelectableItem(DataType data) {
        this.data = data;
        this.selected = false;
    }

    public SelectableItem(DataType data, boolean selected) {
        this.data = data;
        this.selected = selected;
    }
}
