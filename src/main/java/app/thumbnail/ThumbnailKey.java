/*
 * Cache key identified only by a thumbnail size, with one shared constant per size.
 */
package app.thumbnail;

public class ThumbnailKey extends CacheKey {
	public enum ThumbnailSize {
		THUMBNAIL_NANO,
		THUMBNAIL_SMALL,
		THUMBNAIL_LARGE,
		THUMBNAIL_ORIGINAL,
		SCREENAIL,
		ORIGINAL;
	}

	public static final ThumbnailKey nanoThumbnail = new ThumbnailKey(ThumbnailSize.THUMBNAIL_NANO);
	public static final ThumbnailKey smallThumbnail = new ThumbnailKey(ThumbnailSize.THUMBNAIL_SMALL);
	public static final ThumbnailKey largeThumbnail = new ThumbnailKey(ThumbnailSize.THUMBNAIL_LARGE);
	public static final ThumbnailKey originalThumbnail = new ThumbnailKey(ThumbnailSize.THUMBNAIL_ORIGINAL);
	public static final ThumbnailKey screenailThumbnail = new ThumbnailKey(ThumbnailSize.SCREENAIL);
	public static final ThumbnailKey original = new ThumbnailKey(ThumbnailSize.ORIGINAL);
	public final ThumbnailSize size;


	public ThumbnailKey(ThumbnailSize size) {
		this.size = size;
	}

	@Override
	public boolean equals(Object o) {
		// For any object that is not a ThumbnailKey, this falls back to reference equality, which
		// returns false.
		if (o == null || !(o instanceof ThumbnailKey)) {
			return super.equals(o);
		}
		// Keys with the same size are equal, so a new ThumbnailKey(THUMBNAIL_SMALL) matches
		// smallThumbnail.
		return this.size == ((ThumbnailKey) o).size;
	}

	@Override
	public int hashCode() {
		// Uses the enum constant's hash, which stays stable for the current process but may differ
		// from one run to the next.
		return this.size.hashCode();
	}
}
