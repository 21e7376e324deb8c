/*
 * Extends BaseView with starting an animation and a runOnFinish overload that receives the frame
 * provider, which may be null.
 */
package app.story.animation

import app.animation.AnimateImageProvider

interface AnimationView : BaseView {
    fun startAnimation()
    fun runOnFinish(provider: AnimateImageProvider?)
}
