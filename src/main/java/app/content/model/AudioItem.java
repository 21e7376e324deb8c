/*
 * A media row from a WrappedCursor that also carries the track length from its duration column.
 */
package app.content.model;

import org.apache.commons.lang3.ArrayUtils;

import app.media.cursor.WrappedCursor;

public class AudioItem extends MediaStoreRow {
	static {
		String[] projection = ArrayUtils.addAll(PROJECTION, new String[]{"duration"});
	}

	public final long duration;
	
    public AudioItem(WrappedCursor c){
		super(c);
				duration = c.getLong(c.getColumnIndex("duration"));
    }

}
