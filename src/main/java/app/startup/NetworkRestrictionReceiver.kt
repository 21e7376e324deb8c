/*
 * Passes every background-restriction broadcast to DataSaverChecker's handleMeteredNetwork,
 * ignoring the intent's contents.
 */
package app.startup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.bravovia.DataSaverChecker

class NetworkRestrictionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        DataSaverChecker.Holder.INSTANCE.handleMeteredNetwork()
    }
}
