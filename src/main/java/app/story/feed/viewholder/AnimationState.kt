/*
 * Mutable load state of a clip: a status code from the constants below and a timestamp that
 * defaults to -1.
 */
package app.story.feed.viewholder

class AnimationState(
    var lastUpdated: Long = -1,
    var status: Int = NONE
){
    companion object {
        const val NONE = 0
        const val LOADING = 1
        const val READY = 2
        const val MISSING = 3
        const val LOADABLE = 4
    }
}
