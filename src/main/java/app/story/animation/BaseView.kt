package app.story.animation

import android.content.Intent
import app.media.tile.OptionType
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.CreationType

/**
 * Shared contract for story screens. Callers pass a total and a current Long to showProgress,
 * while setProgress takes a single Int. The message may be null.
 */
interface BaseView {
    fun onReady()
    fun bindProperty(property: BaseProperty)
    var creationType: CreationType
    fun runOnFinish(callback: (() -> Unit)?)
    fun showProgress(total: Long, now: Long, message: String?)
    fun setProgress(value: Int)
    fun showLoading()
    fun hideLoading()
    fun showEmpty()
    fun showError()
    val menuOptionType: OptionType
    fun onOffline()
    fun confirmDelete()
    fun onBack()
    val launchIntent: Intent
    fun finish()
    fun showBlocking()
    fun hideBlocking()
    fun showSaveFailed(errorCode: Int)
    fun showServerError()
    fun showDeleteFailed()
    fun showOfflineMessage()
    fun getViewIntent(): Intent
}
