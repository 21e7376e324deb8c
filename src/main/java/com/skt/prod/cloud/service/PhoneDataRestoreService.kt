/*
 * Keeps a foreground notification up while phone data is being restored, using the MMS sync flag
 * as the signal, and tears itself down otherwise. The companion helpers send start and stop
 * actions to the service. onCreate pulls the data manager and notification manager from the
 * application component, so both fields are set before onStartCommand reads them. Each start
 * request, or a null restart intent, either keeps the restore notification and returns
 * START_STICKY or falls through to removing it and stopping the service.
 */
package com.skt.prod.cloud.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.skt.prod.cloud.application.CloudApplication
import app.cache.di.CloudNotificationManager
import app.backup.module.PhoneDataManager
import app.di.activities.AppComponentImpl

/**
 * Foreground service kept alive while phone data is being restored.
 */
class PhoneDataRestoreService : Service() {

    companion object {

        /**
         * Stops the [PhoneDataRestoreService].
         */
        fun stopForegroundService(context: Context) {
            val intent = Intent("com.skt.prod.cloud.ACTION_STOP_FOREGROUND", null, context,
                    PhoneDataRestoreService::class.java)

            context.startService(intent)
        }

        /**
         * Starts the [PhoneDataRestoreService].
         */
        fun startForegroundService(context: Context) {
            // Spawn intent on service to notify user that they are restoring.
            val intent = Intent("com.skt.prod.cloud.ACTION_START_FOREGROUND", null, context,
                    PhoneDataRestoreService::class.java)

            ContextCompat.startForegroundService(context, intent)
        }

    }

    lateinit var mPhoneDataManager: PhoneDataManager
    lateinit var mNotificationManager: CloudNotificationManager

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        val appComponent = CloudApplication.getInstance().getComponent() as AppComponentImpl

        mPhoneDataManager = appComponent.phoneDataManagerProvider.get()

        mNotificationManager = appComponent.notificationManagerProvider.get()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent is handled like a start request, while the stop action and any other
        // action go straight to the teardown below.
        if (intent == null || intent.action == "com.skt.prod.cloud.ACTION_START_FOREGROUND") {
            if ((mPhoneDataManager as PhoneDataManager).isMmsSyncing) {
                // Create the notification
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Notification id 16 is shared by every startForeground and notify call in
                    // this service.
                    startForeground(16,
                            (mNotificationManager as CloudNotificationManager).createRestoreNotification())
                } else {
                    val notificationManager = mNotificationManager as CloudNotificationManager
                    notificationManager.compatManager.notify(16,
                            notificationManager.createRestoreNotification())
                }

                // Sticky so that, while syncing, the system restarts the service with a null
                // intent, which rechecks the sync flag.
                return START_STICKY
            }

            // A start through startForegroundService must enter the foreground before stopping.
            if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(16,
                        (mNotificationManager as CloudNotificationManager).createRestoreNotification())
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(true)
        }

        (mNotificationManager as CloudNotificationManager).cancelPhoneDataNotifications()

        // The teardown runs in order: leave the foreground, clear the phone data notifications,
        // then stop; NOT_STICKY keeps the system from restarting the service.
        stopSelf()

        return START_NOT_STICKY
    }

}
