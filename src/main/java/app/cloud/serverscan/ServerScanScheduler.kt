/*
 * Sends a local broadcast that starts a server scan, debounced on the main thread. scheduleScan
 * cancels any pending post and reposts one shared runnable a second later, so a burst of calls
 * yields one broadcast carrying the latest reason. requestScan only records pendingScan and
 * scanReason and starts nothing itself. lastScanTime holds the elapsed-realtime of the last
 * broadcast.
 */
package app.cloud.serverscan

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.auth.AuthManager
import e.a.a.b.a.support.BroadcastManager
import com.skt.prod.cloud.application.CloudApplication
import java.util.concurrent.TimeUnit

class ServerScanScheduler(val authManager: dagger.Lazy<AuthManager>) : ServerScanTrigger {

    var pendingScan = false
    var scanReason: String? = null

    var lastScanTime = 0L
        private set

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * One shared runnable holds the reason, so each scheduleScan overwrites it before reposting.
     */
    private val scanRunnable = object : Runnable {
        var reason: String? = null
        override fun run() {
            lastScanTime = SystemClock.elapsedRealtime()
            val broadcastManager = BroadcastManager.getInstance(CloudApplication.getInstance())
            val intent = Intent("fennedex.intent.action.START_SERVER_SCAN")
            intent.putExtra("fennedex.intent.extra.SERVER_SCAN_REASON", reason)
            broadcastManager.sendBroadcast(intent)
        }
    }

    fun requestScan(reason: String?) {
        // On the main thread the fields are set at once; from other threads the change is posted,
        // so they are only written on the main thread.
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            run {
                pendingScan = true
                scanReason = reason
            }
        } else {
            mainHandler.post {
                pendingScan = true
                scanReason = reason
            }
        }
    }

    fun scheduleScan(reason: String?) {
        mainHandler.removeCallbacks(scanRunnable)
        scanRunnable.reason = reason
        mainHandler.postDelayed(scanRunnable, TimeUnit.SECONDS.toMillis(1))
    }


}
