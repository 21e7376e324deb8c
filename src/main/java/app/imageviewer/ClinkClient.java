/*
 * An empty interface in the image viewer package that declares no methods.
 */
package app.imageviewer;

public interface ClinkClient {
}
