/*
 * Runs the search screen, where the text in the search bar decides which of three fragments fills
 * contentFrame: an initial view, autocomplete, or results, all reading one shared keywordModel.
 * Typing goes through SearchTextWatcher, which trims the text into keywordModel, switches to INIT
 * or AUTO_COMPLETE through switchState, and has each registered listener's presenter search for
 * it. Suggestions, ready-made models and back presses set the bar through setSearchText, which
 * detaches the watcher so these changes are not handled as typing. File actions reported by
 * fragments open the folder screen, and snackbar messages are tracked so that only the newest one
 * is kept.
 */
package com.skt.prod.cloud.activities.search

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.cloud.launch.CloudLaunchManager
import app.util.CloudUtils.injectActivity
import app.content.model.ImageSuggestKeyword
import app.media.type.ContentTier
import app.media.type.ItemKind
import app.media.type.SearchType
import app.cloud.selection.FileActionListener
import app.base.activity.BaseActivity
import app.base.activity.SelectionCallback
import app.ui.base.list.BaseFragment
import app.search.SearchAutoCompleteFragment
import app.search.SearchBarFocusListener
import app.search.SearchEditorActionListener
import app.search.SearchInitFragment
import app.search.SearchRepository
import app.search.SearchResultFragment
import app.search.presenter.SearchPresenter
import ui.snackbar.SnackBar
import app.toast.CloudToast
import app.util2.CommonUtils
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.main.FolderContentActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.UnzipFileData
import com.skt.prod.lib.stat.StatManager
import app.common.CollectionUtil
import java.io.Serializable
import javax.inject.Inject
import javax.inject.Provider

/**
 * Implements SelectionCallback and FileActionListener so that hosted fragments can report item
 * actions, moves and file openings back to this activity.
 */
