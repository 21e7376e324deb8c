/*
 * Fetches suggested image keywords through a lazily built REST service. The service is created on
 * first use from the application's state machine and the search server URL, with 30-unit connect,
 * read and write timeouts. Its response becomes a KeywordResult.
 */
package e.a.a.a.p.p.label

import app.auth3.RestApiHandler
import app.auth4.ApiServiceFactory
import app.config.CloudReleaseManager
import app.di.activities.AppComponent
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.network.protocol.objectrecognition.LabelImageApiService

class LabelApiImpl : LabelApi {

    /**
     * Lazy, so the application instance and its state are read only on the first searchLabels
     * call, not at construction.
     */
    val apiService: LabelImageApiService by lazy {
        val appComp = CloudApplication.getInstance().getPreferences() as AppComponent
        val authInfo: RestApiHandler = RestApiHandler(appComp.stateMachine)
        ApiServiceFactory.createService(LabelImageApiService::class.java, baseUrl, authInfo, connectTimeout = 30, readTimeout = 30, writeTimeout = 30) as LabelImageApiService
    }

    fun searchLabels(limit: Int?): LabelApi.KeywordResult {
        val response = apiService.getSuggestKeyword(limit)

        // Both branches build the ApiResult the same way, but only a successful response has its
        // body cast to KeywordsResponse; a null body yields null keywords.
        return if (response.isSuccessful) {
            val apiResult = response.toApiResult()
            val result = response.response?.body() as KeywordsResponse?
            LabelApi.KeywordResult(apiResult, result?.keywords)
        } else {
            val apiResult = response.toApiResult()
            LabelApi.KeywordResult(apiResult, null)
        }
    }

    companion object {
        /**
         * Read once, when the companion object is initialised, so later server URL changes are not
         * seen.
         */
        private val baseUrl: String = CloudReleaseManager.getSearchRestFulServerUrl()
    }

}
