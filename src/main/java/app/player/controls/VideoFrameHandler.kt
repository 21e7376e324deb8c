/*
 * Implements LayoutSizeListener with an empty body and holds only the controls view.
 */
package app.player.controls

import com.skt.prod.cloud.activities.view.VideoFrameLayout

public class VideoFrameHandler(@JvmField val controls:CloudVideoPlayView) : VideoFrameLayout.LayoutSizeListener {

}
