package app.search

import android.view.View
import app.util2.CommonUtils
import com.skt.prod.cloud.activities.search.SearchActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

class SearchBarFocusListener(private val activity: SearchActivity): View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if(hasFocus){
            CommonUtils.showKeyboard(activity.searchEditText)
            // searchBarTapLogged stops repeat searchbar logging until focus is lost, which clears it
            // and allows the next tap to log.
            if(!activity.searchBarTapLogged){
                val statManager = CloudApplication.getInstance().getNetworkService() as StatManager
                val statName = activity.screenName
                statManager.logEvent(statName, "searchbar", "tap")
                activity.searchBarTapLogged = true
            }
        } else{
            activity.searchBarTapLogged = false
        }
    }
}
