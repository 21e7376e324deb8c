/*
 * Dispatches statistic messages by their what code, casts obj to the matching request and passes
 * it to StatSender; other codes are ignored.
 */
package app.auth2

import android.os.Handler
import android.os.Message
import e.a.a.a.p.p.push.PushStatRequest

object StatMessageHandler : Handler.Callback {

    const val MSG_STAT_PUSH = 100
    const val MSG_STAT_BANNER = 200

    override fun handleMessage(message: Message): Boolean {
        when (message.what) {
            MSG_STAT_PUSH -> StatSender
                    .sendPushStat(message.obj as PushStatRequest)
            MSG_STAT_BANNER -> StatSender
                    .sendBannerStat(message.obj as MarketBannerStatRequest)
        }

        // Returning false lets the Handler still run its own handleMessage.
        return false    // Don't stop here
    }
}
