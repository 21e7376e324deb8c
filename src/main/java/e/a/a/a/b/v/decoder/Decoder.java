/*
 * Contract for a decoder of one payload type. canDecode checks whether a source has that type,
 * decode returns what can be had without the full path, and decodeFully may block and can be
 * interrupted.
 */
package e.a.a.a.b.v.decoder;

import app.animation.BitmapData;
import app.filter2.FilterFactory;
import app.thumbnail.CacheKey;

public abstract class Decoder<T> {

    public abstract boolean canDecode(Object source);

    public abstract BitmapData decode(T t, CacheKey cacheKey, FilterFactory filterFactory);

    public abstract BitmapData decodeFully(T t, CacheKey cacheKey, FilterFactory filterFactory) throws InterruptedException;
}
