package com.skt.prod.cloud.activities.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import api.gallery.FileRepositoryImpl
import app.calendar.grid.FourGridPreset
import app.club.upload.ExceptFromClassDialog
import app.cloud.dao.FileDao
import app.di.activities.AppComponent
import app.media.cache.LoadRequest
import app.media.cache.MediaSource
import app.media.cache.SearchResultCache
import app.media.cache.TorvoTroMode
import app.media.cursor.source.ArrayListMediaCursor
import app.base.activity.ToolbarBaseActivity
import app.search.MediaType
import app.ui.hidden.menu.SelectModePage
import app.ui.search.model.SearchImageListModel
import app.util.CloudUtils
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.MediaData

/**
 * Photos and videos found for one search keyword, as a thumbnail grid whose pages come from the
 * search server (SearchResultCache). In selection mode, option 6 asks whether the selected media
 * should be taken out of the keyword's class.
 */
class SearchImageListActivity : ToolbarBaseActivity(), ExceptFromClassDialog.ExceptListener {

    /** Set by the application component (SearchImageListComponent). */
    lateinit var fileDao: FileDao
    lateinit var searchImageListModel: SearchImageListModel

    lateinit var torvoTroView: TorvoTroView
    lateinit var keywordModel: SearchActivity.SearchKeywordModel
    var mediaType: MediaType? = null
    var extraParams: HashMap<String, String>? = null
    var pageCode: String = "search.result.photo"
    var selectModePage: SearchSelectModePage? = null

    override fun getScreenName(): String = pageCode

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first, so the model is set before anything here reads it.
        CloudUtils.injectActivity(this)
        super.onCreate(savedInstanceState)

        val model = intent.getSerializableExtra(EXTRA_KEYWORD_MODEL) as? SearchActivity.SearchKeywordModel
        if (model == null) {
            finish()
            return
        }
        keywordModel = model
        mediaType = intent.getSerializableExtra(EXTRA_MEDIA_TYPE) as? MediaType
        @Suppress("UNCHECKED_CAST")
        extraParams = intent.getSerializableExtra(EXTRA_PARAMS) as? HashMap<String, String>
        pageCode = intent.getStringExtra(EXTRA_PAGE_CD) ?: pageCode

        val actionBar = getTActionBar()
        actionBar.setTitleText(model.displayKeyword)
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_12))
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, View.OnClickListener { finish() })

        val mediaDao = (CloudApplication.getInstance().appComponent as AppComponent).databaseModule.createMediaFileDao()
        torvoTroView = TorvoTroView(this, FourGridPreset(), 3, true, pageCode, mediaDao)
        torvoTroView.setBrowserMode(TorvoTroMode.BROWSER)
        addContentViewDefault(torvoTroView)
        torvoTroView.setOnMediaClickedListener { _, item, index ->
            val photos = (torvoTroView.dataSource as SearchResultCache).getAllMedia()
            ImageVideoViewerActivity.start(this, null, ArrayListMediaCursor(photos), index, item, true)
        }
        // The selection menu is made with the first selection and shown while selecting.
        torvoTroView.setOnSelectionChangedListener {
            val page = selectModePage ?: SearchSelectModePage(this).also { selectModePage = it }
            page.reset()
            page.updateActions(torvoTroView.getSelectedMediaList())
            attachPopupMenu(page.current)
        }
        torvoTroView.setDataSource(SearchLoadRequest(this))
    }

    override fun onBackPressed() {
        // Back leaves selection mode first.
        if (torvoTroView.getSelectedMediaCount() > 0) {
            torvoTroView.clearSelection()
            torvoTroView.setBrowserMode(TorvoTroMode.BROWSER)
            return
        }
        super.onBackPressed()
    }

    /** An option of the selection menu; only 6 (take out of the class) is handled here. */
    fun onSelectModeAction(action: Int) {
        if (action != 6) {
            return
        }
        val selected: ArrayList<MediaData> = torvoTroView.getSelectedMediaList()
        if (selected.isEmpty()) {
            return
        }
        ExceptFromClassDialog.show(ExceptFromClassDialog.ExceptRequest(
            torvoTroView.mediaDao, this, FileRepositoryImpl(), keywordModel.queryKeyword,
            keywordModel.displayKeyword, selected, this))
    }

    /** The class search for the selected media has finished: the grid is loaded again. */
    override fun onFinished(requestedItems: List<MediaData>, items: List<MediaData>?) {
        if (isFinishingOrDestroyed) {
            return
        }
        torvoTroView.clearSelection()
        torvoTroView.setBrowserMode(TorvoTroMode.BROWSER)
        torvoTroView.setDataSource(SearchLoadRequest(this))
    }

    /** Each load builds a new result cache for the keyword, the media filter and the cursor params. */
    class SearchLoadRequest(private val activity: SearchImageListActivity) : LoadRequest {
        override fun createLoader(): MediaSource = SearchResultCache(activity.keywordModel, activity.mediaType,
            activity.extraParams, activity.searchImageListModel.searchApi)

        override fun isAsync(): Boolean = true

        override fun getDelay(): Int = 0
    }

    /** The selection menu of this screen; its options go to [activity]. */
    class SearchSelectModePage(val activity: SearchImageListActivity) : SelectModePage(activity, activity.pageCode, true) {
        override fun applyActions(actionIds: IntArray) {
            for (id in actionIds) {
                activity.onSelectModeAction(id)
            }
        }

        override fun animateTo(position: Int) {
            activity.onSelectModeAction(position)
        }
    }

    companion object {
        private const val EXTRA_KEYWORD_MODEL = "extra_keyword_model"
        private const val EXTRA_MEDIA_TYPE = "extra_search_media_type"
        private const val EXTRA_PARAMS = "extra_search_params"
        private const val EXTRA_PAGE_CD = "extra_page_cd"

        @JvmStatic
        fun torvoTroOf(activity: SearchImageListActivity): TorvoTroView = activity.torvoTroView

        @JvmStatic
        fun start(context: Context, keywordModel: SearchActivity.SearchKeywordModel, extraParams: HashMap<String, String>?, pageCode: String) {
            launch(context, null, keywordModel, extraParams, pageCode)
        }

        @JvmStatic
        fun startWithKeyword(context: Context, keywordModel: SearchActivity.SearchKeywordModel, extraParams: HashMap<String, String>?, pageCode: String) {
            launch(context, null, keywordModel, extraParams, pageCode)
        }

        @JvmStatic
        fun openLogged(activity: Activity, keywordModel: SearchActivity.SearchKeywordModel, extraParams: HashMap<String, String>?, pageCode: String) {
            launch(activity, null, keywordModel, extraParams, pageCode)
        }

        /** [mediaType] narrows the search to photos or videos; null searches images by keyword. */
        @JvmStatic
        fun launch(context: Context, mediaType: MediaType?, keywordModel: SearchActivity.SearchKeywordModel,
                   extraParams: HashMap<String, String>?, pageCode: String) {
            val intent = Intent(context, SearchImageListActivity::class.java)
            intent.putExtra(EXTRA_KEYWORD_MODEL, keywordModel)
            intent.putExtra(EXTRA_MEDIA_TYPE, mediaType)
            intent.putExtra(EXTRA_PARAMS, extraParams)
            intent.putExtra(EXTRA_PAGE_CD, pageCode)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
