/*
 * Hosts a two-tab photo picker, with one page for all media and one for server-backed media, both
 * PickerPageFragment instances built in onViewCreated. Once the pages exist, the fragment hands
 * itself to listener, which can then supply each page's data source through the two setters.
 * Tapping a thumbnail returns a local file at once, or downloads a remote one behind a cancellable
 * progress dialog.
 */
package album.folder.picker

import android.graphics.RectF
import android.os.Bundle
import android.view.View
import app.calendar.grid.MonthGridPreset
import app.media.cache.SimpleLoadRequest
import app.media.cache.TorvoTroMode
import app.picker.PickerItem
import app.picker.PickerMarker
import app.picker.PickerView
import app.picker.image.GallerySelectionFragment
import app.torvotro.listener.ThumbnailClickListener
import app.ui.base.list.BaseFragment
import app.ui.base.list.TabFragment
import app.ui.network.CacheClearAction
import app.ui.network.DownloadResultListener
import app.ui.network.ExternalPickerPresenter
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView
import com.skt.prod.cloud.model.MediaData

/**
 * 사진 선택 탭 프래그먼트
 *
 */
class PickerTabsFragment : TabFragment(), PickerItem, PickerMarker {
    companion object Factory {
        fun create(): PickerTabsFragment {
            return PickerTabsFragment()
        }
    }

    /**
     * Both pages are created in onViewCreated, so setting data sources or building pages before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var allPickerFragment: PickerPageFragment
    lateinit var hasServerPickerFragment: PickerPageFragment

    /**
     * Set from outside before the view is built. It receives onValue in onViewCreated and
     * onFinished in onDestroyView, and the pages cast it to ExternalPickerPresenter.
     */
    var listener: PickerView? = null

    override fun onDestroyView() {
        listener?.onFinished()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        allPickerFragment = PickerPageFragment()
        hasServerPickerFragment = PickerPageFragment()
        // Runs only after both pages are assigned, so the listener may call the data source
        // setters from inside onValue.
        listener?.onValue(this)
    }

    /**
     * 전체 데이터용 DataSource 설정
     *
     */
    fun setAllDataSource(mediaDataSource: SimpleLoadRequest) {
        // If the page's browser view is not built yet, the source is kept in pendingDataSource
        // instead of being lost.
        val browserView = allPickerFragment.browserView
        if (browserView != null) {
            browserView.setDataSource(mediaDataSource)
        } else {
            allPickerFragment.pendingDataSource = mediaDataSource
        }
    }

    /**
     * 서버에 백업된 데이터용 DataSource 설정
     *
     */
    fun setServerDataSource(mediaDataSource: SimpleLoadRequest) {
        val browserView = hasServerPickerFragment.browserView
        if (browserView != null) {
            browserView.setDataSource(mediaDataSource)
        } else {
            hasServerPickerFragment.pendingDataSource = mediaDataSource
        }
    }

    class PickerPageFragment : GallerySelectionFragment() {
        override fun createBrowserView(): TorvoTroView {
            // The stat name matches getStatName. Long-click is disabled, and each item click is
            // forwarded to onMediaClicked.
            return TorvoTroView(context, MonthGridPreset(3), 3, true, true, "picker.gallery", mediaDao).apply {
                setBrowserMode(TorvoTroMode.BROWSER)
                setEnableLongClick(false)
                setOnMediaClickedListener(object : ThumbnailClickListener {
                    override fun onItemClick(dstRect: RectF, media: MediaData, index: Int) {
                        onMediaClicked(media)
                    }
                })
                setPickerMode(true)
            }
        }

        fun onMediaClicked(mediaData: MediaData?) {
            mediaData ?: return
            (parentFragment as? PickerMarker)?.let {
                // Reached only when the parent is a PickerMarker. If there is no listener, the tap
                // is dropped here.
                val listener = ((parentFragment as PickerTabsFragment).listener as ExternalPickerPresenter?) ?: return
                // Local media needs no download, so its file is returned through the presenter
                // straight away.
                if (mediaData.isLocal) {
                    listener.returnDownloadedFiles(arrayListOf(mediaData.localFile))
                    return
                }
                // Remote media is downloaded as a one-item list. The progress dialog appears only
                // while the presenter's view reference still resolves, and both its cancel button
                // and a dialog cancel run the same CacheClearAction.
                val fileDataList = arrayListOf(mediaData.fileData)
                // 다운로드 진행 다이얼로그
                listener.viewRef?.get()?.let { view ->
                    val cancelAction = CacheClearAction(listener)
                    (view as PickerTabsFragment).showProgressDialog(
                        R.string.common_download_progress,
                        R.string.common_cancel,
                        CancelClickListener(cancelAction),
                        true,
                        DialogCancelListener(cancelAction)
                    )
                }
                // The download starts even when no dialog could be shown, and results go to a
                // DownloadResultListener given an empty list.
                listener.fileDownloader.downloadAll(fileDataList, DownloadResultListener(listener, ArrayList()), true)
            }
        }

        override fun getStatName(): String {
            return "picker.gallery"
        }
    }

    /**
     * Positions match getPageCount of 2: 0 is all media, 1 is server-backed media, and any other
     * position gets no page.
     */
    override fun createPage(position: Int): BaseFragment? {
        return when (position) {
            0 -> allPickerFragment
            1 -> hasServerPickerFragment
            else -> null
        }
    }

    override fun getPageCount(): Int = 2

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> getString(R.string.common_all)
            1 -> getString(R.string.common_app_name_eng)
            else -> null
        }
    }
}
