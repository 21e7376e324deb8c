package app.imageviewer

import android.os.Bundle
import androidx.fragment.app.Fragment

class ImageVideoViewerFragment : Fragment() {
    val state : ViewerState
    /**
     * One ViewerState is created per fragment instance.
     */
    init {
        state = ViewerState()
    }
    override fun b(savedInstanceState: Bundle?) {
        super.b(savedInstanceState)
        G = true
    }
}
