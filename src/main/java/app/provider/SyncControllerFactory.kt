/*
 * Builds a SyncControllerImpl over the given ApiClient and returns it as MediaSyncController.
 */
package app.provider

import app.network.api.ApiClient

class SyncControllerFactory {

    fun create(userApi: ApiClient): MediaSyncController {
        return SyncControllerImpl(userApi)
    }
}
