/*
 * Shows a restored phone-data contact list, either every contact or one group's members, as a
 * RecyclerView split into sections headed by Hangul initial consonants, Latin letters and '#'.
 * onCreate takes the contacts from PhoneDataManager's listener and places each one in a section
 * with toIndexChar. It then fills the adapter's itemsByIndex and positions table, which
 * getItemCount, getItemViewType and onBindViewHolder all read to map adapter rows to headers and
 * contacts. A TextNavigationView bar drives fast scrolling through getIndexPosition. Both the
 * bar's touch handler and the list's scroll listener swap the bar between Korean and Latin labels
 * through setKoreanMode, and tapping a row opens that contact's detail screen.
 */
package com.skt.prod.cloud.activities.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.HangulUtils
import app.util2.PhoneNumbers
import app.backup.module.PhoneDataManager
import app.di.activities.AppComponent
import app.base.activity.ToolbarBaseActivity
import app.contact.HeaderViewHolder
import app.contact.HangulUtils as IndexCharUtils
import app.contact.model.ContactInfo
import app.recycler.decor.ListDividerDecoration
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.TextNavigationView
import com.skt.prod.cloud.application.CloudApplication

class PhoneDataContactsActivity : ToolbarBaseActivity() {
    private lateinit var fastScrollIndex: TextView
    private lateinit var textNavigationView: TextNavigationView
    /**
     * True while textNavigationView shows KOREAN_INDEX_LIST and false while it shows
     * LATIN_INDEX_LIST; only onCreate's initial set-up and setKoreanMode change it, so the flag
     * and the bar stay in step.
     */
    private var isKoreanMode = false
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: ContactsAdapter
    /**
     * Read from EXTRA_GROUP_NAME in onCreate; null means every contact, and an empty string is a
     * group shown under the unknown-group title.
     */
    private var groupName: String? = null

    /**
     * The full list and a single group's list report different screen names, chosen by whether a
     * group name was passed.
     */
    override fun getScreenName(): String {
        return if (groupName == null) "phonedata.restore.address.main" else "phonedata.restore.address.groupmb"
    }

