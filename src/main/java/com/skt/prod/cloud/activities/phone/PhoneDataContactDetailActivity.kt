/*
 * Shows one contact's details as a vertical list of label and value rows. start turns the
 * contact's address book into JSON with Gson and passes it as an Intent extra. onCreate parses it
 * back with ContactInfo.fromJson, sets up the toolbar and RecyclerView, then fills the shared
 * items list in a fixed order: phones, emails, addresses, memo, birthday, groups. ItemAdapter
 * reads that same list through getItems on every count and bind, so the list must be filled before
 * notifyDataSetChanged for rows to appear.
 */
package com.skt.prod.cloud.activities.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.activity.ToolbarBaseActivity
import app.contact.model.ContactInfo
import app.recycler.decor.ListDividerDecoration
import app.util2.PhoneNumberUtilEx
import com.google.gson.Gson
import com.skt.prod.cloud.R

class PhoneDataContactDetailActivity : ToolbarBaseActivity() {
    /**
     * The adapter holds no data of its own: count and binding both go through getItems, so changes
     * to the activity's items list show up once the adapter is notified.
     */
    inner class ItemAdapter(private var context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = getItems().size

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int) : RecyclerView.ViewHolder {
            return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.view_phonedata_contact_detail_item, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                      position: Int) {
            // getOrNull leaves the holder unchanged when position is past the end of the list,
            // instead of throwing.
            getItems().getOrNull(position)
                    ?.let {
                        (holder as ItemViewHolder).nameView    .text = it.label
                        holder.valueView   .text = it.value
                    }
        }
    }

    inner class ItemViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val valueView: TextView = itemView.findViewById(R.id.tv_value)
    }

    /**
     * Each Item is one display row: label is a localised heading such as a phone or email type,
     * and value is the text for that row.
     */
    class Item(val label: String,
               val value: String)

    companion object {

        fun start(activity: Activity, contact: ContactInfo) {
            Intent(activity, PhoneDataContactDetailActivity::class.java)
                    .apply {
                        // Only the address book part of the contact is written to JSON, under the
                        // key json_contact that onCreate reads.
                        val json = Gson().toJson(contact.addressBook)
                        putExtra("json_contact", json)
                    }
                    .let {
                        activity.startActivity(it)
                    }
        }
    }

    private val items = ArrayList<Item>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the json_contact extra, the activity finishes and returns before any view is set
        // up.
        val json = intent
                ?.getStringExtra("json_contact")
                ?: run {
                    finish()
                    return
                }

        // If parsing yields null, none of the block below runs, so the toolbar, content view and
        // list are all left unset.
        ContactInfo.fromJson(json)
                ?.apply {
                    tActionBar
                            .apply {
                                setBackgroundColors(ContextCompat.getColor(this@PhoneDataContactDetailActivity, R.color.white))
                                setTitleTextColor(ContextCompat.getColor(this@PhoneDataContactDetailActivity, R.color.gray_7))

                                // An empty display name falls back to the unknown-name string.
                                setTitleText(if (displayName.isEmpty()) getString(R.string.phonedata_contact_name_unknown) else displayName)
                                setLeftImageButton(R.drawable.icon_42_arrow_left_selector, View.OnClickListener {
                                    finish()
                                })
                            }
                    addContentViewDefault(LayoutInflater.from(this@PhoneDataContactDetailActivity).inflate(R.layout.activity_phonedata_contact_detail, null))

                    val itemAdapter = ItemAdapter(this@PhoneDataContactDetailActivity)
                    val layoutManager = LinearLayoutManager(this@PhoneDataContactDetailActivity, RecyclerView.VERTICAL, false)

                    this@PhoneDataContactDetailActivity.findViewById<RecyclerView>(R.id.rv_contact_list)
                            .apply {
                                adapter = itemAdapter
                                setLayoutManager(layoutManager)

                                addItemDecoration(ListDividerDecoration(R.drawable.list_divider_gray_12, RecyclerView.VERTICAL, intArrayOf(-1)))
                            }

                    // Phone types map by number: for example, type 3 gets the office label, and
                    // any type outside 1 to 4 gets the generic etc label. Each number is passed
                    // through PhoneNumberUtilEx.formatNumber.
                    addressBook
                            .phone
                            .forEach {
                                Item(label = when(it.type) {
                                            1 -> getString(R.string.phonedata_contact_phone)
                                            2 -> getString(R.string.phonedata_contact_home)
                                            3 -> getString(R.string.phonedata_contact_office)
                                            4 -> getString(R.string.phonedata_contact_fax)
                                            else -> getString(R.string.common_etc)
                                        },
                                        value = PhoneNumberUtilEx.formatNumber(it.value))
                                        .let {
                                            items.add(it)
                                        }
                            }
                    // This check runs right after the phones, while items holds only phone rows.
                    // So a contact with no phone numbers but one email still shows a placeholder
                    // phone row first, then the email row.
                    if(items.size == 0) {
                        Item(label = getString(R.string.phonedata_contact_phone),
                                value = getString(R.string.phonedata_contact_phone_unknown))
                                .let {
                                    items.add(it)
                                }
                    }

                    // Email type 1 is personal, 2 is office and anything else is etc; the email
                    // value is shown as stored.
                    addressBook
                            .email
                            .forEach {
                                Item(label = when(it.type) {
                                            1 -> getString(R.string.phonedata_contact_email_personal)
                                            2 -> getString(R.string.phonedata_contact_email_office)
                                            else -> getString(R.string.common_etc)
                                        },
                                        value = it.value)
                                        .let {
                                            items.add(it)
                                        }

                            }

                    // Each newline becomes a space and trim removes leading and trailing
                    // whitespace. So an address of two lines that ends in a newline, like A,
                    // newline, B, newline, shows as "A B".
                    addressBook
                            .address
                            .forEach {
                                Item(label = when(it.type) {
                                            1 -> getString(R.string.phonedata_contact_address_personal)
                                            2 -> getString(R.string.phonedata_contact_address_office)
                                            else -> getString(R.string.phonedata_contact_address_etc)
                                        },
                                        value = it.value.replace("\n", " ").trim())
                                        .let {
                                            items.add(it)
                                        }
                            }

                    // A null or empty memo adds no row.
                    addressBook
                            .memo
                            ?.apply {
                                if(this.isNotEmpty()) {
                                    Item(label = getString(R.string.phonedata_contact_memo),
                                            value = this)
                                            .let {
                                                items.add(it)
                                            }
                                }
                            }

                    // A birthday picks either the lunar or the solar date format string, and each
                    // is filled with year, month and day in that order.
                    birthday
                            ?.let {
                                Item(label = getString(R.string.phonedata_contact_birthday),
                                        value = getString(if(it.isLunar) R.string.cal_yyyy_MM_dd_lunar_format_and else R.string.cal_yyyy_MM_dd_kor_format_and, it.year, it.month, it.day))
                                        .let {
                                            items.add(it)
                                        }
                            }

                    // Null or empty group names are skipped, so each remaining group gets its own
                    // row under the same group label.
                    addressBook
                            .group
                            .forEach {
                                if(it.isNullOrEmpty().not()) {
                                    Item(label = getString(R.string.phonedata_contact_group),
                                            value = it)
                                            .let {
                                                items.add(it)
                                            }
                                }
                            }

                    // This call is needed because the adapter was attached before the rows were
                    // added.
                    itemAdapter.notifyDataSetChanged()
                }
    }

    /**
     * Returns the live list, not a copy; ItemAdapter depends on that to see the rows added in
     * onCreate.
     */
    fun getItems(): ArrayList<Item> {
        return items
    }

    override fun getScreenName(): String = "phonedata.restore.address.info"
}
