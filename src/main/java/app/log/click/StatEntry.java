package app.log.click;

import android.content.ContentValues;
import android.database.Cursor;

public class StatEntry {
    /**
     * 테이블에서 잘 정해주어야 한다.
     */
    public long id;
    public String jsonString;
    public int type;

    /**
     * Get values from cursor
     *
     * @param c Cursor
     */
    public void readCursor(Cursor c) {
        if (c != null) {
            id = c.getLong(c.getColumnIndex("_id"));
            type = c.getInt(c.getColumnIndex("type"));
            jsonString = c.getString(c.getColumnIndex("json_string"));
        }
    }

    /**
     * converts them into ContentValues object to insert into the database
     *
     * @return ContentValues object
     */
    public ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        // An id of 0 means unset. _id is left out so AUTOINCREMENT assigns it, while a nonzero id
        // is written as given.
        if (id != 0) {
            v.put("_id", id);
        }
        v.put("type", type);
        v.put("json_string", jsonString);
        return v;
    }
}
