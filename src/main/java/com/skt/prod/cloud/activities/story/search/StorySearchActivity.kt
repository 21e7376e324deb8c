/*
 * Shows story results either filtered by category and time range or matched by a search keyword,
 * chosen by a StorySearchType extra. The companion launchers build the intent with the extra keys
 * that onCreate reads back. onCreate validates the extras and replaces the content layout with the
 * matching fragment. It attaches a SearchResultCallback, which sets that fragment's visible hint
 * when the fragment is ready. getScreenName reads searchType, so it must not be called before
 * onCreate assigns it.
 */
package com.skt.prod.cloud.activities.story.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.base.activity.ToolbarBaseActivity
import app.story.feed2.SearchResultStoryFragment
import app.story.feed2.StoryFilterFragment
import com.skt.prod.cloud.activities.search.SearchActivity

class StorySearchActivity : ToolbarBaseActivity() {
    enum class StorySearchType {
        FILTER,
        SEARCH
    }

    private lateinit var searchType: StorySearchType

    override fun getScreenName(): String =
            when (searchType) {
                StorySearchType.FILTER -> "story.filter.result"
                StorySearchType.SEARCH -> "search.result.story"
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent == null) {
            finish()
        }

        intent.let {
            // Callers must supply this extra; if it is missing, the cast to the non-null type
            // throws.
            searchType = it.getSerializableExtra("extra_story_search_type") as StorySearchType
            when (searchType) {
                StorySearchType.FILTER -> {
                    val category = it.getIntExtra("extra_story_category", -1)
                    val startDateTime = it.getLongExtra("extra_start_time", -1)
                    val endDateTime = it.getLongExtra("extra_end_time", -1)
                    // The -1 defaults mark a missing extra, and any negative value finishes the
                    // activity. For example, launchFilter with startTime -5 ends here with no
                    // fragment shown.
                    if (category < 0 || startDateTime < 0 || endDateTime < 0) {
                        finish()
                        return
                    }
                    val reference = StoryFilterFragment.newInstance(category, startDateTime, endDateTime).apply {
                        // Kind 0 paired with this same fragment makes onReady set the filter
                        // fragment's userVisibleHint.
                        readyListener = SearchResultCallback(0, this)
                    }
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.replace(contentLayoutId, reference)
                    // commitAllowingStateLoss lets the replacement go through even after state has
                    // been saved, at the cost of the change being lost if that state is restored.
                    transaction.commitAllowingStateLoss()
                }
                StorySearchType.SEARCH -> {
                    val searchKeywordModel = it.getSerializableExtra("extra_search_keyword_model") as SearchActivity.SearchKeywordModel
                    // An empty query finishes the activity before any fragment is added.
                    if (searchKeywordModel.isQueryEmpty) {
                        finish()
                        return
                    }

                    val reference = SearchResultStoryFragment.FACTORY.newInstance(searchKeywordModel).apply {
                        // Kind 1 matches the SearchResultStoryFragment cast in
                        // SearchResultCallback.
                        readyListener = SearchResultCallback(1, this)
                    }
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.replace(contentLayoutId, reference)
                    transaction.commitAllowingStateLoss()
                }
            }
        }
    }

    companion object StorySearchLauncher {
        /**
         * The extra keys written here must match the ones onCreate reads, or the filter branch
         * finishes on the -1 defaults.
         */
        fun launchFilter(activity: Activity, category: Int, startTime: Long, endTime: Long) {
            Intent(activity, StorySearchActivity::class.java).apply {
                putExtra("extra_story_search_type", StorySearchType.FILTER)
                putExtra("extra_story_category", category)
                putExtra("extra_start_time", startTime)
                putExtra("extra_end_time", endTime)
            }.let {
                activity.startActivity(it)
            }
        }

        /**
         * The keyword model must be Serializable-compatible with putExtra, since onCreate reads it
         * back with getSerializableExtra.
         */
        fun launchSearch(activity: Activity, searchKeywordModel: SearchActivity.SearchKeywordModel) {
            Intent(activity, StorySearchActivity::class.java).apply {
                putExtra("extra_story_search_type", StorySearchType.SEARCH)
                putExtra("extra_search_keyword_model", searchKeywordModel)
            }.let {
                activity.startActivity(it)
            }
        }
    }
}