class SearchActivity : BaseActivity(), SelectionCallback, FileActionListener {
    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SearchActivity::class.java))
        }
    }

    /**
     * switchState calls get() on these providers each time it moves to a different state.
     */
    @Inject
    lateinit var searchInitFragmentProvider: Provider<SearchInitFragment>

    @Inject
    lateinit var searchAutoCompleteFragmentProvider: Provider<SearchAutoCompleteFragment>

    @Inject
    lateinit var searchResultFragmentProvider: Provider<SearchResultFragment>

    @Inject
    lateinit var searchRepository: SearchRepository

    /**
     * mainLayout is the parent view that onItemAction attaches snackbars to.
     */
    private lateinit var mainLayout: FrameLayout

    lateinit var searchEditText: EditText

    lateinit var clearBtn: View

    lateinit var searchEditContainer: View

    /**
     * textWatcher is kept in a field so that setSearchText and the length check can detach and
     * reattach the same instance.
     */
    lateinit var textWatcher: SearchTextWatcher

    /**
     * afterTextChanged casts every entry to SearchAutoCompleteFragment and its presenter to
     * SearchPresenter, so a registered listener of any other type throws ClassCastException there.
     */
    lateinit var keywordChangeListeners: ArrayList<KeywordChangeListener>

    /**
     * snackBar holds the snackbar shown most recently and is null once it has been dismissed.
     */
    private var snackBar: SnackBar? = null

    var searchBarTapLogged = false

    /**
     * Dismisses the current snackbar through animateOut, clears the field and returns animateOut's
     * result, or false when no snackbar is held.
     */
    override fun isSelectionEnabled(): Boolean {
        return snackBar?.let {
            val res = it.animateOut(null)
            snackBar = null
            res
        } ?: false
    }

    /**
     * state starts as NOT_INIT, so the first switch to INIT, AUTO_COMPLETE or SEARCH_RESULT always
     * replaces the content.
     */
    private var state: State = State.NOT_INIT

    fun switchState(newState: State) {
        // Typing "ab" and then "abc" stays in AUTO_COMPLETE, so the fragment is not recreated and
        // the new text reaches it through the watcher's listener loop.
        if (state == newState) {
            if (newState == State.SEARCH_RESULT) {
                // Already showing results: refresh the current result fragment
                val fragment =
                    supportFragmentManager.findFragmentById(R.id.contentFrame)
                if (fragment is SearchResultFragment) {
                    fragment.bindSearchResult()
                }
            }
            return
        }
        // For NOT_INIT, no fragment is replaced, but the state is still recorded.
        when (newState) {
            State.INIT -> {
                val fragment: BaseFragment = searchInitFragmentProvider.get()
                CollectionUtil.replaceFragment(this, fragment, R.id.contentFrame)
            }
            State.AUTO_COMPLETE -> {
                val fragment: BaseFragment = searchAutoCompleteFragmentProvider.get()
                CollectionUtil.replaceFragment(this, fragment, R.id.contentFrame)
            }
            State.SEARCH_RESULT -> {
                val fragment: BaseFragment = searchResultFragmentProvider.get()
                CollectionUtil.replaceFragment(this, fragment, R.id.contentFrame)
            }
            else -> {
            }
        }
        state = newState
    }

    /**
     * Returns the current display keyword so that a newly registered listener can start from the
     * text already in the bar.
     */
    fun addKeywordChangeListener(listener: KeywordChangeListener): String {
        keywordChangeListeners.add(listener)
        return keywordModel.displayKeyword
    }

    fun removeKeywordChangeListener(listener: KeywordChangeListener) {
        keywordChangeListeners.remove(listener)
    }

    /**
     * item.name!! throws NullPointerException when the suggestion has no name. The model is filled
     * before setSearchText, and because setSearchText bypasses the watcher, the suggestion's value
     * and types are not overwritten with the typed-input values.
     */
    fun applySuggestion(item: ImageSuggestKeyword) {
        keywordModel.apply {
            displayKeyword = item.name!!
            queryKeyword = item.value
            sourceType = SearchType.SUG_KWD
            source = ContentTier.RCD
            displayMode = ItemKind.UNFD
        }
        setSearchText(item.name!!)
        switchState(State.SEARCH_RESULT)
    }

    fun applyKeywordModel(model: SearchKeywordModel) {
        this.keywordModel = model
        setSearchText(model.displayKeyword)
        switchState(State.SEARCH_RESULT)
    }

    /**
     * With the watcher detached, setText neither rewrites keywordModel nor switches to
     * AUTO_COMPLETE, so this method sets the clear button's visibility itself.
     */
    fun setSearchText(searchText: String) {
        searchEditText.removeTextChangedListener(textWatcher)
        searchEditText.setText(searchText)
        searchEditText.addTextChangedListener(textWatcher)
        searchEditText.clearFocus()
        clearBtn.visibility = if (searchText.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * displayKeyword is the text shown in the bar and queryKeyword is the value tested by
     * isQueryEmpty. The copy constructor copies each field, but the fields stay mutable, so any
     * holder of the same instance sees later changes.
     */
    class SearchKeywordModel(
        var displayKeyword: String,
        var queryKeyword: String,
        var sourceType: SearchType?,
        var source: ContentTier?,
        var displayMode: ItemKind?,
    ) : Serializable {
        /**
         * Tests queryKeyword only, so a model with the name "x" and an empty value still counts as
         * empty.
         */
        val isQueryEmpty: Boolean
            get() = queryKeyword.isEmpty()

        constructor(other: SearchKeywordModel) :
                this(
                    other.displayKeyword,
                    other.queryKeyword,
                    other.sourceType,
                    other.source,
                    other.displayMode,
                )

        companion object {
            // Both strings are empty and all three types are null, so isQueryEmpty is true.
            fun createEmpty(): SearchKeywordModel {
                return SearchKeywordModel(
                    "",
                    "",
                    null,
                    null,
                    null,
                )
            }
        }
    }

    /**
     * keywordModel is changed in place by the watcher and applySuggestion, but replaced as a whole
     * by applyKeywordModel and onBackPressed.
     */
    var keywordModel = SearchKeywordModel.createEmpty()

    /**
     * Gives the statName of the fragment in contentFrame, or null when that fragment is missing or
     * is not a BaseFragment.
     */
    override fun getScreenName(): String? =
        (supportFragmentManager.findFragmentById(R.id.contentFrame) as? BaseFragment)?.statName

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        // From results or autocomplete, back returns to the initial view instead of closing the
        // activity.
        if (fragment is SearchResultFragment || fragment is SearchAutoCompleteFragment) {
            // Clearing goes around the watcher, so keywordModel is emptied here first.
            keywordModel = SearchKeywordModel.createEmpty()
            setSearchText("")
            switchState(State.INIT)
        } else {
            super.onBackPressed()
        }
    }

    // kind 0: back button, 1: search bar tap, 2: clear button
    class ClickListener(private val kind: Int, private val activity: Any) : View.OnClickListener {
        /**
         * The activity is cast on each click. Kind 2 clears the text through setText, so the
         * watcher empties the model, switches to INIT and hides the clear button. Any kind outside
         * 0 to 2 throws NullPointerException.
         */
        override fun onClick(v: View) {
                when(kind) {
                    0-> (activity as SearchActivity).onBackPressed()
					// Logs a search bar tap event against the current screen name.
					1-> (CloudApplication.getInstance()
						.getNetworkService() as StatManager).logEvent((activity as SearchActivity).screenName, "searchbar", "tap")
					2-> (activity as SearchActivity).searchEditText.setText("")
                    else -> throw NullPointerException()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that the providers and repository are set before
        // any fragment is created.
        injectActivity(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // The saved display keyword fills both displayKeyword and queryKeyword, and the three type
        // fields stay null. For example, a saved "cat" leads to the SEARCH_RESULT branch below.
        savedInstanceState?.let {
            keywordModel.apply {
                val keyword = it.getSerializable("extra_search_keyword") as? String ?: ""
                displayKeyword = keyword
                queryKeyword = keyword
            }
        }
        findViewById<View>(R.id.backBtn).setOnClickListener(ClickListener(0, this))
        mainLayout = findViewById(R.id.main_layout)
        searchEditText = findViewById(R.id.searchEditText)
        searchEditText.setOnClickListener(ClickListener(1, this))
        clearBtn = findViewById(R.id.clearBtn)
        searchEditContainer = findViewById(R.id.searchEditContainer)
        clearBtn.setOnClickListener(ClickListener(2, this))

        textWatcher = SearchTextWatcher()
        searchEditText.addTextChangedListener(textWatcher)
        searchEditText.setOnEditorActionListener(SearchEditorActionListener(this))
        searchEditText.clearFocus()
        searchEditText.onFocusChangeListener = SearchBarFocusListener(this)
        // The list is created before the setText below, which runs the watcher that iterates it.
        this.keywordChangeListeners = ArrayList<KeywordChangeListener>()
        // Each time a fragment resumes, a screen view is started under the current contentFrame
        // fragment's statName. The false argument keeps child fragments from being reported.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(
                fm: FragmentManager,
                f: Fragment
            ) {
                screenName?.also {
                    (CloudApplication.getInstance()
                        .getNetworkService() as StatManager).startScreenView(it)
                }
            }
        }, false)
        searchRepository.keywordSuggestions = null
        if (keywordModel.isQueryEmpty) {
            switchState(State.INIT)
        } else {
            // This setText runs the watcher, which rewrites the model as typed input and switches
            // to AUTO_COMPLETE. The next line then replaces that fragment with results.
            searchEditText.setText(keywordModel.displayKeyword)
            switchState(State.SEARCH_RESULT)
        }
    }

    override fun onDestroy() {
        keywordChangeListeners.clear()
        super.onDestroy()
    }

    /**
     * Only displayKeyword is saved, so queryKeyword and the type fields are rebuilt from it on
     * restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(
            "extra_search_keyword",
            keywordModel.displayKeyword
        )
        super.onSaveInstanceState(outState)
    }

    inner class SearchTextWatcher : TextWatcher {
        /**
         * The limit is checked on the untrimmed text.
         */
        private val maxLength = 30
        private var lastText = ""
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // This snapshot is the text that afterTextChanged restores when an edit goes over the
            // limit.
            lastText = s?.toString() ?: ""
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            //empty function
        }

        /**
         * With 30 characters in the bar, a paste that makes 35 restores the 30-character text,
         * puts the cursor at its end and shows a toast. The watcher is detached during the restore
         * so this method is not re-entered.
         */
        override fun afterTextChanged(s: Editable?) {
            var searchString = s?.toString().orEmpty()
            if (searchString.length > maxLength) {
                searchEditText.removeTextChangedListener(textWatcher)
                searchEditText.setText(lastText)
                searchEditText.setSelection(lastText.length)
                searchEditText.addTextChangedListener(textWatcher)
                CloudToast.showResource(
                    R.string.search_input_out_of_length,
                    Toast.LENGTH_SHORT
                )
            } else {
                keywordModel.apply {
                    // The text is trimmed, so "   " produces an empty query, the INIT state and a
                    // hidden clear button.
                    searchString = searchEditText.text.toString().trim()
                    displayKeyword = searchString
                    queryKeyword = searchString
                    source = ContentTier.IPT
                    sourceType = SearchType.HTY
                    displayMode = ItemKind.UNFD
                }
                if (keywordModel.isQueryEmpty) {
                    switchState(State.INIT)
                    clearBtn.visibility = View.GONE
                } else {
                    switchState(State.AUTO_COMPLETE)
                    clearBtn.visibility = View.VISIBLE
                }
                // Each listener's presenter searches with the trimmed display keyword.
                for (listener in keywordChangeListeners) {
                    ((listener as SearchAutoCompleteFragment).presenter as SearchPresenter).search(keywordModel.displayKeyword)
                }
            }
        }
    }

    enum class State {
        NOT_INIT, INIT, AUTO_COMPLETE, SEARCH_RESULT
    }

    /**
     * A marker with no members; only registration in keywordChangeListeners gives it a role.
     */
    interface KeywordChangeListener

    override fun onFileAction( data: FileData) {
        openItem(data)
    }

    fun hideKeyboard() {
        searchEditText.clearFocus()
        CommonUtils.hideKeyboard(searchEditText)
    }

    /**
     * On a touch down outside the search bar container while an EditText has focus, the keyboard
     * is hidden. The event is still dispatched normally either way.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val textRect = Rect()
                searchEditContainer.getGlobalVisibleRect(textRect)
                if (!textRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    hideKeyboard()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun openItem(data: FileData) {
        val folderId = data.folderId
        var title = data.fileName
        // An item in the root folder is titled with the common folder string instead of its file
        // name.
        if (folderId == (CloudPreferenceManager.getInstance() as CloudPreferenceManager).getRootFolderId()) {
            title = getString(R.string.common_folder)
        }
        val unzipData = if (data is UnzipFileData) data.unzipData else null
        // The folder screen is started only when CloudLaunchManager reports the app in the
        // foreground; otherwise nothing happens.
        if (CloudLaunchManager.getInstance().isForeground) {
            FolderContentActivity.startFolder(
                this,
                folderId,
                title,
                -1L,
                unzipData
            )
        }
    }


    /**
     * Shows a snackbar with no title.
     */
    fun showMessageDialog(
        message: String,
        button: String,
        listener: SnackBar.OnActionListener
    ) {
        onItemAction(null, message, button, listener)
    }

    /**
     * Builds the snackbar with CloudToast.remainingTime() as its timing argument.
     */
    override fun onItemAction(
        title: String?,
        message: String,
        button: String?,
        actionListener: SnackBar.OnActionListener?
    ) {
        // Dismisses the previous snackbar so that only the newest one is held in snackBar.
        isSelectionEnabled()
        snackBar = SnackBar.make(this, mainLayout, title, message, button,
            CloudToast.remainingTime(), actionListener, null)
    }

    /**
     * Resolves both resource ids to strings before showing the snackbar.
     */
    override fun onItemMoved(
        messageResId: Int,
        button: Int,
        listener: SnackBar.OnActionListener
    ) {
        showMessageDialog(getString(messageResId), getString(button), listener)
    }

    /**
     * An unzipped item opens like any other file, and its unzip data is passed on by openItem.
     */
    override fun onUnzipped(unzip: UnzipFileData) {
        openItem(unzip)
    }

}
