/*
 * Handles a choice in an option bottom sheet for one file. If the host's fileAction enables that
 * action, it opens a follow-up sheet built for the file and action; otherwise it hands the action
 * to the host's onFileAction.
 */
package app.search

import android.view.View
import app.ui.dialog.OptionBottomSheet
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData
import com.skt.prod.lib.stat.StatManager

class MediaOptionClickListener(private val host: SearchResultFragment, val fileData: FileData): OptionBottomSheet.OptionClickListener {
	override fun onItemSelected(view: View, action: Int) {
		if (host.fileAction.isEnabled(action)) {
			when(action) {
				// share option
				1->{
					val statManager = CloudApplication.getInstance().getNetworkService()
					host.getStatName()
					(statManager as StatManager).logEvent("search.result.main", "listoption.share.main", "tap")}
			}
			// Passes itself as the listener, so a choice in the follow-up sheet comes back through
			// onItemSelected.
			host.showFileOptions(fileData, host.fileAction.buildOptions(fileData, action), this)
		} else host.onFileAction(action, fileData)
	}
}
