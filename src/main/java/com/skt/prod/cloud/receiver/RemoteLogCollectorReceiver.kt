/*
 * Handles two broadcast actions for the remote logger: the logoff alarm calls logOff(1) and the
 * delete alarm removes the collected logs, while a null intent, a null action or any other action
 * is ignored.
 */
package com.skt.prod.cloud.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.util.RemoteLogHelper

/**
 * Receives remote logger alarms to log off or delete the collected logs.
 */
class RemoteLogCollectorReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action ?: return

        if (action == "com.skt.prod.cloud.ALARM_REMOTE_LOGGER_LOGOFF") {
            RemoteLogHelper.instance.logOff(1)
        } else if (action == "com.skt.prod.cloud.ALARM_REMOTE_LOGGER_DELETE") {
            RemoteLogHelper.instance.deleteLogs()
        }
    }

}
