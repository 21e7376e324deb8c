package app.search

import e.a.a.a.p.p.label.LabelApiImpl
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Background step that fetches the image label keywords suggested on the search screen, then
 * hands them to the listener on the main thread. A failed request or no keywords delivers nothing.
 */
class LabelLoader(
    private val repository: SearchRepository,
    private val listener: SearchCallbacks.StoryListOwner
) : (AnkoAsyncContext<SearchRepository>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<SearchRepository>) {
        val result = LabelApiImpl().searchLabels(null)
        val keywords = result.keywords
        if (result.result.code == 0 && keywords != null) {
            context.uiThread {
                listener.onSuggestionKeywordsLoaded(keywords.toMutableList())
            }
        }
    }
}
