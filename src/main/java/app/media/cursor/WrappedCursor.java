/*
 * Wraps an Android Cursor and forwards every call to it unchanged.
 */
package app.media.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

public class WrappedCursor extends CursorWrapper {

    public WrappedCursor(Cursor cursor) {
        super(cursor);
    }
}
