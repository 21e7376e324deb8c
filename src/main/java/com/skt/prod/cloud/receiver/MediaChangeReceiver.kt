package com.skt.prod.cloud.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.skt.prod.cloud.application.CloudApplication
import e.a.a.b.a.support.BroadcastManager

/**
 * Local broadcast that tells open screens that media were changed elsewhere (edited, moved,
 * deleted, hidden). Screens register a subclass with getIntentFilter() and react in onReceived.
 */
abstract class MediaChangeReceiver : BroadcastReceiver() {

    abstract fun onReceived()

    fun getIntentFilter(): IntentFilter = IntentFilter(ACTION_MEDIA_CHANGED)

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && ACTION_MEDIA_CHANGED == intent.action) {
            onReceived()
        }
    }

    companion object {
        const val ACTION_MEDIA_CHANGED = "com.skt.prod.cloud.MEDIA_CHANGED"

        @JvmStatic
        fun sendBroadcast() {
            BroadcastManager.getInstance(CloudApplication.getInstance()).sendBroadcast(Intent(ACTION_MEDIA_CHANGED))
        }
    }
}
