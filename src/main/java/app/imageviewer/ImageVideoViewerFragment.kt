/*
 * Fragment that owns a ViewerState; retainInstance keeps this instance, and so that state, across
 * activity recreation.
 */
package app.imageviewer

import android.os.Bundle
import androidx.fragment.app.Fragment

class ImageVideoViewerFragment : Fragment() {
    val state : ViewerState
    init {
        state = ViewerState()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }
}
