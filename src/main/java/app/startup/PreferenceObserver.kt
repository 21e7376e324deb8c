/*
 * Reacts to every EventNotifier notification, ignoring which observable sent it and what argument
 * came with it. When auto-save on 3G/LTE is on, it marks the three auto-save groups dirty. It then
 * always enqueues AutoUploadWorker, stores the probe's isAllowed(false) result as the previous
 * roaming status and ends with AppInitializer.syncPreferences.
 */
package app.startup

import app.network.NetworkProbeImpl
import app.network.NetworkStatusManager
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.workers.AutoUploadWorker
import java.util.Observable
import java.util.Observer

class PreferenceObserver(private val initializer: AppInitializer) : Observer {
    override fun update(o: Observable?, arg: Any?) {
        if ((initializer.preferenceManager as CloudPreferenceManager).isAutoSaveOn3gLte) {
            (initializer.preferenceManager as CloudPreferenceManager).markPhotoAndVideoAutoSaveDirty()
            (initializer.preferenceManager as CloudPreferenceManager).markAudioAndVoiceAutoSaveDirty()
            (initializer.preferenceManager as CloudPreferenceManager).markDocumentAutoSaveDirty()
        }
        AutoUploadWorker.enqueue()
        
        val isPrevRoaming = (initializer.preferenceManager as CloudPreferenceManager).isPreviousRoamingStatus
        val isRoaming = ((initializer.networkManager as NetworkStatusManager).probe as NetworkProbeImpl).isAllowed(false)
        // Writes only on a change, so repeated updates leave the stored value alone.
        if (isRoaming != isPrevRoaming) {
            (initializer.preferenceManager as CloudPreferenceManager).setPreviousRoamingStatus(isRoaming)
        }
        
        AppInitializer.syncPreferences(initializer)
    }
}
