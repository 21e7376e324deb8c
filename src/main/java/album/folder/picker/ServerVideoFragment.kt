/*
 * Shows server-held videos in a selectable date grid inside a picker. newInstance packs resource
 * ids and a page code into the arguments; onCreate reads them back and schedules a server scan.
 * onViewCreated then binds the externally set presenter and gives the browser a server-video data
 * source. Each selection change updates the host activity's complete button and title, and the
 * complete button hands the first selected video to the presenter for download.
 */
package album.folder.picker

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.calendar.grid.DateGridPreset
import app.cloud.serverscan.ServerScanScheduler
import app.di.activities.AppComponent
import app.media.cache.MediaLoadRequest
import app.media.cache.SimpleLoadRequest
import app.media.cache.TorvoTroMode
import app.picker.AnimatePickerHolder
import app.picker.PickerFlag
import app.picker.image.GallerySelectionFragment
import app.startup.BaseCloudApplication
import com.skt.prod.cloud.application.CloudApplication
import app.torvotro.listener.DoneListener
import app.ui.network.MediaDownloadPresenter
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView
import java.lang.ref.WeakReference

class ServerVideoFragment : GallerySelectionFragment(), PickerFlag {
    companion object Factory {
        /**
         * These keys are read back in onCreate. A null code leaves pageCode null, which then
         * serves as both stat name and browser stat name.
         */
        fun newInstance(
            titleId: Int, captionId: Int, labelRes: Int, code: String?
        ): ServerVideoFragment {
            return ServerVideoFragment().apply {
                arguments = Bundle().apply {
                    putInt("KEY_UNSUPPORTED_VIDEO_TITLE", titleId)
                    putInt("KEY_UNSUPPORTED_VIDEO_MESSAGE", captionId)
                    code?.let { putString("KEY_PAGE_CODE", it) }
                    putInt("label_text_res_id", labelRes)
                    putInt("empty_title_text_res_id", R.string.gallery_none_video)
                    putInt("empty_sub_title_text_res_id", R.string.gallery_save_video)
                }
            }
        }
    }

    /**
     * These fields stay at -1 or null until onCreate reads the arguments.
     */
    var unsupportedTitleResId = -1
    var unsupportedMessageResId = -1
    var pageCode: String? = null
    var labelTextResId = -1

    override fun getStatName(): String? {
        return pageCode
    }

    /**
     * Set from outside, and it must be assigned before onViewCreated: that is the only place it
     * gets a view reference and the browser gets its data source.
     */
    var presenter: MediaDownloadPresenter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a presenter set, the fragment registers itself weakly as the presenter's view, so
        // it is not kept alive by it. It then reads that view back and gives its browser a source
        // of server videos that have thumbnails: directly if the browser view is built, otherwise
        // through pendingDataSource.
        presenter?.let { presenter ->
            presenter.viewRef = WeakReference(this)
            val restoreView = presenter.viewRef?.get()
            if (restoreView != null) {
                val dataSource = SimpleLoadRequest(
                    presenter.mediaDao,
                    MediaLoadRequest.LoadType.LOAD_TYPE_HAS_SERVER_VIDEO_EXIST_THUMBNAIL,
                    false,
                    null
                )
                val fragment = restoreView as ServerVideoFragment
                val browserView = fragment.browserView
                if (browserView != null) {
                    browserView.setDataSource(dataSource)
                } else {
                    fragment.pendingDataSource = dataSource
                }
            }
        }
        view.findViewById<TextView>(R.id.tv_label)?.run {
            // A negative id hides the label. -1 is the default when the argument is missing,
            // although newInstance always stores the labelRes it is given.
            if (labelTextResId < 0) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = getString(labelTextResId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // A missing title or message key falls back to the generic unsupported-video string.
            unsupportedTitleResId =
                getInt("KEY_UNSUPPORTED_VIDEO_TITLE", R.string.viewer_video_unsupport)
            unsupportedMessageResId =
                getInt("KEY_UNSUPPORTED_VIDEO_MESSAGE", R.string.viewer_video_unsupport)
            pageCode = getString("KEY_PAGE_CODE")
            labelTextResId = getInt("label_text_res_id", -1)
        }
        val serverScanScheduler =
            ((CloudApplication.getInstance() as CloudApplication).appComponent as AppComponent).serverScanScheduler as ServerScanScheduler
        // The scan is requested first, and the scheduler's pending flag and scan reason are reset
        // after it, each time this fragment is created.
        serverScanScheduler.scheduleScan("PICKER")
        serverScanScheduler.pendingScan = false
        serverScanScheduler.scanReason = null
    }

    override fun createBrowserView(): TorvoTroView {
        // Unlike the tab picker pages, this view uses a date grid and selector mode, so taps
        // change the selection and are reported through SelectionChangedListener.
        return TorvoTroView(context, DateGridPreset(), 3, true, true, 1, pageCode, mediaDao, false)
            .apply {
                setBrowserMode(TorvoTroMode.SELECTOR)
                setEnableLongClick(false)
                setPickerMode(true)
                setOnSelectionChangedListener(SelectionChangedListener(this, this@ServerVideoFragment))
                setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }
    }

    /**
     * The complete button downloads the selected video (the picker takes one); nothing selected
     * does nothing.
     */
    fun onCompleteButtonClicked() {
        val media = browserView.selectionState.selected.firstOrNull() ?: return
        presenter?.download(media)
    }

    /**
     * Keeps the host picker in step with the selection. Nothing happens without a presenter or its
     * navigator, and the navigator must be an AnimatePickerHolder.
     */
    class SelectionChangedListener(private val browserView: TorvoTroView, private val fragment: ServerVideoFragment) : DoneListener {
        override fun onDone() {
            fragment.presenter?.let { presenter ->
                val selectCount = browserView.selectedMediaCount
                val selectionView = presenter.navigator ?: return
                val activity = (selectionView as AnimatePickerHolder).pickerActivity
                // 완료
                activity.completeButton.isEnabled = selectCount > 0
                // 선택개수
                val actionBar = activity.getTActionBar()
                // Example: with 2 selected, the button is enabled and the title is restored, then
                // set from the count format filled with 2. With 0 selected, the button is disabled
                // and the title is reset. Without an action bar, only the button changes.
                if (actionBar != null) {
                    if (selectCount > 0) {
                        actionBar.restoreTitle()
                        actionBar.setTitleText(
                            String.format(activity.getString(R.string.common_select_count_format_and), selectCount)
                        )
                    } else {
                        actionBar.resetTitle()
                    }
                }
            }
        }
    }
}
