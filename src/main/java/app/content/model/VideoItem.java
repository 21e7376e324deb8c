/*
 * A dated media row that also reads duration; videoProjection adds that column to the dated
 * projection so the constructor can find it.
 */
package app.content.model;

import org.apache.commons.lang3.ArrayUtils;

import app.media.cursor.WrappedCursor;

public class VideoItem extends DatedMediaItem {

	public static final String[] videoProjection = ArrayUtils.addAll(DatedMediaItem.projection, new String[]{"duration"});
	public long duration;

	public VideoItem(WrappedCursor c) {
		super(c);
		duration = c.getLong(c.getColumnIndex("duration"));
	}


}
