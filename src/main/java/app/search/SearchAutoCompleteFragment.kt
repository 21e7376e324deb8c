package app.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cloud.search.model.KeywordItem
import app.media.type.ContentTier
import app.media.type.ItemKind
import app.media.type.SearchType
import app.search.presenter.SearchPresenter
import app.ui.base.list.BaseFragment
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.search.SearchActivity

/**
 * Shown while the user types: the server's completions of the current keyword. Tapping one
 * searches for it. The activity reports keyword changes to the presenter while this is resumed.
 */
class SearchAutoCompleteFragment : BaseFragment(), SearchActivity.KeywordChangeListener {
    @JvmField
    var uploadListener: UploadListener? = null

    val presenter: UploadListener?
        get() = uploadListener

    private lateinit var keywordRecyclerView: RecyclerView
    private val adapter = KeywordAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (uploadListener == null) {
            uploadListener = SearchPresenter((activity as SearchActivity).searchRepository)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_search_auto_complete, container, false).apply {
            keywordRecyclerView = findViewById<RecyclerView>(R.id.autoCompleteRecyclerView).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@SearchAutoCompleteFragment.adapter
            }
        }
    }

    override fun onResume() {
        super.onResume()
        uploadListener?.attach(this)
        val keyword = (activity as SearchActivity).addKeywordChangeListener(this)
        uploadListener?.search(keyword)
    }

    override fun onPause() {
        super.onPause()
        (activity as SearchActivity).removeKeywordChangeListener(this)
        uploadListener?.detach()
    }

    override fun getStatName() = "search.autocomplete"

    fun showKeywords(keyword: String, items: List<KeywordItem>) {
        adapter.keywords = items.mapNotNull { it.keyword }
        adapter.notifyDataSetChanged()
    }

    fun onKeywordSelected(keyword: String) {
        val searchActivity = activity as? SearchActivity ?: return
        searchActivity.hideKeyboard()
        searchActivity.applyKeywordModel(
            SearchActivity.SearchKeywordModel(keyword, keyword, SearchType.AUT, ContentTier.IPT, ItemKind.UNFD)
        )
    }

    inner class KeywordHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class KeywordAdapter : RecyclerView.Adapter<KeywordHolder>() {
        var keywords: List<String> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeywordHolder =
            KeywordHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_search_auto_complete_item, parent, false))

        override fun getItemCount(): Int = keywords.size

        override fun onBindViewHolder(holder: KeywordHolder, position: Int) {
            val keyword = keywords[position]
            holder.itemView.findViewById<TextView>(R.id.autoCompleteKeyword).text = keyword
            holder.itemView.setOnClickListener { onKeywordSelected(keyword) }
        }
    }
}
