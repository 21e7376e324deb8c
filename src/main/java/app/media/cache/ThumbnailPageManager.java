package app.media.cache;

/**
 * Names the page and touch callback types that the thumbnail grid's listeners implement; neither
 * asks for a method.
 */
public final class ThumbnailPageManager {
    private ThumbnailPageManager() {
    }

    public interface PageListener {
    }

    public interface TouchCallback {
    }
}
