/*
 * Snackbar action that first runs the fragment's back interceptor. It then opens
 * TransferContentActivity on the tab for transferMode, but only if the fragment's view is not
 * destroyed.
 */
package app.cloud.filelist.callback

import app.base.activity.BaseActivity
import ui.snackbar.SnackBar
import com.skt.prod.cloud.activities.transfer.TransferContentActivity

class TransferDoneCallback(private val owner:FileOperator, private val transferMode:Int) : SnackBar.OnActionListener
{
    override fun onAction(activity: BaseActivity) {
        owner.fragment.handleBackInterceptor()
        if(!owner.fragment.isViewDestroyed)
            TransferContentActivity.launchWithTab(activity,transferMode,true)
    }
}
