/*
 * Keeps a list of app records sorted by AppInfoComparator and indexed by package name. It
 * refreshes each record's enabled flag by checking in the background which packages the package
 * manager knows. Only one check runs at a time; a refresh asked for in the meantime sets
 * reloadPending, and one more check runs after the current one finishes. When any flag changes,
 * the list is resorted and every registered listener gets the whole list.
 */
package app.backup.apps

import android.content.pm.PackageManager
import app.content.model.AppInfo
import app.util3.TaskRegistry.TaskKey
import e.a.a.b.a.support.ExecutableTask
import com.skt.prod.cloud.application.CloudApplication
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The given list is sorted in place and later updated in place, so the caller's list sees the same
 * changes.
 */
class AppInfoManager(mLifecycler: TaskKey, @JvmField val mAppInfoDataList: ArrayList<AppInfo>) {
    @JvmField val listeners = CopyOnWriteArrayList<Listener>()
    /**
     * Keyed by package name; if two records share a name, the later one in sorted order wins. Kept
     * in step with the list on every enabled change.
     */
    val appInfoMap: MutableMap<String?, AppInfo> = mutableMapOf()

    init {
        sortAppInfos(mAppInfoDataList)
        mAppInfoDataList.forEach { appInfoMap[it.packageName] = it }
    }

    fun sortAppInfos(appInfos: List<AppInfo>?) {
        if (appInfos != null) {
            Collections.sort(appInfos, AppInfoComparator)
        }
    }

    /**
     * Non-null while a check runs; cleared in onTaskDone.
     */
    var installedCheckTask: ExecutableTask<Unit, Unit, HashMap<String, Boolean>>? = null
    var reloadPending = false

    abstract class InstalledCheckTask(appInfoList: ArrayList<AppInfo>) :
        ExecutableTask<Unit, Unit, HashMap<String, Boolean>>() {

        val checkedApps: ArrayList<AppInfo>

        init {
            // Copies the list, so the background loop is not affected by later replacements in the
            // manager's list.
            this.checkedApps = ArrayList(appInfoList)
        }

        /**
         * Maps each installed package name to true; missing packages get no entry. A cancel, or
         * any other exception (including a null package name hitting !!), yields null, which
         * onPostExecute ignores.
         */
        override fun doInBackground(vararg unused: Unit): HashMap<String, Boolean>? {
            val installedPackage = HashMap<String, Boolean>()
            try {
                for (appInfo in checkedApps) {
                    try {
                        val packageInfo = CloudApplication.getInstance().packageManager.getApplicationInfo(appInfo.packageName!!,
                            PackageManager.GET_META_DATA)
                        installedPackage[packageInfo.packageName] = true
                    } catch (e: PackageManager.NameNotFoundException) {
                    }

                    // Checked after each package, so a cancel stops the loop early.
                    if (isCancelled) {
                        return null
                    }
                }
                return installedPackage
            } catch (e: Exception) {
                return null
            }

        }
    }

    fun refreshInstalledState() {
        if (mAppInfoDataList.isEmpty()) {
            return
        }

        // Example: calling this twice in a row starts one task and leaves reloadPending true, so
        // one more check runs after the first finishes.
        if (installedCheckTask != null) {
            reloadPending = true
            return
        }

        val task = object : InstalledCheckTask(mAppInfoDataList) {
            // Clears the running task before re-running; otherwise the nested
            // refreshInstalledState call would see a task and only set reloadPending again.
            fun onTaskDone() {
                installedCheckTask = null
                if (reloadPending) {
                    refreshInstalledState()
                    reloadPending = false
                }
            }

            override fun onCancelled() {
                super.onCancelled()
                onTaskDone()
            }

            override fun onPostExecute(result: HashMap<String, Boolean>?) {
                super.onPostExecute(result)
                if (result != null) {
                    var changed = false
                    val len = mAppInfoDataList.size
                    for (i in 0 until len) {
                        var appInfo = mAppInfoDataList[i]
                        // A record is enabled exactly when its package appears in the result. For
                        // example, a disabled app whose package is now found is switched to
                        // enabled.
                        if (result.containsKey(appInfo.packageName) != appInfo.enabled) {
                            // The value from withEnabled replaces the record in both the list and
                            // the map.
                            appInfo = appInfo.withEnabled(result.containsKey(appInfo.packageName))
                            mAppInfoDataList[i] = appInfo
                            appInfoMap[appInfo.packageName] = appInfo
                            changed = true
                        }
                    }

                    // Sorting and notifying happen only when at least one flag changed.
                    if (changed) {
                        sortAppInfos(mAppInfoDataList)
                        notifyListeners()
                    }
                }
                onTaskDone()
            }
        }
        task.executeParallel(Unit)
        installedCheckTask = task
    }

    /**
     * Listeners get the live list itself; CopyOnWriteArrayList lets listeners be added or removed
     * during this loop.
     */
    fun notifyListeners() {
        for (listener in listeners) {
            listener.onAppInfoChanged(mAppInfoDataList)
        }
    }

    interface Listener {
        fun onAppInfoChanged(appInfos: ArrayList<AppInfo>)
    }
}
