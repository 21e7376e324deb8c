/*
 * Holds seven over-quota switches and builds them from a server JSON string. parseJson reads the
 * SERVICE_POLICY_LIST array, where each entry names one switch and gives a Y/N flag, and copies
 * matching flags into locals that start false. Empty input or a null array yields the all-false
 * default, and a parse error keeps whatever flags were read before it.
 */
package app.overquota

import android.util.Log
import app.util2.JsonUtils
import app.util2.Logger

/**
 * Every switch defaults to false, so OverQuotaPolicy() means no restriction applies; the view
 * model compares instances with data class equality to skip unchanged values.
 */
data class OverQuotaPolicy(
    @JvmField val isPreventDetailView: Boolean = false,
    @JvmField val isChangeDownloadButton: Boolean = false,
    @JvmField val isPreventCreateStory: Boolean = false,
    @JvmField val isShowTopBanner: Boolean = false,
    @JvmField val isShowOverQuotaPopup: Boolean = false,
    @JvmField val isPreventUploadFile: Boolean = false,
    @JvmField val isPreventDownloadFunction: Boolean = false
) {
    companion object {
        fun parseJson(raw: String?): OverQuotaPolicy {
            if (raw.isNullOrEmpty())
                return OverQuotaPolicy()

            val tag ="OverQuotaPolicy"
            var isPreventDetailView = false
            var isChangeDownloadButton = false
            var isPreventCreateStory = false
            var isShowTopBanner = false
            var isShowOverQuotaPopup = false
            var isPreventUploadFile = false
            var isPreventDownloadFunction = false

            try {
                val policyArray = JsonUtils.getJsonArray(raw, "SERVICE_POLICY_LIST")
                if (policyArray == null)
                    return OverQuotaPolicy()

                for(i in 0 until policyArray.length()) {
                    val policy = policyArray.getJSONObject(i)
                    // An entry without a name becomes an empty key and matches no branch.
                    val key = policy.optString("SERVICE_POLICY_NAME", "")
                    // Only the exact string Y enables a switch; a missing flag counts as N, and
                    // lowercase y or any other text counts as false.
                    val value = policy.optString("APPLY_YN", "N") == "Y"
                    // Unknown names are ignored, and if a name repeats, the last entry wins:
                    // IS_PREVENT_DETAIL_VIEW with Y and then N ends false.
                    when(key) {
                        "IS_PREVENT_DETAIL_VIEW" -> isPreventDetailView = value
                        "IS_CHANGE_DOWNLOAD_BUTTON" -> isChangeDownloadButton = value
                        "IS_PREVENT_CREATE_STORY" -> isPreventCreateStory = value
                        "IS_SHOW_TOP_BANNER" -> isShowTopBanner = value
                        "IS_SHOW_OVER_QUOTA_POPUP" -> isShowOverQuotaPopup = value
                        "IS_PREVENT_UPLOAD_FILE" -> isPreventUploadFile = value
                        "IS_PREVENT_DOWNLOAD_FUNCTION" -> isPreventDownloadFunction = value
                    }
                }
            } catch (e: Exception) {
                // The error is only logged; control still reaches the return below, so entries
                // read before the failure are kept.
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(tag, "TTT paringError : $e")
                }
            }

            return OverQuotaPolicy(
                isPreventDetailView = isPreventDetailView,
                isChangeDownloadButton = isChangeDownloadButton,
                isPreventCreateStory = isPreventCreateStory,
                isShowTopBanner = isShowTopBanner,
                isShowOverQuotaPopup = isShowOverQuotaPopup,
                isPreventUploadFile = isPreventUploadFile,
                isPreventDownloadFunction = isPreventDownloadFunction
            )
        }
    }
}
