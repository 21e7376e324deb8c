/*
 * A media row that also reads the datetaken column. Its projection appends datetaken to the base
 * MediaStoreRow projection, so a cursor queried with it contains the column the constructor reads.
 */
package app.content.model;

import org.apache.commons.lang3.ArrayUtils;

import app.media.cursor.WrappedCursor;

public class DatedMediaItem extends MediaStoreRow {

	public static final String[] projection = ArrayUtils.addAll(
		MediaStoreRow.PROJECTION,
		new String[]{"datetaken"}
	);

	public final long dateTaken;

	public DatedMediaItem(WrappedCursor c) {
		super(c);
		dateTaken = c.getLong(c.getColumnIndex("datetaken"));
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
