/*
 * Supplies two live values to the phone backup screen: the server's phone data list, and a
 * snapshot of the device's pet name, last backup time and upload state. Each value reloads when it
 * gains an observer and whenever the preference manager reports a path change, and it stops
 * listening when it has no observers. Deleting items hands them to the sync scheduler as one
 * module and reloads the list once every item has been reported removed or failed. A single
 * loading flag keeps at most one list fetch running.
 */
package app.backup.phone

import android.content.ContentValues
import android.database.Cursor
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import api.gallery.FileRepository
import api.gallery.FileRepositoryImpl
import app.backup.module.SyncScheduler
import app.backup.module.ModuleEvents
import app.backup.module.PhoneDataManager
import app.backup.module.PhoneDataModule
import app.cloud.core.main.backup.module.callback.CallbackListener
import app.cloud.dao.BaseDao
import app.cloud.db.AbsCloudBaseDatabaseHelper
import app.cloud.db.PetNameDatabaseHelper
import app.cloud.phone.PhoneApi
import app.cloud.phone.PhoneApiImpl
import app.device.DeviceManager
import app.toast.CloudToast
import app.util.CloudUtils
import app.common.CollectionUtil
import app.util2.CommonUtils
import app.util2.DateTimeUtils
import app.util2.ValidatorUtil
import app.widget.FolderEvents
import com.skt.prod.cloud.R
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.PhoneData
import java.util.Observable
import java.util.Observer
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The constructor takes interfaces, but the members cast them to PhoneApiImpl, FileRepositoryImpl,
 * CloudPreferenceManager and PhoneDataManager, so any other implementation throws
 * ClassCastException once those members run.
 */
