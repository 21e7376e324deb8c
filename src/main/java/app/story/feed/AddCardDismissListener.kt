package app.story.feed

import android.content.DialogInterface

class AddCardDismissListener(private val dialog: StoryFeedFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        // Clears the fragment's search dialog reference on any dismissal.
        dialog.storyFilter = null
    }
}
