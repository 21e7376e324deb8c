/*
 * Empty base type shared by the two thumbnail cache key classes.
 */
package app.thumbnail;

public abstract class CacheKey {}
