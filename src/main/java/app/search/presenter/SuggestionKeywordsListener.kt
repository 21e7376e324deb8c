/*
 * Rebuilds the suggestion chip group on the presenter's SearchInitFragment from loaded keywords. A
 * non-empty list clears the group, shows its container and adds one Chip per keyword, with the
 * keyword object as tag and a RecommendKeywordClickListener on the fragment. An empty list clears
 * the group and hides it, and nothing happens while the presenter has no view.
 */
package app.search.presenter

import android.os.Build
import android.view.View
import app.content.model.ImageSuggestKeyword
import app.search.RecommendKeywordClickListener
import app.search.SearchCallbacks
import app.search.SearchInitFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.skt.prod.cloud.R

class SuggestionKeywordsListener(private val presenter: SearchInitPresenter) : SearchCallbacks.StoryListOwner {

    override fun onSuggestionKeywordsLoaded(suggestionKeywords: MutableList<ImageSuggestKeyword>) {
        if (suggestionKeywords.isNotEmpty()) {

            (presenter.view as SearchInitFragment?)?.run {
                // Clearing first keeps chips from piling up when keywords load more than once.
                suggestionKeywordGroup.removeAllViews()
                suggestionKeywordsContainer.visibility = View.VISIBLE
                for (keyword in suggestionKeywords) {
                    val chip = Chip(suggestionKeywordGroup.context)

                    // Without a context the chip is still added, but it gets no drawable, text or
                    // tag.
                    context?.let {
                        val drawable = ChipDrawable.createFromResource(
                            it,
                            R.xml.chip
                        )
                        chip.setChipDrawable(drawable)

                        chip.text = keyword.name
                        chip.tag = keyword

                        // The stateListAnimator property exists only from API 21, hence the check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            chip.stateListAnimator = null
                        }

                        // Single-character names such as "A" get extra start and end text padding,
                        // while longer names keep their defaults.
                        if (keyword.name.length == 1) {
                            chip.textStartPadding =
                                it.resources.getDimensionPixelSize(R.dimen.dp_8).toFloat()
                            chip.textEndPadding =
                                it.resources.getDimensionPixelSize(R.dimen.dp_8).toFloat()
                        }
                    }

                    chip.setOnClickListener(
                        RecommendKeywordClickListener(
                            this
                        )
                    )
                    suggestionKeywordGroup.addView(chip)
                }
            }
        } else {
            (presenter.view as SearchInitFragment?)?.run {
                suggestionKeywordGroup.removeAllViews()
                suggestionKeywordsContainer.visibility = View.GONE
            }
        }
    }
}
