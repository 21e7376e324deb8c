/*
 * Builds the search start screen: a list of recent keywords, a two-column grid of file-type
 * shortcuts and a chip group for suggested keywords. onCreateView inflates the layout and looks up
 * these views. A presenter supplied through setPresenter then drives the content: onResume calls
 * presenter.onItem(this), and the presenter answers through RecentKeywordsView methods such as
 * showRecentKeywords. Row clicks become RecentSearchClickListener and FileTypeClickListener
 * objects, which carry the keyword or the MediaType onward.
 */
package app.search

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.recycler.decor.ListDividerDecoration
import app.ui.base.list.BaseFragment
import com.google.android.material.chip.ChipGroup
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import unnamed.RecentSearchClickListener

class SearchInitFragment: BaseFragment(), RecentKeywordsView {
	/**
	 * It must be set through setPresenter before onResume, which reads it without checking.
	 */
	private lateinit var presenter: RecentKeywordsPresenter

	/**
	 * It is usable only after onCreateView has run; showRecentKeywords makes it visible.
	 */
	lateinit var recentSearchKeywordsContainer: View
	private lateinit var recentSearchKeywordRecyclerView: RecyclerView
	/**
	 * onCreateView gives it only a layout manager; nothing in this class assigns its adapter.
	 */
	lateinit var fileTypeRecyclerView: RecyclerView

	private lateinit var suggestionKeywordContainer: View
	/**
	 * This class only looks it up; it never adds chips to it.
	 */
	lateinit var suggestionKeywordGroup: ChipGroup
	/** The suggestion keyword container, for the presenter's listeners. */
	val suggestionKeywordsContainer: View get() = suggestionKeywordContainer

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// The view that super returns is discarded; the fragment's own inflated layout is returned
		// instead.
		super.onCreateView(inflater, container, savedInstanceState)
		// attachToRoot is false because the fragment's host attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_search_init, container, false).apply {
			recentSearchKeywordsContainer = findViewById(R.id.recentSearchKeywordContainer)
			recentSearchKeywordRecyclerView = findViewById<RecyclerView>(R.id.recentSearchKeywordRecyclerView).apply {
				layoutManager = LinearLayoutManager(context)
				setHasFixedSize(true)
				addItemDecoration(ListDividerDecoration(R.drawable.list_divider_gray_12, 1, intArrayOf(-1)))
			}

			fileTypeRecyclerView = findViewById<RecyclerView>(R.id.fileTypeRecyclerView).apply {
				// Two columns mean positions 0 and 1 fill the first row and 2 and 3 the second.
				// FileTypeAdapter uses the parity of the position to tell the left column from the
				// right.
				layoutManager = GridLayoutManager(context, 2)
				setHasFixedSize(true)
			}

