package app.torvotro.listener;

/**
 * Selection listener in the form that names the event; the browser calls it as a DoneListener.
 */
public interface SelectionChangeListener extends DoneListener {
    void onSelectionChanged();

    @Override
    default void onDone() {
        onSelectionChanged();
    }
}
