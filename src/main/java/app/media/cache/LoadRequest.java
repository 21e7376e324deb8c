/*
 * Describes a media load: a MediaSource factory, an async flag and a delay.
 */
package app.media.cache;

public interface LoadRequest {

  MediaSource createLoader();

  boolean isAsync();
  int getDelay();
}
