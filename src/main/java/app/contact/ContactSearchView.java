/*
 * Shows contact search results in a vertical layout that switches between a label-plus-list view
 * and an empty view for directly entering a phone number or email. setFilterText stores the query
 * in the nested adapter and reloads it. The adapter filters contacts from its contactSource,
 * attaches highlight spans to the matches, and reports the results back to updateEmptyState
 * through its filter listener. Row clicks reach the adapter's clickListener through
 * ContactClickBridge. The adapter's contactSource must be assigned before a non-empty filter is
 * set or any row is bound.
 */
package app.contact;

import android.content.Context;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.picker.ContactItemViewHolder;
import app.recycler.decor.ListDividerDecoration;
import app.util2.TextSearchUtil;
import app.util2.ValidatorUtil;
import app.util3.InputPatternChecker;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchView extends LinearLayout {
    public final RecyclerView resultList;
    public final LinearLayout labelView;
    public final View emptyView;
    public final ContactSearchAdapter adapter;
    public TextView contactHint;
    public TextView addButtonView;

    /**
     * Starts false so that the constructor's updateEmptyState call sees a change on its first pass
     * and attaches a child view.
     */
    public boolean showingEmpty = false;

    public ContactSearchView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);

        //============================================================
        // create label view.
        //============================================================
        this.labelView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.common_label_without_right_text, this, false);
        TextView labelTextView = (TextView)labelView.findViewById(R.id.tv_label_text);
        labelTextView.setText(R.string.search_result);

        //============================================================
        // create result list.
        //============================================================
        this.resultList = new RecyclerView(context);
        this.resultList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        this.resultList.addItemDecoration(new ListDividerDecoration(R.drawable.list_divider_gray_2, LinearLayoutManager.VERTICAL, new int[]{-1}));
        this.adapter = new ContactSearchAdapter(context);
        // Every reload with a non-empty filter reports here, letting the view swap between the
        // list and the empty view as the match count crosses zero.
        this.adapter.selectionListener = new ContactSearchAdapter.FilterListener() {
            @Override
            public void onFilterResultChanged(ArrayList<ContactItem> itemList) {
                ContactSearchView.this.updateEmptyState();
            }
        };

        resultList.setAdapter(this.adapter);

        //============================================================
        // create empty view to add member using direct input.
        //============================================================
        this.emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty_contacts, this, false);
        this.contactHint = emptyView.findViewById(R.id.iv_contact);
        this.addButtonView = emptyView.findViewById(R.id.iv_add);
        TextView directInputTextView = (TextView)emptyView.findViewById(R.id.input_direct_title).findViewById(R.id.tv_label_text);
        directInputTextView.setText(R.string.club_input_direct);

        // With a fresh adapter getItemCount is 0, so empty is true against showingEmpty false and
        // emptyView is added; without this call the layout would have no children.
        updateEmptyState();
    }


    public final void updateEmptyState() {
        boolean empty = adapter.getItemCount() == 0;
        // Returns early when the state is unchanged, so repeated reloads do not remove and re-add
        // the same children.
        if(showingEmpty == empty) return;

        showingEmpty = empty;
        removeAllViews();
        if(showingEmpty == true) {
            addView(emptyView);
        } else {
            addView(labelView);
            addView(resultList);
        }
    }

    public ContactSearchAdapter getAdapter() {
        return this.adapter;
    }

    public void setFilterText(String text) {
        // Reloads only when the query changes; the hint text and the add button below are still
        // updated on every call.
        if(!adapter.filterText.equals(text)) {
            adapter.filterText = text;
            adapter.reloadItems();
        }

        contactHint.setText(text);
        // The add button is enabled only for non-blank text that InputPatternChecker accepts as a
        // mobile number or as an email.
        addButtonView.setEnabled(!ValidatorUtil.isBlank(text) && (InputPatternChecker.isMobile(text) || InputPatternChecker.isEmail(text)));
    }

    public void setOnAddButtonClickedListener(OnClickListener listener) {
        this.addButtonView.setOnClickListener(listener);
    }

    public void setOnTouchEventForRecyclerView(OnTouchListener listener) {
        this.resultList.setOnTouchListener(listener);
    }

    public static class ContactSearchHolder extends ContactItemViewHolder {
        public ContactSearchHolder(View itemView, OnContactClickListener listener) {
            super(itemView, listener);
            // Search rows hide the check view they inherit from ContactItemViewHolder.
            this.checkView.setVisibility(View.GONE);
        }
    }

    /**
     * Lists only NORMAL contacts whose displayName or displayValue matches filterText, in the
     * order contactSource returns them; an empty filter leaves the list empty.
     */
    public static class ContactSearchAdapter extends RecyclerView.Adapter implements Refreshable {
        public final ArrayList<ContactItem> matchedItems = new ArrayList<>();
        public final CharacterStyle highlightStyle;

        public String filterText = "";

        public Context context;
        public ContactSelector contactSource;
        public FilterListener selectionListener;
        public OnContactClickListener clickListener = null;

        public ContactSearchAdapter(Context context) {
            super();
            this.highlightStyle = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange));
            this.context = context;
        }

        @Override
        public void refreshIndex() {
            notifyDataSetChanged();
        }

        @Override
        public void reloadItems() {
            this.matchedItems.clear();

            // With an empty filter nothing is matched and the filter listener is not called; only
            // notifyDataSetChanged runs.
            if(!filterText.isEmpty()) {
                List<ContactItem> contacts = contactSource.getContacts();
                for(ContactItem contact : contacts) {
                    if(contact.getType() == ContactItem.Type.NORMAL) {
                        boolean foundSomething = false;

                        // findMatchIndex fills this pair; a first slot of Integer.MAX_VALUE means
                        // no match, otherwise both slots go to applyStyleSpan to build the
                        // highlighted text.
                        int[] result = { 0, 0 };

                        TextSearchUtil.findMatchIndex(contact.displayName, filterText, true, result);
                        if(result[0] != Integer.MAX_VALUE) {
                            foundSomething = true;
                            contact.setHighlightedName(TextSearchUtil.applyStyleSpan(contact.displayName, filterText, result[0], result[1], highlightStyle));
                        } else {
                            // Clearing the highlight drops spans that an earlier query left on
                            // this ContactItem, which is the object held by contactSource.
                            contact.setHighlightedName( null);
                        }

                        int[] valueResult = { 0, 0 };

                        TextSearchUtil.findMatchIndex(contact.displayValue, filterText, false, valueResult);
                        if(valueResult[0] != Integer.MAX_VALUE) {
                            foundSomething = true;
                            contact.setHighlightedValue(TextSearchUtil.applyStyleSpan(contact.displayValue, filterText, valueResult[0], valueResult[1], highlightStyle));
                        } else {
                            contact.setHighlightedValue(null);
                        }

                        // A contact is added once if either field matched. For example, a query
                        // found only in the phone number still lists the contact, with only its
                        // value highlighted.
                        if(foundSomething) {
                            matchedItems.add(contact);
                        }
                    }
                }

                if(selectionListener != null) {
                    selectionListener.onFilterResultChanged(matchedItems);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return matchedItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets a ContactClickBridge around this adapter, so clickListener is
            // looked up on every click and may be assigned after holders exist.
            return new ContactSearchHolder(
                LayoutInflater.from(this.context).inflate(R.layout.view_contact_item, parent, false),
                new ContactClickBridge(this)
            );
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContactSearchHolder h = (ContactSearchHolder)holder;
            ContactItem item = matchedItems.get(position);
            // Passes filterText to bind, together with the selection state reported by
            // contactSource.
            h.bind(matchedItems.get(position), filterText, contactSource.isSelected(item));
        }

        public interface FilterListener {
            void onFilterResultChanged(ArrayList<ContactItem> matchedItems);
        }
    }

}
