package app.content.model;

import app.media.cursor.WrappedCursor;

public class AudioItem extends MediaStoreRow {
	static {
		String[] projection = h0.b.a.b.a.a(PROJECTION, new String[]{"duration"});
	}

	public final long duration;
	
    public AudioItem(WrappedCursor c){
		super(c);
				// The cursor must include a "duration" column.
				duration = c.getLong(c.getColumnIndex("duration"));
    }

}
