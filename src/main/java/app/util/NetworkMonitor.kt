/*
 * Reports connectivity changes to registered callbacks as a (connected, network type) pair, with
 * -1 as the type when none is known. createMonitor picks the NetworkCallback-based subclass on API
 * 26 and up, and the CONNECTIVITY_ACTION broadcast subclass below that. Both subclasses share the
 * listeners list. The first addListener registers with the system, and a removeListener that
 * leaves the list empty unregisters, so the system registration is held only while callbacks are
 * present.
 */
package app.util

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import com.skt.prod.cloud.application.CloudApplication

abstract class NetworkMonitor(protected val connectivityManager: ConnectivityManager) {

    /**
     * removeListener matches callbacks with equals, so callers must pass the same lambda object
     * they added; a new lambda with the same body is not found and stays registered.
     */
    protected val listeners: MutableList<(isConnected: Boolean, type: Int) -> Unit> = ArrayList()

    abstract fun addListener(callback: (isConnected: Boolean, type: Int) -> Unit)

    abstract fun removeListener(callback: (isConnected: Boolean, type: Int) -> Unit)

    class NetworkMonitorLegacy(
        private val context: Context, connectivityManager: ConnectivityManager
    ) : NetworkMonitor(connectivityManager) {

        private val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)

        // Reads the active network again for each listener at delivery time; with no active
        // network the listener gets false and -1.
        private val networkReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                for (listener in listeners) {
                    val networkInfo = connectivityManager.activeNetworkInfo
                    listener(
                        networkInfo?.isConnected ?: false, networkInfo?.type ?: -1
                    )
                }
            }
        }

        // Only the first listener triggers registration, so callbacks added later hear only
        // broadcasts that arrive after they join.
        override fun addListener(callback: (isConnected: Boolean, type: Int) -> Unit) {
            if (listeners.isEmpty()) {
                context.registerReceiver(networkReceiver, intentFilter)
            }
            listeners.add(callback)
        }

        override fun removeListener(callback: (isConnected: Boolean, type: Int) -> Unit) {
            listeners.remove(callback)
            if (listeners.isEmpty()) {
                context.unregisterReceiver(networkReceiver)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    class NetworkMonitorApi26(connectivityManager: ConnectivityManager) : NetworkMonitor(connectivityManager) {

        /**
         * Events run on the application handler passed at registration. onAvailable always reports
         * true, with the type taken from the active network or -1; onLost always reports false and
         * -1.
         */
        private val networkCallback: ConnectivityManager.NetworkCallback =
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    for (listener in listeners) {
                        listener(
                            true, connectivityManager.activeNetworkInfo?.type ?: -1
                        )
                    }
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    for (listener in listeners) {
                        listener(
                            false, -1
                        )
                    }
                }
            }

        override fun addListener(callback: (isConnected: Boolean, type: Int) -> Unit) {
            if (listeners.isEmpty()) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback, CloudApplication.getInstance().handler)
            }
            listeners.add(callback)
        }

        override fun removeListener(callback: (isConnected: Boolean, type: Int) -> Unit) {
            listeners.remove(callback)
            if (listeners.isEmpty()) {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            }
        }
    }

    companion object {

        /**
         * Chooses by SDK level: API 26 (O) and later get the default-network callback subclass,
         * and anything lower gets the broadcast one, so an API 25 device gets
         * NetworkMonitorLegacy. Each call returns a new monitor with its own empty listener list.
         */
        fun createMonitor(context: Context): NetworkMonitor {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NetworkMonitorApi26(connectivityManager)
            } else NetworkMonitorLegacy(context, connectivityManager)
        }
    }
}
