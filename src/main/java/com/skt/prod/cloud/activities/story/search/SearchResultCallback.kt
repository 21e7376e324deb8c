/*
 * Marks a fragment as visible to the user once it reports ready. Kind 0 casts the fragment to
 * StoryFilterFragment and kind 1 to SearchResultStoryFragment; any other kind throws
 * NullPointerException.
 */
package com.skt.prod.cloud.activities.story.search

import app.ui.base.list.BaseFragment
import app.story.feed2.SearchResultStoryFragment
import app.story.feed2.StoryFilterFragment

class SearchResultCallback(
        private val kind: Int,
        private val fragment: Any
) : BaseFragment.ReadyListener {
    override fun onReady() {
        when (kind) {
            0 -> (fragment as StoryFilterFragment).userVisibleHint = true
            1 -> (fragment as SearchResultStoryFragment).userVisibleHint = true
            else -> throw NullPointerException()
        }
    }
}
