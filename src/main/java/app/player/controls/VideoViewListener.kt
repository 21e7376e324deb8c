/*
 * Receives playback lifecycle events from a CloudVideoViewController, each callback passing the
 * controller that raised it.
 */
package app.player.controls

import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudVideoViewController

interface VideoViewListener {
  fun onPrepared(cloudVideoView: CloudVideoViewController)

  fun onStarted(cloudVideoView: CloudVideoViewController)

  fun onPaused(cloudVideoView: CloudVideoViewController)

  fun onCompleted(cloudVideoView: CloudVideoViewController)

  /**
   * Takes no error details; only the controller is passed.
   */
  fun onError(cloudVideoView: CloudVideoViewController)

  fun onBuffering(cloudVideoView: CloudVideoViewController)

  fun onReleased(cloudVideoView: CloudVideoViewController)
}
