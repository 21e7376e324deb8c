package app.base.activity;

/**
 * Wraps a data item with list state. New items start enabled and unselected.
 */
public class SelectableItem<DataType> {
    public DataType data;
    public boolean enabled = true;
    public boolean selected;
    public boolean hidden;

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
