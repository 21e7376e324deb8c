package app.broadcast

import android.content.Intent
import e.a.a.b.a.support.BroadcastManager

/**
 * Sends an app-local broadcast that carries only an action.
 */
object BroadcastSender {

    @JvmStatic
    fun send(action: String, manager: BroadcastManager): Boolean = manager.sendBroadcast(Intent(action))
}
