package app.content.model;

import app.media.cursor.WrappedCursor;

public class ImageItem extends DatedMediaItem {

	public static final String[] projection2 = h0.b.a.b.a.a(DatedMediaItem.projection, new String[]{});

	/**
	 * Reads only the columns that DatedMediaItem and MediaStoreRow read.
	 */
	public ImageItem(WrappedCursor c) {
		super(c);
	}

}
