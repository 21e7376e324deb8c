/*
 * Handles touches on a TextView so that UrlSpan links are highlighted while pressed and fire only
 * on a completed tap. On down it finds the span under the finger and selects its text, and a move
 * off that span drops the press. On up, the span's onClick runs if the finger is still within the
 * view, and any other action clears the press. The pressed span is kept between the events of one
 * gesture, so an instance follows one gesture at a time.
 */
package app.util;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class UrlTouchMethod extends LinkMovementMethod {
    public static UrlTouchMethod instance;
    public UrlSpan pressedSpan;
    /**
     * Scratch rectangle for text bounds, overwritten on each lookup.
     */
    public Rect spanBounds = new Rect();

    public final UrlSpan findTouchedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        // #1: Nothing to find without text.
        if ( widget == null || TextUtils.isEmpty(widget.getText()) )
            return null;

        // #2: Touch position.
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        final String plainText = widget.getText().toString();

        // #3: Calculate touch targets, without padding and including scroll.
        final int touchX = x - widget.getTotalPaddingLeft();
        final int touchY = y - widget.getTotalPaddingTop();
        final int scrollX = touchX + widget.getScrollX();
        // Converts view coordinates to layout coordinates by removing padding and adding scroll: a
        // touch at x=50 with 10 px left padding and 20 px horizontal scroll maps to 60.
        final int scrollY = touchY + widget.getScrollY();

        final Layout layout = widget.getLayout();

        // #4: Make sure user touch is really near text we'll check.
        int row = layout.getLineForVertical(scrollY);
        int lineStart = layout.getLineStart(row);
        int lineEnd = layout.getLineEnd(row);
        // The text of the touched line, from its start offset to its end offset.
        final String textUnderTouch = plainText.substring(lineStart, lineEnd);

        if (TextUtils.isEmpty(textUnderTouch))
            return null;

        final TextPaint lineTextPaint = widget.getPaint();
        lineTextPaint.getTextBounds(textUnderTouch, 0, textUnderTouch.length(), spanBounds);

        // A touch to the right of the line's measured width counts as missing the text, so a tap
        // in the empty space after a short line finds no span.
        if (scrollX <= spanBounds.width()) {
            // #5: Using offset for current text line,
            // try to get touched character and find a span there
            final int touchedCharIndex = layout.getOffsetForHorizontal(row, scrollX);

            // A zero-length range returns the spans that cover that character; when spans overlap,
            // the first one is used.
            final UrlSpan[] spans = buffer.getSpans(touchedCharIndex, touchedCharIndex,
                    UrlSpan.class);
            if (spans.length > 0) {
                return spans[0];

            }
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Remembers the span pressed at the start of the gesture and highlights its text
            // through the selection.
            pressedSpan = findTouchedSpan(widget, buffer, event);

            if (pressedSpan != null)
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            UrlSpan touchedSpan = findTouchedSpan(widget, buffer, event);

            // Moving off the pressed span, even onto another link, cancels the press for the rest
            // of the gesture.
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressedSpan != null) {
                // Only click when released inside the view's on-screen bounds.
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();

                Rect rect = new Rect();
                int xy[] = new int[2];

                rect.set(0, 0, widget.getWidth(), widget.getHeight());
                widget.getLocationOnScreen(xy);
                // Moves the view-sized rectangle to the view's position on screen, so it uses the
                // same coordinates as the raw touch point.
                rect.offset(xy[0], xy[1]);
                // A release outside the view leaves pressedSpan and the selection in place until a
                // later event changes them.
                if (rect.contains(rawX, rawY)) {
                    pressedSpan.onClick(widget);

                    pressedSpan = null;
                    Selection.removeSelection(buffer);
                }
            }
        } else {
            // For other actions such as cancel, the base method sees the event only while a span
            // is pressed; after that, the press and the selection are cleared.
            if (pressedSpan != null)
                super.onTouchEvent(widget, buffer, event);

            pressedSpan = null;
            Selection.removeSelection(buffer);
        }

        // Always claims the event, including touches that hit no link.
        return true;
    }
}
