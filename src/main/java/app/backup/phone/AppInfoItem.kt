/*
 * Makes an AppInfo a selectable item, with no members of its own.
 */
package app.backup.phone

import app.base.activity.SelectableItem
import app.content.model.AppInfo

class AppInfoItem(appInfoData: AppInfo) : SelectableItem<AppInfo>(appInfoData)
