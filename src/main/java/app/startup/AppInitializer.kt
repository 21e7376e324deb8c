/*
 * Wires up app-wide listeners at startup. It adds a storage-permission callback only while
 * permission is missing, and a data-saver receiver and a DeviceReceiver on API 24+. It also adds
 * an EventNotifier observer and a network listener, and both hold this instance. syncPreferences
 * marks three auto-save groups dirty when a user number exists and no reset is running.
 * NetworkChangeListener calls it on Wi-Fi, and PreferenceObserver calls it after each update.
 */
package app.startup

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.auth.AuthManager
import app.auth.CloudAuthManager
import app.cache.di.ServiceComponent
import app.base.AppContext
import app.events.EventNotifier
import app.network.NetworkStatus
import app.network.NetworkStatusManager
import app.permission2.PermissionManager
import app.permission2.PermissionObserver
import app.util.Utilities
import app.widget.FolderEvents
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.receiver.DeviceReceiver

/**
 * The constructor takes interface types, but the shown callers cast them to CloudAuthManager,
 * CloudPreferenceManager and NetworkStatusManager, so other implementations throw
 * ClassCastException.
 */
class AppInitializer(
    val networkManager: NetworkStatus,
    val preferenceManager: FolderEvents,
    val authManager: AuthManager,
    val notificationManager: ServiceComponent,
    val runtimePermissionManager: PermissionObserver
) {

    /**
     * Each call registers another set of receivers and listeners, so call it once.
     */
    fun start() {
        // Environment Registration
        val storagePermissions = PermissionManager.storagePermissions
        // SyncTriggerListener unregisters itself once the permissions are held.
        if (!PermissionManager.hasPermissions(storagePermissions)) {
            PermissionManager.Holder.INSTANCE.register(storagePermissions, SyncTriggerListener())
        }

        // Basic listeners
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This broadcast exists from API 24 and reaches only receivers registered at runtime,
            // hence the version check.
            CloudApplication.getInstance().registerReceiver(
                    NetworkRestrictionReceiver(),
                    IntentFilter("android.net.conn.RESTRICT_BACKGROUND_CHANGED")
            )
        }

        // Both listeners keep this instance so they can later call syncPreferences.
        EventNotifier.instance.addObserver(PreferenceObserver(this))

        NetworkStatusManager.getInstance().listeners.add(NetworkChangeListener(this))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CloudApplication.getInstance().applicationContext.registerReceiver(
                    DeviceReceiver(), IntentFilter().apply {
                addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
                addAction(Intent.ACTION_LOCALE_CHANGED)
            })
            // AppContext's instance must be a BaseCloudApplication, or this cast throws.
            Utilities.enableComponentIfDisabled(
                    (AppContext.getInstance() as BaseCloudApplication).applicationContext.getPackageManager(),
                    ComponentName("com.skt.prod.cloud", DeviceReceiver::class.java.name)
            )
        }
    }

    companion object {
        fun syncPreferences(initializer: AppInitializer) {
            // Both conditions must hold, so nothing is marked dirty without a user number or
            // during a reset.
            if ((initializer.authManager as CloudAuthManager).hasUserNo() && !(initializer.authManager as CloudAuthManager).isResetting()) {
                (initializer.preferenceManager as CloudPreferenceManager).markPhotoAndVideoAutoSaveDirty()
                (initializer.preferenceManager as CloudPreferenceManager).markAudioAndVoiceAutoSaveDirty()
                (initializer.preferenceManager as CloudPreferenceManager).markDocumentAutoSaveDirty()
            }
        }
    }
}
