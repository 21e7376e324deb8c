/*
 * Holds the options of one load: the data to load, a size hint, fade-in, a result listener, a
 * cache key and a filter source. Only memoryPolicy is final. Builder carries the same fields as
 * mutable values until ImageRequestBuilder.build copies them.
 */
package image.loader;

import e.a.a.a.b.v.callback.FetchCallback;
import app.thumbnail.CacheKey;
import app.filter2.FilterFactory;

public class LoadRequest {
    public final CacheKey memoryPolicy;
    public Object data;
    public int sizeHint;
    public boolean fadeEnabled;
    public FilterFactory source;
    public FetchCallback listener;

    public LoadRequest(Object data, int sizeHint, boolean fadeEnabled, FetchCallback listener,
                CacheKey memoryPolicy, FilterFactory source) {
        this.data = data;
        this.sizeHint = sizeHint;
        this.fadeEnabled = fadeEnabled;
        this.listener = listener;
        this.memoryPolicy = memoryPolicy;
        this.source = source;
    }

    /**
     * Fields left unset default to 0, false or null.
     */
    public static final class Builder {
        public Object data;
        public int sizeHint;
        public boolean fadeEnabled;
        public FilterFactory source;
        public FetchCallback listener;
        public CacheKey memoryPolicy;

        public Builder(Object data) {
            this.data = data;
        }
    }
}
