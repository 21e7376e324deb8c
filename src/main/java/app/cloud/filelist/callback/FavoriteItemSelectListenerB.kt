/*
 * Snackbar action reached through the remove handler: if the fragment's view still exists, it runs
 * the back interceptor and then opens FavoriteActivity.
 */
package app.cloud.filelist.callback

import app.base.activity.BaseActivity
import com.skt.prod.cloud.activities.favorite.FavoriteActivity
import ui.snackbar.SnackBar

internal class FavoriteItemSelectListenerB(private val removeHandler: FavoriteRemoveHandler) : SnackBar.OnActionListener {


    override fun onAction(activity: BaseActivity) {
        val fragment = removeHandler.fileOperator.fragment
        // Once the view is destroyed the action does nothing.
        if (fragment.isViewDestroyed) {
            return
        }

        fragment.handleBackInterceptor()
        FavoriteActivity.start(activity)
    }
}
