/*
 * On each network change, runs AppInitializer.syncPreferences, but only when the current network
 * type is Wi-Fi.
 */
package app.startup

import app.network.NetworkStatus
import app.network.NetworkStatusManager

class NetworkChangeListener(private val initializer: AppInitializer) : NetworkStatus.Listener {
    override fun onNetworkChanged() {
        val type = NetworkStatusManager.getInstance().getNetworkType()
        if (type == NetworkStatus.NetworkType.WIFI) {
            AppInitializer.syncPreferences(initializer)
        }
    }
}
