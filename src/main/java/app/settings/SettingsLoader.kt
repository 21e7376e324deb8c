/*
 * Runs an UploadSettingLogApi call built from the given settings and id, then returns that call's
 * response and content as an OperationResult.
 */
package app.settings

import app.api.request.OperationResult
import app.cloud.client.core.api.service.settings.SettingsRequest
import app.fennedex.api.stats.UploadSettingLogApi

class SettingsLoader : SettingsRequest {

    fun fetchSettings(deviceSettings: SettingsModel.Settings, id: Long): OperationResult {
        val call = UploadSettingLogApi(deviceSettings, id)
        call.run()

        // response and content are read only after run() returns, so the result reflects the
        // finished call.
        return OperationResult(call.response, call.content)
    }
}
