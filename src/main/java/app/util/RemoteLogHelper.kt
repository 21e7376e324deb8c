/*
 * Fills in LogCollector's app-specific hooks. These post setting notices, keep the collection
 * config as JSON in preferences, build alarm intents for RemoteLogCollectorReceiver, list database
 * files as extra logs and react to collector state changes. State changes switch logging in the
 * ClinkBackupApi taken from the app component, and they archive or delete the shared invoke.log
 * file. SingletonHolder builds one instance lazily from the application context, and callers reach
 * it through instance.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import app.backup.module.ClinkBackupApi
import app.cache.di.CloudNotificationManager
import app.di.activities.AppComponent
import app.logcollect.LogCollector
import e.a.a.b.a.support.StoragePaths
import app.util2.DateTimeUtils
import app.util2.FileUtils
import com.skt.prod.cloud.activities.main.ExternalActivity
import com.skt.prod.cloud.activities.main.HomeGMActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.receiver.RemoteLogCollectorReceiver

/**
 * Only SingletonHolder builds it, using the application context, so context is never an Activity.
 */
class RemoteLogHelper    /**
 * Prevent duplicate initialization
 */
private constructor(context: Context?) : LogCollector(context) {
    override fun showNotification(title: String?, text: String?, toSetting: Boolean, shouldPostOnlyOnWifi: Boolean) {
        (CloudNotificationManager.getInstance() as CloudNotificationManager).showSettingNotice(title, text, toSetting, shouldPostOnlyOnWifi)
    }

    // Overwrites any earlier payload under the same key that getConfigJson reads, so the last
    // stored payload is what it returns.
    override fun onLogPayload(payloadJson: String) {
        val preferenceManager = CloudPreferenceManager.getInstance() as CloudPreferenceManager
        preferenceManager.put(CloudPreferenceManager.PreferenceKey.RLC_LOG_COLLECT.toString(), payloadJson)
    }

    // The daily and deadline intents target the same receiver, so only their action tells them
    // apart.
    override fun createDailyIntent(): Intent {
        val intent = Intent(context, RemoteLogCollectorReceiver::class.java)
        intent.action = "com.skt.prod.cloud.ALARM_REMOTE_LOGGER_DELETE"
        return intent
    }

    override fun createDeadlineIntent(): Intent {
        val intent = Intent(context, RemoteLogCollectorReceiver::class.java)
        intent.action = "com.skt.prod.cloud.ALARM_REMOTE_LOGGER_LOGOFF"
        return intent
    }

    override fun getConfigJson(): String? {
        val preferenceManager = CloudPreferenceManager.getInstance() as CloudPreferenceManager
        return preferenceManager.getString(CloudPreferenceManager.PreferenceKey.RLC_LOG_COLLECT.toString(), null)
    }

    override fun getAppVersion(): String? {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    // Returns the canonical path of each name in the app's database list, or an empty list when
    // there are none; canonicalPath can throw IOException.
    override fun getExtraLogPaths(): List<String> {
        val data: MutableList<String> = ArrayList()
        // Add database list. e.g. db, db-shm, db-wal files, etc.
        val dbList = context.databaseList()
        if (dbList != null) {
            for (s in dbList) {
                val file = context.getDatabasePath(s)
                data.add(file.canonicalPath)
            }
        }
        return data
    }

    override fun onStateReset() {
        val bundle = Bundle()
        bundle.putInt("launched_from_rlc_notification", 2)
        // The settings-target intent carries launched_from_rlc_notification = 2 and is then
        // wrapped in an ExternalActivity intent.
        val intent: Intent = HomeGMActivity.createTargetIntent(context, HomeGMActivity.TargetActivity.SETTING, bundle)
        val newIntent: Intent = ExternalActivity.createIntent(context, intent, 0)
        // NEW_TASK is required because context is the application context, not an Activity.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(newIntent)
    }

    // Only states 3, 4 and 8 are handled, and any other value does nothing. State 3 turns
    // ClinkBackupApi logging on, 4 turns it off and archives invoke.log, and 8 just deletes that
    // file.
    override fun onStateChanged(state: Int) {
        when (state) {
            3 -> {
                val api = (CloudApplication.getInstance().preferences as AppComponent).mediaProvider.get() as ClinkBackupApi

                api.configureLogging(true)
            }

            4 -> {
                val clinkService = (CloudApplication.getInstance().preferences as AppComponent).mediaProvider.get() as ClinkBackupApi

                clinkService.configureLogging(false)
                // Move the log file into the log directory under a timestamped name
                if (FileUtils.fileExists(logFilePath)) {
                    // The name joins rlcLogDir, app_clink_log_ and a timestamp with a txt suffix.
                    // The source is deleted only after a successful copy, so a failed copy leaves
                    // it in place.
                    val checkFirstDay = String.format("%s%s%s", StoragePaths.rlcLogDir, "app_clink_log_", DateTimeUtils.timestampWithSuffix("txt"))
                    if (FileUtils.copyFile(logFilePath, checkFirstDay)) {
                        FileUtils.deleteFile(logFilePath)
                    }
                }
            }

            8 -> {
                if (FileUtils.fileExists(logFilePath)) {
                    FileUtils.deleteFile(logFilePath)
                }
            }
        }
    }

    override fun onCollectionFinished() {
        // Remove the notification.
        (CloudNotificationManager.getInstance() as CloudNotificationManager).cancel(999)
    }

    override fun getSessionId(): String {
        return "fennedex_android"
    }

    companion object {
        /**
         * Evaluated once when the companion initializes, from the external storage root; states 4
         * and 8 both use it.
         */
        private val logFilePath: String = Environment.getExternalStorageDirectory().absolutePath + "/Clink/invoke.log"

        @JvmStatic
        val instance: RemoteLogHelper
            get() = SingletonHolder.instance
    }

    // Built on the first read of instance, and object initialization runs only once, so concurrent
    // first calls still share one RemoteLogHelper.
    private object SingletonHolder {
        val instance = RemoteLogHelper(CloudApplication.getInstance().applicationContext)
    }
}
