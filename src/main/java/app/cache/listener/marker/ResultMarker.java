package app.cache.listener.marker;

/**
 * Declares no methods; it serves only as a type tag.
 */
public interface ResultMarker
{
}
