package app.settings

import app.api.request.OperationResult
import app.fennedex.api.stats.UploadSettingLogApi

class SettingsLoader : SettingsProvider {

    /**
     * The result is built from the call's response and content, so both are read only after run()
     * returns.
     */
    override fun fetchSettings(deviceSettings: SettingsProvider.DeviceSettings, id: Long): OperationResult {
        val call = UploadSettingLogApi(deviceSettings, id)
        call.run()

        return OperationResult(call.response, call.content)
    }
}
