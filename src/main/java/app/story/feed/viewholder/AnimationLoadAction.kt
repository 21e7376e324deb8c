/*
 * Callable step that marks a clip holder LOADING, starts an AnimationLoadTask for its URL in
 * parallel and stores that task on the holder.
 */
package app.story.feed.viewholder

import com.skt.prod.cloud.model.story.AnimationProperty

class AnimationLoadAction(val holder: AnimatedClipHolder, val url: String, val property: AnimationProperty) : () -> Unit {
    override fun invoke() {
        holder.state.status = AnimationState.LOADING
        val task = AnimationLoadTask(this)
        task.executeParallel(null)
        holder.loadTask = task
    }
}
