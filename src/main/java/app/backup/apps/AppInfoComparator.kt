/*
 * Orders apps with disabled ones first, then by name, treating a null name as an empty string.
 */
package app.backup.apps

import app.content.model.AppInfo

object AppInfoComparator : Comparator<AppInfo> {
    override fun compare(o1: AppInfo, o2: AppInfo): Int {
        return when {
            !o1.enabled && o2.enabled -> -1
            o1.enabled && !o2.enabled -> 1
            else -> (o1.appName ?: "").compareTo(o2.appName ?: "")
        }
    }
}
