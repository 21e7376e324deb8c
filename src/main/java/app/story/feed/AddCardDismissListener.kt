package app.story.feed

import android.content.DialogInterface

class AddCardDismissListener(private val dialog: StoryFeedFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        // Clears the fragment's adapter reference on any dismissal.
        dialog.adapter = null
    }
}
