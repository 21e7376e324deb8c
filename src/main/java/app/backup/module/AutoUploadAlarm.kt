/*
 * Schedules and cancels an auto-upload broadcast through AlarmManager, and records each chosen
 * trigger time in the preference manager. register hooks two notifiers, so their events reschedule
 * the alarm while a user number exists. scheduleAutoUpload aims for a random minute in the hour
 * after the preferred hour. Without a preferred hour, it uses the time nextRunTime derives from
 * the last try. scheduleAutoUpload and cancelAutoUpload lock the same class object and build the
 * same PendingIntent, so a cancel matches whatever was scheduled.
 */
package app.backup.module

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import app.auth.AuthManager
import app.auth.CloudAuthManager
import e.a.a.a.config.AppConfig
import app.base.AppContext
import app.di.activities.AppComponentImpl
import app.events.EventNotifier
import app.events.UpdateNotifier
import app.startup.BaseCloudApplication
import e.a.a.b.a.device.SystemServices
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import java.util.Calendar
import java.util.Observer
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class AutoUploadAlarm {

    companion object {

        val INTERVAL_MS: Long

        init {
            // Gives one hour between attempts in dev or QA builds and one day otherwise.
            INTERVAL_MS = if (AppConfig.isDev || AppConfig.isQa) TimeUnit.HOURS.toMillis(1) else TimeUnit.DAYS.toMillis(1)
        }

        @JvmStatic
        fun register(authManager: AuthManager) {
            // An EventNotifier event clears the stored upload state before rescheduling, while an
            // UpdateNotifier event only reschedules. Both do nothing without a user number.
            EventNotifier.instance.addObserver(Observer { _, _ ->
                if ((authManager as CloudAuthManager).hasUserNo()) {
                    clearPendingUpload(authManager)
                    scheduleAutoUpload()
                }
            })

            UpdateNotifier.instance.addObserver(Observer { _, _ ->
                if ((authManager as CloudAuthManager).hasUserNo()) {
                    scheduleAutoUpload()
                }
            })
        }

        /**
         * Picks the next attempt time from the last try time. Example with a one-day interval:
         * last try 10:00 Monday and now 09:00 Tuesday gives 10:00 Tuesday. With now at 11:00
         * Tuesday, the slot has passed, so the current time is returned.
         */
        fun nextRunTime(): Long {
            val lastTime = ((CloudApplication.getInstance().appComponent as AppComponentImpl).preferenceManager as CloudPreferenceManager).lastTryPhoneDataAutoSavedTime
            val current = System.currentTimeMillis()

            // A stored zero means no try was recorded yet, so the attempt runs immediately.
            if (lastTime == 0L) {
                return current
            }

            // A last time later than now, such as after the clock moved back, is ignored, and one
            // interval from now is used instead.
            if (lastTime > current) {
                // current < last
                return current + INTERVAL_MS
            }

            val next = lastTime + INTERVAL_MS
            if (current <= next) {
                // last < current < next
                return next
            }

            // last < next < current
            return Math.max(next, current)
        }

        fun scheduleAutoUpload() {
            // Shares a lock with cancelAutoUpload, so scheduling and cancelling cannot interleave.
            synchronized(AutoUploadAlarm::class.java) {
                val intent = Intent("com.skt.prod.cloud.activities.phone.service.auto_upload")
                intent.setPackage("com.skt.prod.cloud")

                // Request code 1000120 with the same action and package as cancelAutoUpload makes
                // both refer to one PendingIntent. Setting an alarm with it again replaces the
                // earlier alarm.
                val pi = PendingIntent.getBroadcast(CloudApplication.getInstance().getApplicationContext(), 1000120, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                val am = SystemServices.INSTANCE.getAlarmManager()
                val prefs = (AppContext.application as BaseCloudApplication).appComponent
                val preferenceManager = (prefs as AppComponentImpl).preferenceManager as CloudPreferenceManager

                // A value of -1 means no preferred hour was chosen.
                val hopeHour = preferenceManager.getPhoneDataAutoSaveHopeHour()
                val triggerAtMillis: Long

                if (hopeHour != -1) {
                    val calendar = Calendar.getInstance(TimeZone.getDefault())
                    val currentHour = calendar.get(Calendar.HOUR_OF_DAY)

                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    // The target hour is hopeHour + 1. Example: hopeHour 2 targets 03:xx. At
                    // 14:00, currentHour 14 is at least 3, so the date moves to tomorrow; at 01:00
                    // it stays today. With hopeHour 23, the lenient Calendar rolls hour 24 over to
                    // 00:xx the next day.
                    if (currentHour >= hopeHour + 1) {
                        calendar.add(Calendar.DAY_OF_MONTH, 1)
                    }
                    calendar.set(Calendar.HOUR_OF_DAY, hopeHour + 1)
                    val ms = System.currentTimeMillis()
                    val minute = TimeUnit.HOURS.toMinutes(1).toInt()
                    // 0~59 사이의 임의의 분
                    calendar.set(Calendar.MINUTE, (Math.abs(Random(ms).nextLong()) % minute).toInt())
                    triggerAtMillis = calendar.getTimeInMillis()

                    // On Marshmallow and later, setExactAndAllowWhileIdle fires at the chosen time
                    // even in Doze. From KitKat, plain set is inexact, so setExact is used there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
                    }

                } else {
                    triggerAtMillis = nextRunTime()
                    // Without a preferred hour, plain set is used, which from KitKat onward the
                    // system may deliver later than requested.
                    am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
                }
                // Records the planned trigger time; cancelAutoUpload writes 0 in its place.
                preferenceManager.setPhoneDataAlarmTime(triggerAtMillis)
            }
        }

        /**
         * Clears stored auto-upload state only when a user number exists and the auth manager is
         * not resetting.
         */
        fun clearPendingUpload(authManager: AuthManager) {
            val cloudAuthManager = authManager as CloudAuthManager
            if (cloudAuthManager.hasUserNo() && !cloudAuthManager.isResetting) {
                val prefs = CloudApplication.getInstance().appComponent as AppComponentImpl
                val preferenceManager = prefs.preferenceManager as CloudPreferenceManager
                preferenceManager.clearAutoUploadState()
            }
        }

        fun cancelAutoUpload() {
            synchronized(AutoUploadAlarm::class.java) {
                val intent = Intent("com.skt.prod.cloud.activities.phone.service.auto_upload")
                intent.setPackage("com.skt.prod.cloud")

                // Flags 0 rebuild the same PendingIntent identity as scheduleAutoUpload, so cancel
                // removes that alarm.
                val pi = PendingIntent.getBroadcast(CloudApplication.getInstance().getApplicationContext(), 1000120, intent, 0)
                val am = SystemServices.INSTANCE.getAlarmManager()
                am.cancel(pi)
                val prefs = (AppContext.application as BaseCloudApplication).appComponent
                val preferenceManager = (prefs as AppComponentImpl).preferenceManager as CloudPreferenceManager
                preferenceManager.setPhoneDataAlarmTime(0)
            }
        }
    }
}
