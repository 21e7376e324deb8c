/*
 * Gson wrapper that serializes an AnimatedClipRequest under the ANIMATION key.
 */
package app.media.payloads

import app.story.model.AnimatedClipRequest
import com.google.gson.annotations.SerializedName

class AnimationPayload(
		@SerializedName("ANIMATION") val animation: AnimatedClipRequest
)
