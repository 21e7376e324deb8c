package app.torvotro.listener;

/**
 * The edges arrive as four separate ints rather than a Rect.
 */
public interface RectChangeListener {
    /** Callback for rect changes */
    void onRectChanged(int left, int top, int right, int bottom);
}
