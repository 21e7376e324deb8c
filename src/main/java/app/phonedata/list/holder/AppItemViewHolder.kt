/*
 * Shows one app in a restore app list with its icon, its name and either an installed label or an
 * install button. bind fills these views from an AppInfo and gives the button an
 * InstallClickListener; on a tap, that listener logs a stat event and passes its item to its
 * owner's openPlayStore.
 */
package app.phonedata.list.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.backup.module.PhoneDataManager
import app.content.model.AppInfo
import app.phonedata.restore.AppItemActionListener
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

class AppItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(R.id.iv_phonedata_playstore_list_item_icon)
    val name: TextView = itemView.findViewById(R.id.tv_phonedata_playstore_list_item_name)
    val installButton: View = itemView.findViewById(R.id.iv_phonedata_playstore_list_item_install)
    val installedLabel: View = itemView.findViewById(R.id.tv_phonedata_playstore_list_item_installed)

    fun bind(appInfoData: AppInfo, listener: InstallListener?) {
        // The icon comes from PhoneDataManager. A null bitmap falls back to the generic app-list
        // drawable, so a recycled row never keeps another app's icon.
        val bitmap = (PhoneDataManager.getInstance() as PhoneDataManager).getAppIcon(appInfoData)
        if (bitmap != null) {
            icon.setImageBitmap(bitmap)
        } else {
            icon.setImageResource(R.drawable.icon_phonedata_applist)
        }
        name.text = appInfoData.appName

        // Exactly one of the two views is visible: enabled apps show the installed label, and all
        // others show the install button.
        if (appInfoData.enabled) {
            installedLabel.setVisibility(View.VISIBLE)
            installButton.setVisibility(View.GONE)
        } else {
            installedLabel.setVisibility(View.GONE)
            installButton.setVisibility(View.VISIBLE)
        }

        // A new click listener is set on each bind, replacing the one from the row this holder
        // showed before.
        installButton.setOnClickListener(InstallClickListener(listener))
    }

    interface InstallListener {
        fun onInstalled(downloaded: Boolean)
    }

    class InstallClickListener(private val listener: InstallListener?) : View.OnClickListener {
        override fun onClick(view: View?) {
            // A null listener makes the tap do nothing.
            if (listener != null) {
                // The listener must be an AppItemActionListener, because any other InstallListener
                // makes this cast throw ClassCastException.
                val actionListener = listener as AppItemActionListener
                val statManager = CloudApplication.getInstance().getNetworkService()
                actionListener.owner.getStatName()
                (statManager as StatManager).logEvent(
                    "phonedata.restore.applistply",
                    "install",
                    "tap"
                )
                actionListener.owner.openPlayStore(actionListener.item)
            }
        }
    }
}
