/*
 * Single-method callback that receives one result value of type T.
 */
package app.media.cache;

public interface ResultCallback<T> {
  void onResult(T r);
}
