/*
 * Handles the seek and play/pause buttons of a video player view, acting on the host
 * CloudVideoPlayView's controller when one is set. Mode 0 seeks backward, 1 seeks forward and 2
 * toggles playback. Every handled mode then calls setControlsState(0, false) on the view, even
 * when there is no controller.
 */
package unnamed;

import android.view.View;

import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudVideoViewController;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.player.controls.CloudVideoPlayView;
import app.stat.api.StatApi;

public final class VideoControlClickListener implements View.OnClickListener {
    public final Object host;
    public final int mode;

    public VideoControlClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        // Nested checks map modes 0, 1 and 2. Any other value reaches throw null and raises a
        // NullPointerException.
        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2) {
                    CloudVideoViewController cloudVideoViewController = ((CloudVideoPlayView)this.host).controller;
                    // With no controller, only the controls state below is updated.
                    if (cloudVideoViewController != null) {
                        // Only STARTED counts as playing. Every other player state goes to
                        // requestStart.
                        if (cloudVideoViewController.mediaPlayer.state == CloudMediaPlayer.State.STARTED) {
                            // An event is logged only when the controller has a stat tag, which is
                            // read again as the event category.
                            if (cloudVideoViewController.getStatTag() != null) {
                                StatApi statApi = CloudApplication.getInstance().getStatApi();
                                ((StatManager)statApi).logEvent(cloudVideoViewController.getStatTag(), "play", "tap");
                            }
                            cloudVideoViewController.mediaPlayer.pause();
                        } else {
                            if (cloudVideoViewController.getStatTag() != null) {
                                StatApi statApi = CloudApplication.getInstance().getStatApi();
                                ((StatManager)statApi).logEvent(cloudVideoViewController.getStatTag(), "pause", "tap");
                            }
                            cloudVideoViewController.requestStart();
                        }
                    }
                    ((CloudVideoPlayView)this.host).setControlsState(0, false);
                    return;
                }
                throw null;
            }
            CloudVideoViewController controller = ((CloudVideoPlayView)this.host).controller;
            if (controller != null) {
                // A null controller skips the seek but still updates the controls state.
                controller.seekForward();
            }
            ((CloudVideoPlayView)this.host).setControlsState(0, false);
            return;
        }
        CloudVideoViewController controller = ((CloudVideoPlayView)this.host).controller;
        if (controller != null) {
            controller.seekBackward();
        }
        ((CloudVideoPlayView)this.host).setControlsState(0, false);
    }
}