			suggestionKeywordContainer = findViewById(R.id.suggestionKeywordContainer)
			suggestionKeywordGroup = findViewById(R.id.suggestionKeywordGroup)
		}
	}

	inner class RecentKeywordHolder(itemView: View): RecyclerView.ViewHolder(itemView)
	inner class FileTypeHolder(itemView: View): RecyclerView.ViewHolder(itemView)

	override fun getStatName() = "search.main"
	fun getPresenter(): RecentKeywordsPresenter = presenter
	fun setPresenter(presenter: RecentKeywordsPresenter) {
		this.presenter = presenter
	}

	override fun onResume() {
		super.onResume()
		presenter.onItem(this)
	}

	override fun onDestroy() {
		super.onDestroy()
		// The check lets a fragment that was destroyed before setPresenter was called skip
		// onFinished without throwing.
		if (::presenter.isInitialized) presenter.onFinished()
	}

	/**
	 * Each call installs a new adapter that replaces the old one. The adapter keeps the given list
	 * itself.
	 */
	override fun showRecentKeywords(recentKeywords: MutableList<String>) {
		recentSearchKeywordsContainer.visibility = View.VISIBLE
		recentSearchKeywordRecyclerView.adapter = RecentKeywordAdapter(recentKeywords, object: RecentKeywordClickListener {
			override val fragment: SearchInitFragment
				get() = this@SearchInitFragment
		})
	}

	/**
	 * Gives row click listeners a path back to the fragment that owns the list.
	 */
	interface RecentKeywordClickListener {
		/** The fragment whose keyword list was clicked. */
		val fragment: SearchInitFragment
	}

	inner class RecentKeywordAdapter(private val keywords: MutableList<String>, private val clickListener: RecentKeywordClickListener): RecyclerView.Adapter<ViewHolder>() {
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
			val layoutInflater =  LayoutInflater.from(parent.context)
			return RecentKeywordHolder(layoutInflater.inflate(R.layout.view_recent_search_keyword_item, parent, false))
		}

		override fun getItemCount(): Int = keywords.size

		/**
		 * The cast holds because onCreateViewHolder creates only RecentKeywordHolder.
		 */
		override fun onBindViewHolder(holder: ViewHolder, position: Int) {
			(holder as RecentKeywordHolder).bindViewHolder(position, keywords[position], clickListener)
		}

		/**
		 * Recycled rows pass through here again, so new listeners replace the old ones and carry
		 * the current keyword.
		 */
		private fun RecentKeywordHolder.bindViewHolder(position: Int, keyword: String, listener: RecentKeywordClickListener) {
			itemView.apply {
				findViewById<TextView>(R.id.recentSearchKeyword).text = keyword
				// 0: delete button, 1: whole item
				findViewById<ImageView>(R.id.deleteBtn).setOnClickListener(RecentSearchClickListener(0, keyword, listener))
				setOnClickListener(RecentSearchClickListener(1, keyword, listener))
			}
		}
	}

	inner class FileTypeAdapter(private val fileTypes: List<MediaType>, private val clickListener: (MediaType) -> Unit): RecyclerView.Adapter<ViewHolder>() {
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
			val layoutInflater =  LayoutInflater.from(parent.context)
			return FileTypeHolder(layoutInflater.inflate(R.layout.view_search_file_type_item, parent, false))
		}

		override fun getItemCount(): Int = fileTypes.size

		/**
		 * The cast holds because onCreateViewHolder creates only FileTypeHolder.
		 */
		override fun onBindViewHolder(holder: ViewHolder, position: Int) {
			(holder as FileTypeHolder).bindViewHolder(fileTypes[position], position, clickListener)
		}

		/**
		 * Neither when expression has an else branch, so a new MediaType value fails to compile
		 * until both get a case for it.
		 */
		private fun FileTypeHolder.bindViewHolder(fileType: MediaType, position: Int, listener: (MediaType)->Unit) {
			itemView.apply {
				findViewById<TextView>(R.id.typeText).text = CloudApplication.getInstance().applicationContext.getString(when(fileType) {
					MediaType.PHOTO->R.string.common_photo
					MediaType.MOVIE->R.string.common_video
					MediaType.AUDIO->R.string.common_audio
					MediaType.DOCUMENT->R.string.common_document
				})
				findViewById<ImageView>(R.id.icon).apply {
					setImageResource(when(fileType) {
						MediaType.PHOTO->R.drawable.icon_40_file_image
						MediaType.MOVIE->R.drawable.icon_40_file_video
						MediaType.AUDIO->R.drawable.icon_40_file_music
						MediaType.DOCUMENT->R.drawable.icon_40_file_document
					})
					// Even positions form the left column and get a dp_20 start margin; odd
					// positions get 0. For example, position 2 is on the left and position 3 is on
					// the right.
					val layoutParams = layoutParams as ConstraintLayout.LayoutParams
					if (position % 2 == 0) {
						// marginStart exists only from API 17. leftMargin is set on every version
						// so older devices get the same indent.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
							layoutParams.marginStart = itemView.context.resources.getDimensionPixelSize(R.dimen.dp_20)
						layoutParams.leftMargin = itemView.context.resources.getDimensionPixelSize(R.dimen.dp_20)
						// Writing the changed params back applies the new margin to the view.
						setLayoutParams(layoutParams)
					}
					else {
						// The margin is reset to 0 because a recycled icon may still hold the
						// left-column margin.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
							layoutParams.marginStart = 0
						layoutParams.leftMargin = 0
						setLayoutParams(layoutParams)
					}
				}
				// A click sends this row's fileType to the listener that FileTypeAdapter was
				// given.
				setOnClickListener(FileTypeClickListener(this@bindViewHolder, fileType, position, listener))
			}
		}
	}
}
