package app.story.feed2

import android.os.Bundle
import android.widget.Toast
import app.cloud.search.model.SearchResponse
import app.cloud.story.CloudStoryManager
import app.di.activities.AppComponent
import app.network.NetworkStatusManager
import app.search.SearchCallbacks
import app.toast.CloudToast
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.search.SearchActivity
import com.skt.prod.cloud.application.CloudApplication

/**
 * The stories that match a search keyword, as the story search screen shows them. The keyword
 * model comes in the arguments; the stories are read once from the search server (up to the
 * server's page of results) and the title shows the keyword with the total count.
 */
class SearchResultStoryFragment : StoryBaseFragment(), FeedListView {

    companion object FACTORY {
        fun newInstance(keywordModel: SearchActivity.SearchKeywordModel) =
                SearchResultStoryFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("args_search_keyword_model", keywordModel)
                    }
                }
    }

    lateinit var presenter: StoryFeedPresenter<FeedView>

    var keywordModel: SearchActivity.SearchKeywordModel? = null

    override fun createPresenter(): FeedPresenter<FeedView> {
        presenter = StoryFeedPresenter(storyManager as CloudStoryManager, cloudSettings)
        return presenter
    }

    override fun onLoadComplete() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val model = arguments?.getSerializable("args_search_keyword_model") as SearchActivity.SearchKeywordModel?
        // Without a keyword there is nothing to search, so the page closes.
        if (model == null || model.isQueryEmpty) {
            finishPage()
            return
        }
        keywordModel = model
        presenter.attach(this)
        loadStories()
    }

    override fun onRefresh() {
        loadStories()
    }

    fun loadStories() {
        val model = keywordModel ?: return
        if (NetworkStatusManager.getInstance().isDisconnected()) {
            CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }
        showProgress()
        val repository = (CloudApplication.getInstance().getPreferences() as AppComponent).searchRepositoryProvider.get()
        repository.loadStoryResult(model, null, object : SearchCallbacks.StoryResultCallback {
            override fun onStoryResultLoaded(result: SearchResponse.StoriesResponse) {
                if (isDetached || activity == null) return
                hideProgress()
                val stories = result.stories
                if (result.result.code == 0 && stories != null) {
                    setItems(stories.stories)
                    showFooterEnd()
                    onTotalCountChanged(stories.totalCount)
                } else {
                    CloudToast.showErrorCode(result.result.code, result.result.message)
                }
            }
        })
    }

    override fun onTotalCountChanged(count: Long) {
        val keyword = keywordModel?.displayKeyword ?: ""
        actionBarView.setTitleText(getString(R.string.story_search_result_format_and, keyword, count))
    }

    override fun statScreenName() = "search.result.story"
}
