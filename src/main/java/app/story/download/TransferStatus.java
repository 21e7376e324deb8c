/*
 * Lists transfer states, each with a fixed int code from -1 to 5.
 */
package app.story.download;

public enum TransferStatus {
  NONE(-1),
  QUEUED(0),
  PROGRESS(1),
  CANCELED(2),
  FAILURE(3),
  SUCCESS(4),
  PAUSED(5);

  public final int code;

  TransferStatus(int code) {
    this.code = code;
  }
}