class PhoneDataViewModel(
    val phoneDataApi: PhoneApi,
    val galleryApi: FileRepository,
    val preferenceManager: FolderEvents,
    val phoneDataManager: ModuleEvents
) : ViewModel() {
    /**
     * Both live values are created with the view model and hold null until their first load.
     */
    val phoneDataLiveData: PhoneDataViewModel.PhoneDataLiveData = PhoneDataLiveData()
    val petNameLiveData: PhoneDataViewModel.PetNameLiveData = PetNameLiveData()
    /**
     * Shared by every refresh call. It is set before a fetch starts, cleared on the main thread
     * once the fetch ends, and can also be written through setLoading.
     */
    private var loading: Boolean = false

    fun loadPhoneData(completeCallback: () -> Unit) {
        phoneDataLiveData.refresh(completeCallback)
    }

    fun deleteItems(phoneData: PhoneData, completeCallback: () -> Unit) {
        val items = phoneData.items
        val len = items.size
        // Counts removals as successes and messages as failures; the other events, onFailed
        // included, do not move either count.
        object : CallbackListener<Int> {
            private var completeCount: Int = 0
            private var errorCount: Int = 0

            override fun onQueued(uniqueId: Int) {}

            override fun onFailed(uniqueId: Int) {}

            override fun onResumed(uniqueId: Int) {}

            override fun onPaused(uniqueId: Int) {}

            override fun onMessage(uniqueId: Int, type: Int, payload: String?) {
                ++errorCount
                checkDone()
            }

            override fun onCompleted(uniqueId: Int) {}

            override fun onFinished() {}

            override fun onRemoved(uniqueId: Int) {
                ++completeCount
                checkDone()
            }

            override fun onProgress(uniqueId: Int, progressRate: Int) {}

            private fun checkDone() {
                // Example: with three items, two onRemoved calls and one onMessage make 3 == 2 +
                // 1, so the callback runs, the list reloads and the partial-failure toast shows.
                // checkDone is reached only from these two events, so nothing fires until they
                // arrive.
                if (len == this.completeCount + errorCount) {
                    completeCallback.invoke()
                    phoneDataLiveData.refresh(null)

                    if (errorCount > 0) {
                        CloudToast.showResource(R.string.phonedata_delete_fail_part_desc, Toast.LENGTH_SHORT)
                    }
                }
            }
        }.let { listener ->
            val module: SyncScheduler = (phoneDataManager as PhoneDataManager).syncScheduler
            // All items go into one PhoneDataModule, built from the scheduler's own restore API
            // and data source, with the listener above receiving its events.
            module.startModule(PhoneDataModule(module.restoreApi, module.dataSource, items, listener, module))
        }
    }

    inner class PhoneDataLiveData : LiveData<PhoneApi.PhoneListResult>() {

        init {
            this.value = null
        }

        /**
         * Loads the list each time an observer becomes active, then listens for path changes until
         * no observers remain.
         */
        override fun onActive() {
            refresh(null)
            (preferenceManager as CloudPreferenceManager).listeners.add(prefListener)
        }

        override fun onInactive() {
            (preferenceManager as CloudPreferenceManager).listeners.remove(prefListener)
        }

        /**
         * Built during construction, so it exists by the time onActive first adds it; any path
         * change reloads the list.
         */
        private val prefListener = object : FolderEvents.NoOpFolderEvents() {
            override fun onPathChanged(path: String) {
                refresh(null)
            }
        }

        /** Holds a fetched result (ReloadAction). */
        fun setResult(result: PhoneApi.PhoneListResult) {
            value = result
        }

        /** Marks the view model's fetch as running or done (ReloadAction). */
        fun setLoading(loading: Boolean) {
            // refresh returns early while this is true, so a true that is never reset blocks all
            // later reloads.
            this@PhoneDataViewModel.loading = loading
        }

        fun refresh(callback: (() -> Unit)?) {
            // A call made while a fetch is running is dropped, and its callback is never invoked.
            if (loading) {
                return
            }
            loading = true

            // The fetch runs on a background thread. The result, the reset of loading and the
            // callback run on the main thread, where setting value directly is allowed.
            doAsync {
                val phoneListResult = (phoneDataApi as PhoneApiImpl).getPhoneList()
                uiThread {
                    loading = false
                    value = phoneListResult
                    callback?.invoke()
                }
            }
        }
    }

    /**
     * Publishes the pet name snapshot and, while active, observes the manager's observable so that
     * upload state changes update it.
     */
    inner class PetNameLiveData : LiveData<LastBackupData>(), Observer {

        init {
            this.value = null
        }

        override fun onActive() {
            reloadPetName()
            (phoneDataManager as PhoneDataManager).observable.addObserver(this)
            (preferenceManager as CloudPreferenceManager).listeners.add(prefListener)
        }

        override fun onInactive() {
            (phoneDataManager as PhoneDataManager).observable.deleteObserver(this)
            (preferenceManager as CloudPreferenceManager).listeners.remove(prefListener)
        }

        /**
         * Milliseconds of the last successful phone data backup reported by the server, parsed
         * from ISO 8601; 0 when none is stored or the text does not parse.
         */
        val lastBackupTime: Long
            get() {
                val lastSuccessDate = (preferenceManager as CloudPreferenceManager).lastPhoneDataBackupSucceededServerTime
                if (lastSuccessDate != null) {
                    val parseIso8601 = DateTimeUtils.parseIso8601(lastSuccessDate)
                    if (parseIso8601 != null) {
                        return parseIso8601.time
                    }
                }
                return 0
            }


        /**
         * Publishes a snapshot at once, using the stored pet name or, when none is stored, the
         * device model name. In that second case it also looks up a better name in the background.
         */
        fun reloadPetName() {
            var petName = (preferenceManager as CloudPreferenceManager).myPetName
            if (petName == null) {
                petName = DeviceManager.DEVICE_NAME

                fun savePetName(petName: String) {
                    // Saves and posts only when the name differs from the stored one, so repeated
                    // lookups of the same name publish nothing. It posts because it runs on the
                    // background thread.
                    if (!ValidatorUtil.equalsNullSafe(petName, (preferenceManager as CloudPreferenceManager).myPetName)) {
                        (preferenceManager as CloudPreferenceManager).myPetName = petName
                        val data = petNameLiveData
                        val backupDate = lastBackupTime
                        // the auto-backup flag is read, but reported as off
                        (preferenceManager as CloudPreferenceManager).isPhoneDataAutoSaveEnabled
                        data.postValue(LastBackupData(petName, backupDate, false, (phoneDataManager as PhoneDataManager).isUploadRunning))
                    }
                }

                // look up the pet name in the local table first, then ask the server at most once an hour
                doAsync {
                    // Only the device's own model is looked up.
                    val modelNames = CloudUtils.toSingletonList(DeviceManager.DEVICE_NAME)
                    val result = HashMap<String, String>()

                    if (!CollectionUtil.isEmpty(modelNames)) {
                        val db = PetNameDatabaseHelper.getInstance().readableDatabase
                        // Builds a WHERE clause matching the model column against the joined model
                        // names.
                        val selection = String.format(" %s IN (%s)", "model", CloudUtils.joinSqlValues(modelNames, ","))
                        var cursor: Cursor? = null

                        try {
                            cursor = BaseDao.query(db, "pet_name",
                                arrayOf("model", "pet_name"), selection, null, null, null)
                            if (cursor != null) {
                                val columnModel = cursor.getColumnIndex("model")
                                val columnPetName = cursor.getColumnIndex("pet_name")
                                while (cursor.moveToNext()) {
                                    result.put(cursor.getString(columnModel), cursor.getString(columnPetName))
                                }
                            }
                        } catch (ignore: Exception) {
                        } finally {
                            // Query errors are swallowed; the cursor is closed either way, leaving
                            // result empty or partly filled.
                            CommonUtils.closeQuietly(cursor)
                        }
                    }

                    // null when the table has no row for this model.
                    var fetchedPetFetch = if (result.isEmpty()) null else result[DeviceManager.DEVICE_NAME]

                    // A stored name equal to the model name counts as not found and falls through
                    // to the server.
                    if (fetchedPetFetch != null && !ValidatorUtil.equalsNullSafe(fetchedPetFetch, DeviceManager.DEVICE_NAME)) {
                        savePetName(fetchedPetFetch)
                    } else {
                        val petNameLastRefreshedTime = (preferenceManager as CloudPreferenceManager).petNameLastRefreshedTimeMillis

                        // Example: if the last refresh was 30 minutes ago the server is skipped;
                        // if it was 61 minutes ago the server is asked. A stored time of 0 always
                        // qualifies.
                        if (System.currentTimeMillis() - petNameLastRefreshedTime > TimeUnit.MINUTES.toMillis(60L)) {
                            val pairListResult = (galleryApi as FileRepositoryImpl).fetchModelList(CloudUtils.toSingletonList(DeviceManager.DEVICE_NAME))
                            // Only result code 0 is used; any other code leaves the name
                            // unchanged.
                            if (pairListResult.result.code == 0) {
                                val pairs = pairListResult.getPairs()
                                if (pairs.isEmpty()) {
                                    // An empty list ends the background work without touching the
                                    // table.
                                    return@doAsync
                                } else {
                                    if (!CollectionUtil.isEmpty(pairs)) {
                                        val db = PetNameDatabaseHelper.getInstance().writableDatabase

                                        // Replaces the whole pet_name table: all rows are deleted,
                                        // then each pair with both values present is inserted.
                                        db.beginTransaction()
                                        try {
                                            BaseDao.delete(db, "pet_name", null, null)
                                            for (pair in pairs) {
                                                val model = pair.first
                                                val petName = pair.second

                                                if (model == null || petName == null) {
                                                    continue
                                                }

                                                val cv = ContentValues()
                                                cv.put("model", model)
                                                cv.put("pet_name", petName)
                                                BaseDao.insert(db, "pet_name", cv)
                                            }
                                            // Reached only if every delete and insert succeeded. A
                                            // thrown error skips it and is swallowed, so the
                                            // transaction ends without being marked successful.
                                            db.setTransactionSuccessful()
                                        } catch (ignore: Exception) {
                                        } finally {
                                            AbsCloudBaseDatabaseHelper.endTransactionSafely(db)
                                        }
                                    }

                                    // Takes the pet name of the first returned pair, whatever its
                                    // model; the list is non-empty here because of the check
                                    // above.
                                    fetchedPetFetch = pairListResult.getPairs()[0].second
                                    if (fetchedPetFetch != null && !ValidatorUtil.equalsNullSafe(fetchedPetFetch, DeviceManager.DEVICE_NAME)) {
                                        savePetName(fetchedPetFetch)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs for both the stored and the fallback name, so observers see a snapshot before
            // any background lookup ends.
            val backupDate = lastBackupTime
            // the auto-backup flag is read, but reported as off
            (preferenceManager as CloudPreferenceManager).isPhoneDataAutoSaveEnabled
            val data = LastBackupData(petName, backupDate, false, (phoneDataManager as PhoneDataManager).isUploadRunning)
            // setValue is allowed only on the main thread, so a call from any other thread posts
            // instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                value = data
            } else {
                postValue(data)
            }
        }

        /**
         * Called by the manager's observable. It refreshes only the upload flag and keeps the
         * other fields, and does nothing before the first snapshot exists.
         */
        override fun update(observable: Observable?, data: Any?) {
            val currentValue = value
            if (currentValue != null) {
                value = LastBackupData(currentValue.petName, currentValue.backupDate, currentValue.autoBackupOn, (phoneDataManager as PhoneDataManager).isUploadRunning)
            }
        }

        /**
         * A path change reloads the pet name snapshot.
         */
        private val prefListener = object : FolderEvents.NoOpFolderEvents() {
            override fun onPathChanged(path: String) {
                reloadPetName()
            }
        }
    }
}
