package app.collage.holder

import com.skt.prod.cloud.activities.story.collage.CollageActivity

/**
 * The FrameClickListener of the collage screen: FrameViewHolder hands a tapped frame to the
 * collage that this activity is editing.
 */
class FrameClickHandler(val activity: CollageActivity) : FrameClickListener
