/*
 * Gson payload that sends a MovieCreateRequest under the JSON key MOVIE.
 */
package app.media.payloads

import app.story.model.MovieCreateRequest
import com.google.gson.annotations.SerializedName

class MovieRequest(@SerializedName("MOVIE") val element: MovieCreateRequest)
