package app.search

import com.skt.prod.cloud.activities.search.SearchActivity.SearchKeywordModel
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.story.BaseProperty

/**
 * Presenter of the search result screen: it holds the view between onItem and onFinished and
 * opens the detail searches and viewers for the tapped results.
 */
interface StoryPresenter {

    fun onItem(view: StoryView)

    fun onFinished()

    fun setKeyword(keywordModel: SearchKeywordModel)

    fun openFileSearch()

    fun openFolderSearch()

    fun openPhotoSearch()

    fun openStorySearch()

    fun onFileClicked(file: FileData)

    fun onFileMoreClicked(file: FileData, scrapsBook: List<FileData>)

    fun openFeed(property: BaseProperty)

    fun openPhotoViewer(files: List<FileData>, shownFile: FileData, sourceType: Int)
}
