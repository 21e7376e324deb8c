/*
 * Lists contact groups, each with a name and a count, in a vertical RecyclerView. onCreate fetches
 * an object through a chain of casts from the application instance. If that object is null, the
 * activity finishes. Otherwise it styles the toolbar, attaches GroupAdapter, copies that object's
 * groups into the activity's groups field and notifies the adapter. GroupAdapter reads that field
 * directly, so it shows nothing until the copy is made.
 */
package com.skt.prod.cloud.activities.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.backup.module.PhoneDataManager
import app.base.activity.ToolbarBaseActivity
import app.contact.model.ContactIndex
import app.contact.model.GroupClickListener
import app.di.activities.AppComponent
import app.recycler.decor.ListDividerDecoration
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication

class PhoneDataContactGroupsActivity : ToolbarBaseActivity() {
    /**
     * defaultName is resolved once, when the adapter is created, and is used for every group whose
     * name is null or empty.
     */
    inner class GroupAdapter(private var context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val defaultName = context.getString(R.string.phonedata_contact_groups_unknown)
        /**
         * A null groups field counts as zero rows, which is the state until onCreate assigns it.
         */
        override fun getItemCount(): Int  = groups?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int) : RecyclerView.ViewHolder {
            return GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.view_phonedata_contact_group_item, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                      position: Int) {
            groups
                    ?.getOrNull(position)
                    ?.apply {
                        (holder as GroupViewHolder).nameView .text = if(TextUtils.isEmpty(this.groupName)) defaultName else this.groupName
                        // The count is formatted with the search_result_format string, and each
                        // row gets a GroupClickListener built from its holder and its group entry.
                        holder.countView.text = getString(R.string.search_result_format, this.count)

                        holder.itemView.setOnClickListener(GroupClickListener(owner = holder,
                                                                              contact = this))
                    }
        }
    }

    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val countView: TextView = itemView.findViewById(R.id.tv_count)
    }

    companion object {
        fun start(activity: Activity) {
            Intent(activity, PhoneDataContactGroupsActivity::class.java)
                    .let {
                        activity.startActivity(it)
                    }
        }
    }

    /**
     * This stays null until onCreate copies the groups in; it is nullable so the adapter can be
     * created and attached first.
     */
    private var groups: ArrayList<ContactIndex.GroupEntry>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The object reached by this chain decides whether the screen is shown. apply always
        // returns its non-null receiver, so the run block below only runs when the chain ends in
        // null.
        CloudApplication
                .getInstance()
                .preferences
                .let {
                    (it as AppComponent)
                            .analytics
                            .let {
                                (it as PhoneDataManager)
                                        .listener
                            }
                }
                ?.apply {
                    tActionBar
                            .apply {
                                setBackgroundColors(ContextCompat.getColor(this@PhoneDataContactGroupsActivity, R.color.white))
                                setTitleTextColor(ContextCompat.getColor(this@PhoneDataContactGroupsActivity, R.color.black))

                                setTitleText(getString(R.string.phonedata_contact_groups))
                                setLeftImageButton(R.drawable.icon_42_arrow_left_selector, View.OnClickListener {
                                    finish()
                                })
                            }

                    val groupAdapter = GroupAdapter(this@PhoneDataContactGroupsActivity)
                    LayoutInflater.from(this@PhoneDataContactGroupsActivity).inflate(R.layout.activity_phonedata_contact_groups, null).also {
                        this@PhoneDataContactGroupsActivity.addContentViewDefault(it)
                    }

                    val layoutManager = LinearLayoutManager(this@PhoneDataContactGroupsActivity, RecyclerView.VERTICAL, false)
                    // The lookup must come after addContentViewDefault has added the inflated
                    // layout, so that rv_contact_list can be found.
                    val groupListView = this@PhoneDataContactGroupsActivity.findViewById<RecyclerView>(R.id.rv_contact_list)
                            .apply {
                                adapter = groupAdapter
                                setLayoutManager(layoutManager)

                                addItemDecoration(ListDividerDecoration(R.drawable.list_divider_gray_12, RecyclerView.VERTICAL, intArrayOf(-1)))
                            }

                    // Inside apply, this is the object from the chain, so its groups replace the
                    // activity's field; notifyDataSetChanged then redraws the rows for them.
                    this@PhoneDataContactGroupsActivity.groups = this.groups
                    groupAdapter.notifyDataSetChanged()
                }
                ?: run {
                    finish()
                }
    }

    override fun getScreenName(): String = "phonedata.restore.address.group"
}
