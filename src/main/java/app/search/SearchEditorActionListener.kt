/*
 * Starts a search when the keyboard's search action is pressed on non-blank text, by clearing
 * focus and switching the activity to the result state.
 */
package app.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.skt.prod.cloud.activities.search.SearchActivity

class SearchEditorActionListener(private val activity : SearchActivity) : TextView.OnEditorActionListener{
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Whitespace-only text or any other action returns false, so the action is not consumed
        // here.
        if(actionId == EditorInfo.IME_ACTION_SEARCH && activity.searchEditText.text.toString().trim().isNotEmpty()){
            activity.searchEditText.clearFocus()
            activity.switchState(SearchActivity.State.SEARCH_RESULT)
            return true
        }

        return false
    }

}
