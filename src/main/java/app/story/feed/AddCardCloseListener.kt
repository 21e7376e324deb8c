/*
 * Logs an "addcard.close" tap event under the owning fragment's stat name each time the dialog it
 * is attached to is dismissed.
 */
package app.story.feed

import android.content.DialogInterface
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

class AddCardCloseListener(private val owner: StoryFeedFragment.CreateMenuAction) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        (CloudApplication.getInstance().networkService as StatManager).logEvent(
            owner.fragment.statName,
            "addcard.close",
            "tap"
        )
    }
}