    /**
     * type 0 closes this screen and type 1 opens the group list; owner must be this activity, and
     * any other type throws IllegalStateException on click.
     */
    private inner class ToolbarClickListener(
        private val type: Int,
        private val owner: Any
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when (type) {
                0 -> (owner as PhoneDataContactsActivity).finish()
                1 -> PhoneDataContactGroupsActivity.start((owner as PhoneDataContactsActivity))
                else -> throw IllegalStateException()
            }
        }
    }

    /**
     * The contact list is resolved first so the screen can close before any view is built, and the
     * adapter's sections and header positions are filled before the single notifyDataSetChanged at
     * the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val manager = ((CloudApplication.getInstance().preferences as AppComponent).analytics as PhoneDataManager)

        // Without the manager's listener there are no contacts to show, so the screen closes at
        // once.
        val index = manager.listener
        if (index == null) {
            finish()
            return
        }

        groupName = intent.getStringExtra(EXTRA_GROUP_NAME)
        val contacts: List<ContactInfo>?
        if (groupName == null) {
            contacts = index.contacts
        } else {
            // A group name absent from contactsByGroup yields null, which closes the screen below.
            contacts = index.contactsByGroup[groupName]
        }
        if (contacts == null) {
            finish()
            return
        }

        // set action bar
        tActionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white))
        tActionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_7))
        // The title is the all-contacts string when no group was passed, the unknown-group string
        // for an empty group name, and otherwise the group name itself.
        tActionBar.setTitleText(
            if (groupName == null)
                getString(R.string.phonedata_contract)
            else if (groupName!!.isEmpty())
                getString(R.string.phonedata_contact_groups_unknown)
            else groupName
        )
        tActionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, ToolbarClickListener(0, this))
        // The group-list button appears only on the full list.
        if (groupName == null) {
            tActionBar.addImageButton(R.drawable.appbar_btn_group_selector, ToolbarClickListener(1, this))
        }

        val contentsView = LayoutInflater.from(this).inflate(R.layout.activity_phonedata_contacts, null)
        addContentViewDefault(contentsView)

        fastScrollIndex = findViewById<TextView>(R.id.tv_fast_scroll_index)
        textNavigationView = findViewById<TextNavigationView>(R.id.tnv_navigation)

        // initial position for fast scroll index
        fastScrollIndex.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Centres the indicator in main_layout, then shifts it up by the status bar and action
            // bar heights; e.g. a 1800 px layout, a 200 px indicator, a 60 px status bar and a 140
            // px action bar give (1800 - 200) / 2 - 60 - 140 = 600. The listener is never removed,
            // so this runs after every layout pass.
            override fun onGlobalLayout() {
                val contentView = findViewById<View>(R.id.main_layout)
                val y = (contentView.height - fastScrollIndex.height) / 2 - Utilities.getStatusBarHeight()
                fastScrollIndex.y = (y - tActionBar.height).toFloat()

            }
        });

        // Set up fast scroll navigation
        textNavigationView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                // Runs before the index lookup, so the indicator is hidden on release even when
                // the finger is on no label.
                fastScrollIndex.visibility = View.INVISIBLE
            }

            // get position by touch index
            val index = textNavigationView.indexAt(event.rawX, event.rawY)
            // A touch outside any label is consumed without scrolling.
            if (index == -1) {
                return@setOnTouchListener true
            }

            // Update fast scroll indicator
            val position = textNavigationView.getTextAt(index)
            if (event.action == MotionEvent.ACTION_DOWN) {
                fastScrollIndex.text = position
                fastScrollIndex.visibility = View.VISIBLE
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                fastScrollIndex.text = position
            }

            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_MOVE) {
                // The target row is read before the mode switch below; the switch changes only the
                // bar's labels, not the adapter, so the target is unaffected.
                var itemPosition = adapter.getIndexPosition(position[0])
                // Because && binds before ||, '#' switches to Latin labels in either mode, while
                // 'z' does so only in Korean mode; ㄱ, the first Latin-mode label, switches back.
                // setKoreanMode ignores a switch to the current mode.
                if (isKoreanMode && position == "z" || position == "#") {
                    setKoreanMode(this@PhoneDataContactsActivity, false)
                } else if (!isKoreanMode && position == "\u3131") {
                    setKoreanMode(this@PhoneDataContactsActivity, true)
                }

                // getIndexPosition returns getItemCount when the touched section and all after it
                // are empty, e.g. pressing '#' with no '#' contacts, so the target is pulled back
                // to the last row.
                if (itemPosition >= adapter.getItemCount()) {
                    itemPosition = adapter.getItemCount() - 1
                }
                layoutManager.scrollToPositionWithOffset(itemPosition, 0)
            }
            return@setOnTouchListener true
        }

        // The bar starts on Korean labels, and isKoreanMode is set to match.
        textNavigationView.setTextList(KOREAN_INDEX_LIST)
        // the navigation starts with the Korean index
        isKoreanMode = true

        // Set up RecyclerView and adapter
        val defaultItemDecoration = ListDividerDecoration(
            R.drawable.list_divider_gray_2_with_white_bg,
            1,
            intArrayOf(Color.WHITE)
        )
        adapter = ContactsAdapter(this, defaultItemDecoration)
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val recyclerView = findViewById<View>(R.id.rv_contact_list) as RecyclerView
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(defaultItemDecoration)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Keeps the labels in step with the list: from the header position of section 'a'
                // downward the Latin labels are shown, and above it the Korean ones. With no
                // Hangul contacts positionForA is 0, so the first scroll switches to Latin.
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                val positionForA = adapter.getIndexPosition('a')

                // The switch runs later on CloudApplication's handler, using the positions
                // captured at this scroll event.
                CloudApplication.getInstance().handler.post(Runnable {
                    if (isKoreanMode) {
                        if (firstVisibleItem >= positionForA) {
                            setKoreanMode(this@PhoneDataContactsActivity, false)
                        }
                    } else {
                        if (firstVisibleItem < positionForA) {
                            setKoreanMode(this@PhoneDataContactsActivity, true)
                        }
                    }
                })
            }
        })

        adapter.setClickListener(object : ContactsAdapter.ContactClickListener {
            override fun onContactClick(contact: ContactInfo) {
                PhoneDataContactDetailActivity.start(this@PhoneDataContactsActivity, contact)
            }
        })

        // add items to adapter
        adapter.itemsByIndex.values.forEach { it.clear() }
        // Each contact goes into the list for its index char; a zero char is skipped, and a char
        // with no entry in itemsByIndex is dropped by the ?.add.
        contacts.forEach {
            val indexChar = PhoneDataContactsActivity.getIndexChar(it)
            if (indexChar > '\u0000') {
                adapter.itemsByIndex[indexChar]?.add(it)
            }
        }

        // calculate position of header items
        adapter.positions[0] = 0
        // positions[i] becomes section i's header row: a non-empty section takes its contacts plus
        // one header, while an empty one takes nothing and shares the next section's position.
        // E.g. ㄱ with 2 contacts, ㄴ empty and ㄷ with 3 give 0, 3, 3, 7, so ㄷ's header is row 3 and
        // its contacts are rows 4 to 6.
        for (i in 0 until PhoneDataContactsActivity.INDEX_CHARS.size - 1) {
            val index = PhoneDataContactsActivity.INDEX_CHARS[i]
            val size = adapter.itemsByIndex[index]?.size ?: 0
            if (size != 0) {
                adapter.positions[i + 1] = adapter.positions[i] + size + 1 // 1 is header
            } else {
                adapter.positions[i + 1] = adapter.positions[i]
            }
        }

        // set skipped positions to decoration
        val skippedPositions = IntArray(adapter.positions.size * 2)
        // Each section adds two entries, the row just before its header position and the header
        // position itself, so section 0 adds -1 and 0.
        adapter.positions.forEachIndexed { index, value ->
            skippedPositions[index * 2] = value - 1
            skippedPositions[index * 2 + 1] = value
        }
        adapter.itemDecoration.setSkippedPositions(skippedPositions)
        // The adapter reads itemsByIndex and positions on demand, so one full refresh after both
        // are filled is enough.
        adapter.notifyDataSetChanged()
    }

    /**
     * Does nothing when the bar already shows the requested set; otherwise it swaps the label list
     * and records the new mode.
     */
    private fun setKoreanMode(activity: PhoneDataContactsActivity, isKorean: Boolean) {
        if (activity.isKoreanMode == isKorean) {
            return
        }

        if (isKorean) {
            activity.textNavigationView.setTextList(KOREAN_INDEX_LIST)
        } else {
            activity.textNavigationView.setTextList(LATIN_INDEX_LIST)
        }
        activity.isKoreanMode = isKorean
    }

    /**
     * Rows are a flat run of sections in INDEX_CHARS order, each a header followed by its
     * contacts, with empty sections omitted.
     */
    private class ContactsAdapter(private val context: Context, val itemDecoration: ListDividerDecoration) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Keyed by every INDEX_CHARS entry in that order, so each section has a list even when it
         * is empty.
         */
        val itemsByIndex = linkedMapOf<Char, ArrayList<ContactInfo>>()
        /**
         * One slot per INDEX_CHARS entry, holding that section's header row.
         */
        val positions = IntArray(INDEX_CHARS.size)
        private val defaultName = context.getString(R.string.phonedata_contact_name_unknown)
        private val defaultPrimaryInfo = context.getString(R.string.common_empty_info)
        private var clickListener: ContactClickListener? = null

        init {
            INDEX_CHARS.forEach {
                itemsByIndex[it] = ArrayList()
            }

            // Placeholder values that onCreate overwrites with the real header positions.
            positions.forEachIndexed { index, _ ->
                positions[index] = index
            }
        }

        fun setClickListener(listener: ContactClickListener) {
            this.clickListener = listener
        }

        /**
         * Sums the rows (contacts plus header) of each non-empty section before the given char,
         * which is that char's header row when its section is non-empty. A char not in INDEX_CHARS
         * gives indexPos -1 and so 0; with ㄱ 2, ㄴ empty, ㄷ 3, 'ㄷ' gives 3.
         */
        fun getIndexPosition(index: Char): Int {
            val indexPos = INDEX_CHARS.indexOfFirst { index == it }
            return INDEX_CHARS
                .filterIndexed { i, _ -> i < indexPos }
                .sumBy {
                    val size = itemsByIndex[it]?.size ?: 0
                    if (size == 0) 0 else size + 1
                }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            when (viewType) {
                TYPE_HEADER -> return HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.view_contact_index_item, parent, false))
                TYPE_ITEM -> return ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.view_phonedata_contact_item, parent, false))
                else -> throw IllegalArgumentException("unknown view type.")
            }
        }

        /**
         * Each non-empty section counts its contacts plus one header; empty sections add nothing,
         * so no contacts give 0.
         */
        override fun getItemCount(): Int {
            return INDEX_CHARS.sumBy {
                val size = itemsByIndex[it]?.size ?: 0
                if (size == 0) 0 else size + 1
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val type = getItemViewType(position)
            when (type) {
                TYPE_HEADER -> {
                    // An empty section shares its position with the next section, so the last
                    // match is the section that owns this header; with 0, 3, 3, 7, row 3 resolves
                    // to index 2, ㄷ, not ㄴ.
                    val index = positions.indexOfLast { it == position }
                    (holder as HeaderViewHolder).titleView.text = String.format("%c", INDEX_CHARS[index])
                }

                TYPE_ITEM -> {
                    // The section is the one before the first header position past this row, or
                    // the last section, '#', when no position is larger. With 0, 3, 3, 7, row 5
                    // finds index 3 and steps back to 2.
                    val index = positions.indexOfFirst { it > position }.let {
                        if (it == -1) {
                            -1
                        } else {
                            it - 1
                        }
                    }.let {
                        if (it == -1) {
                            positions.size - 1
                        } else {
                            it
                        }
                    }

                    // The offset skips the header row, so row 5 in ㄷ at 3 is contact 1; an
                    // out-of-range offset leaves the holder unbound.
                    val contact = itemsByIndex[INDEX_CHARS[index]]?.getOrNull(position - positions[index] - 1) ?: return
                    (holder as ContactViewHolder).let {
                        it.itemView.setOnClickListener {
                            // clickListener is read at click time, so a listener set after binding
                            // still applies.
                            val listener = clickListener
                            if (listener != null) listener.onContactClick(contact)
                        }
                        it.nameView.text = if (TextUtils.isEmpty(contact.displayName)) defaultName else contact.displayName
                        val res = it.itemView.resources
                        // Falls through in order: the first phone number as formatted by
                        // PhoneNumbers, the first email, the first address with line breaks turned
                        // into spaces and trimmed, the memo, the birthday in lunar or solar
                        // format, the first group entry, then an empty string.
                        val primaryInfo = contact.addressBook.phone.firstOrNull()?.value.let {
                            PhoneNumbers.formatPhoneNumber(it)
                        }.let {
                            if (it.isNullOrEmpty()) {
                                contact.addressBook.email.firstOrNull()?.value?.let { it ?: "" }.let { it ?: "" }
                            } else it
                        }.let {
                            if (it.isNullOrEmpty()) {
                                contact.addressBook.address.firstOrNull()?.value?.replace("\n", " ")?.trim()?.let { it ?: "" }.let { it ?: "" }
                            } else it
                        }.let {
                            if (it.isNullOrEmpty()) {
                                contact.addressBook.memo.let { it ?: "" }
                            } else it
                        }.let {
                            if (it.isNullOrEmpty()) {
                                contact.birthday?.let { res.getString(
                                    if (it.isLunar) R.string.cal_yyyy_MM_dd_lunar_format_and else R.string.cal_yyyy_MM_dd_kor_format_and,
                                    it.year,
                                    it.month,
                                    it.day
                                ) }.let { it ?: contact.addressBook.group.firstOrNull() }.let { it ?: "" }
                            } else it
                        }
                        // If every fallback is empty, the common empty-info text is shown.
                        it.primaryInfoView.text = if (primaryInfo.isNullOrEmpty()) defaultPrimaryInfo else primaryInfo
                    }
                }
            }
        }

        /**
         * A row is a header when it equals any header position; empty sections' positions equal a
         * real header or lie past the last row, so they never mark a contact row.
         */
        override fun getItemViewType(position: Int): Int {
            return if (positions.contains(position)) {
                TYPE_HEADER
            } else {
                TYPE_ITEM
            }
        }

        class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView = itemView.findViewById(R.id.tv_name) as TextView
            val primaryInfoView = itemView.findViewById(R.id.tv_primary_info) as TextView
        }

        interface ContactClickListener {
            fun onContactClick(contact: ContactInfo)
        }

        companion object {
            private const val TYPE_ITEM = 2
            private const val TYPE_HEADER = 1
        }
    }

    companion object {
        /**
         * Sections appear in this order: 14 Hangul consonants, 26 lowercase Latin letters, then
         * '#'; positions, itemsByIndex and getIndexPosition all follow it.
         */
        @JvmStatic
        private val INDEX_CHARS = charArrayOf(
            '\u3131', // ㄱ
            '\u3134', // ㄴ
            '\u3137', // ㄷ
            '\u3139', // ㄹ
            '\u3141', // ㅁ
            '\u3142', // ㅂ
            '\u3145', // ㅅ
            '\u3147', // ㅇ
            '\u3148', // ㅈ
            '\u314a', // ㅊ
            '\u314b', // ㅋ
            '\u314c', // ㅌ
            '\u314d', // ㅍ
            '\u314e', // ㅎ
            'a',
            'b',
            'c',
            'd',
            'e',
            'f',
            'g',
            'h',
            'i',
            'j',
            'k',
            'l',
            'm',
            'n',
            'o',
            'p',
            'q',
            'r',
            's',
            't',
            'u',
            'v',
            'w',
            'x',
            'y',
            'z',
            '#'
        )

        /**
         * Korean-mode labels: the 14 consonants, then 'z' and '#', which jump to the Latin end and
         * switch to LATIN_INDEX_LIST.
         */
        @JvmStatic
        private val KOREAN_INDEX_LIST = listOf(
            "\u3131", // ㄱ
            "\u3134", // ㄴ
            "\u3137", // ㄷ
            "\u3139", // ㄹ
            "\u3141", // ㅁ
            "\u3142", // ㅂ
            "\u3145", // ㅅ
            "\u3147", // ㅇ
            "\u3148", // ㅈ
            "\u314a", // ㅊ
            "\u314b", // ㅋ
            "\u314c", // ㅌ
            "\u314d", // ㅍ
            "\u314e", // ㅎ
            "z",
            "#"
        )

        /**
         * Latin-mode labels: a leading ㄱ that jumps to the top and returns to Korean labels, then
         * a to z and '#'.
         */
        @JvmStatic
        private val LATIN_INDEX_LIST = listOf(
            "\u3131", // ㄱ
            "a",
            "b",
            "c",
            "d",
            "e",
            "f",
            "g",
            "h",
            "i",
            "j",
            "k",
            "l",
            "m",
            "n",
            "o",
            "p",
            "q",
            "r",
            "s",
            "t",
            "u",
            "v",
            "w",
            "x",
            "y",
            "z",
            "#"
        )

        @JvmStatic
        fun getIndexChars(): CharArray {
            // The shared array itself is returned, so a caller writing into it changes the section
            // order used here.
            return INDEX_CHARS
        }

        @JvmStatic
        fun getIndexChar(contact: ContactInfo): Char {
            // Sections a contact by its display name.
            return toIndexChar(contact.displayName)
        }

        /**
         * Uses only the first char of the lowercased name. A char in a Hangul block maps through
         * HangulUtils.toJamo, with ㄲ ㄸ ㅃ ㅆ ㅉ folded onto ㄱ ㄷ ㅂ ㅅ ㅈ. A basic Latin letter is used
         * as is, so 'Bob' gives 'b', and anything else, including an empty name or '1234', gives
         * '#'.
         */
        fun toIndexChar(rawName: String): Char {
            var index = '#'
            val name = rawName.lowercase()
            if (name.isNotEmpty()) {
                if (IndexCharUtils.HANGUL_BLOCKS.contains(Character.UnicodeBlock.of(name[0]))) {
                    index = HangulUtils.toJamo(name[0].toInt())
                    if (HangulUtils.isDoubleConsonant(index)) {
                        index = when (index) {
                            'ㄲ' -> 'ㄱ'
                            'ㄸ' -> 'ㄷ'
                            'ㅃ' -> 'ㅂ'
                            'ㅆ' -> 'ㅅ'
                            'ㅉ' -> 'ㅈ'
                            else -> index
                        }
                    }
                } else if (IndexCharUtils.isBasicLatinLetter(name[0])) {
                    index = name[0]
                }
            }

            return index
        }

        /**
         * @param groupName group name, or 'null' for all contacts
         */
        @JvmStatic
        fun startWithGroup(activity: Activity, groupName: String?) {
            // A null group name is passed through as is, and onCreate reads it as the full contact
            // list.
            val intent = Intent(activity, PhoneDataContactsActivity::class.java)
            intent.putExtra(EXTRA_GROUP_NAME, groupName)
            activity.startActivity(intent)
        }

        /**
         * Extra key shared by startWithGroup and onCreate.
         */
        private const val EXTRA_GROUP_NAME = "group_name"
    }
}
