/*
 * LoadRequest with fixed settings: it keeps a MediaDao, load type and arguments and builds a
 * MediaLoadRequest from them on each createLoader call; it is never async and always reports a
 * delay of 500.
 */
package app.media.cache;

import app.cloud.dao.MediaDao;

public class SimpleLoadRequest implements LoadRequest {

  public MediaDao source;
  public MediaLoadRequest.LoadType loadType;
  public Object[] args;
  public final boolean sorted;

  public SimpleLoadRequest(final MediaDao source, final MediaLoadRequest.LoadType loadType, final boolean sorted, final Object[] args) {
    this.source = source;
    this.loadType = loadType;
    this.sorted = sorted;
    this.args = args;
  }

  /**
   * Without the flag, sorted defaults to true.
   */
  public SimpleLoadRequest(final MediaDao source, final MediaLoadRequest.LoadType loadType, final Object[] args) {
    this.source = source;
    this.loadType = loadType;
    this.sorted = true;
    this.args = args;
  }

  @Override
  public boolean isAsync() {
    return false;
  }

  @Override
  public int getDelay() {
    return 500;
  }

  @Override
  public MediaSource createLoader() {
    // sorted becomes the loader's paged flag, which picks getPagedMedia over getPagedMediaLatest.
    return new MediaLoadRequest(source, loadType, sorted, args);
  }

}
