/*
 * An image row with the same columns as DatedMediaItem; imageProjection is a separate array
 * holding the same names.
 */
package app.content.model;

import org.apache.commons.lang3.ArrayUtils;

import app.media.cursor.WrappedCursor;

public class ImageItem extends DatedMediaItem {

	public static final String[] imageProjection = ArrayUtils.addAll(DatedMediaItem.projection, new String[]{});

	public ImageItem(WrappedCursor c) {
		super(c);
	}

}
