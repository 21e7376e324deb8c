/*
 * Creates a ServerScanScheduler and returns it typed as a ServerScanTrigger.
 */
package app.cloud.serverscan

import app.auth.AuthManager

class ServerScanFactory {

    fun createScanner(authManager: dagger.Lazy<AuthManager>) : ServerScanTrigger {
        return ServerScanScheduler(authManager)
    }
}
