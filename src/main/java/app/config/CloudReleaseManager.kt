package app.config

import e.a.a.a.config.AppConfig

/**
 * Server addresses of the release in use, by service; each comes from [AppConfig].
 */
object CloudReleaseManager {

    /** Base of the search REST API (ends with a slash). */
    @JvmStatic
    fun getSearchRestFulServerUrl(): String = AppConfig.getSearchGatewayUrl()

    /** Gateway that takes the marketing statistics (ends with a slash). */
    @JvmStatic
    fun getMarketingStatServerUrl(): String = AppConfig.getGatewayUrl()
}
