/*
 * Abstract base screen for picking contacts, built from an indexed contact list, a search view, a
 * horizontal strip of selected bubbles and a side index bar. The shared selector holds the loaded
 * contacts and the current selection. Taps from the list, the search results, the typed-entry add
 * button and the bubbles all go through selector.setSelected. That call's listener rebuilds the
 * bubble strip and then forwards the change to onContactsChanged. onCreate wires every view and
 * then starts a ContactLoadTask, which fills the selector and reloads each subscribed adapter.
 * Typing in the search box swaps the default list container for the search view, and clearing it
 * swaps them back.
 */
package app.contact;

import android.graphics.Rect;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.club.api.ClubService.ContactsResult;
import app.base.activity.ToolbarBaseActivity;
import app.recycler.decor.ListDividerDecoration;
import app.toast.CloudToast;
import app.util.Utilities;
import app.util2.CharSequenceUtil;
import app.util2.CommonUtils;
import app.util2.PhoneNumbers;
import app.util2.ValidatorUtil;
import app.stat.api.StatApi;
import app.util3.InputPatternChecker;
import app.util3.TaskRegistry;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.TextNavigationView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ContactItem;
import com.skt.prod.cloud.model.share.BaseContactData;
import com.skt.prod.lib.stat.StatManager;

import java.util.Collection;
import java.util.List;

/**
 * 연락처에서 사용자를 지정할 수 있는 화면을 구현함 <br>
 * <ul>
 * <li>선택된 내용은 별도의 목록에 표시됨 <br>
 * {@code onSelectionChanged} 참조
 * </li>
 * <li>미리 지정된 연락처를 강조 할 수 있음. 해당 리스트에 대한 연락처가 회색으로 처리됨 <br>
 * {@code setUniqueData} 참조.
 * </li>
 * </ul>
 *
 * */
public abstract class ContactListActivity extends ToolbarBaseActivity {
    /**
     * Columns requested by ContactLoadTask's query of the contacts Data table: display name, MIME
     * type and number.
     */
    public static final String[] CONTACT_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.MIMETYPE,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
    };
    /**
     * True while the index bar shows INDEX_LABELS_SHORT and false while it shows
     * INDEX_LABELS_FULL. onCreate sets it to true, and after that only switchConsonantMode changes
     * it.
     */
    public boolean consonantMode;
    /**
     * Listener that receives the selection newest-first, because setSelected reverses it.
     * bubbleAdapter and bubbleList are assigned in onCreate, so no selection change may happen
     * before onCreate runs.
     */
    public final ContactSelector selector = new ContactSelector(new ContactSelector.SelectionListener() {
        @Override
        public void onSelectionChanged(List<ContactItem> contactList, int addedIndex, int removedIndex) {
            //선택 목록 갱신
            bubbleAdapter.contacts.clear();
            // The adapter's list is always replaced wholesale; the notify calls below only choose
            // how the change is animated.
            if (!ValidatorUtil.isEmptyList(contactList)) {
                bubbleAdapter.contacts.addAll(contactList);
            }
            if (addedIndex >= 0) {
                // Going from an empty strip to one bubble uses a full refresh rather than a single
                // insert.
                if (bubbleAdapter.contacts.size() == 1) {
                    bubbleAdapter.notifyDataSetChanged();
                } else {
                    // setSelected always reports addedIndex 0 on an add, so the new bubble is
                    // inserted at the front of the strip.
                    bubbleAdapter.notifyItemRangeInserted(addedIndex, 1);
                }
            } else if (removedIndex >= 0) {
                // removedIndex is the item's position in the reversed list before removal, which
                // is its old adapter position.
                bubbleAdapter.notifyItemRangeRemoved(removedIndex, 1);
            } else {
                // Neither index is set, so a full refresh is used.
                bubbleAdapter.notifyDataSetChanged();
            }
            if (ValidatorUtil.isEmptyList(contactList)) {
                // An empty selection hides the strip entirely.
                bubbleList.setVisibility(View.GONE);
            } else {
                if (addedIndex >= 0) {
                    // Scrolls only when the added position lies inside the visible range. For
                    // example, with positions 0 to 3 visible and addedIndex 0, it smooth-scrolls
                    // to 0 so the new bubble stays in view.
                    if (bubbleLayoutManager.findFirstVisibleItemPosition() <= addedIndex &&  addedIndex <= bubbleLayoutManager.findLastVisibleItemPosition()) {
                        bubbleList.smoothScrollToPosition(addedIndex);
                    }
                }
                bubbleList.setVisibility(View.VISIBLE);
            }
            // The subclass is told last, after the strip already shows the new state.
            onContactsChanged(contactList);
        }

        @Override
        public void onSelectionLimitReached() {
            ContactListActivity.this.onSelectionLimitReached();
        }
    });

    /**
     * Extra contacts from the subclass. ContactLoadTask calls getContacts on this from its
     * background method and lists these contacts before device contacts.
     */
    public abstract ContactsResult getContactSource();
    /**
     * Called when an add would reach selector.selectionLimit, both by the selector and by the
     * typed-entry add button.
     */
    public abstract void onSelectionLimitReached();
    /**
     * Called for a typed email or phone entry that matches a unique-data group, with the key of
     * the first matching group.
     */
    public abstract void onDuplicateContact(ContactItem duplicatedContact, int key);
    /**
     * Receives the newest-first selection after every change.
     */
    public abstract void onContactsChanged(List<ContactItem> contactList);

    public LinearLayoutManager listLayoutManager;
    public ContactIndexAdapter contactAdapter;
    public LinearLayoutManager bubbleLayoutManager;
    public ContactBubbleAdapter bubbleAdapter;
    public ContactSearchView searchList;
    public FrameLayout defaultListContainer;
    public RecyclerView bubbleList;
    public EditText searchEditText;
    public TextView fastScrollIndex;
    public TextNavigationView navigationView;
    public ImageView resetImageView;
    public View underline;
    public ViewGroup contactMainLayout;


    /**
     * Builds the screen in order: adapter and divider, layout, search box, index bar, main list,
     * search view, bubble strip, and then the load task. The task's callbacks use the selector
     * subscribers that are registered earlier in this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One divider decoration is shared: it is handed to the adapter and also added to the main
        // list below.
        final ListDividerDecoration decor = new ListDividerDecoration(R.drawable.list_divider_gray_2,1,new int[]{-1});
        contactAdapter = new ContactIndexAdapter(this, decor);
        // The index adapter reads contacts and selection state from the shared selector.
        contactAdapter.contactSource = selector;
        addContentViewDefault(LayoutInflater.from(this).inflate(R.layout.activity_contacts_list, null));
        contactMainLayout = (ViewGroup) findViewById(R.id.contact_main_layout);
        defaultListContainer = (FrameLayout) findViewById(R.id.default_contact_list_container);
        underline = findViewById(R.id.underline);
        // Starts inactive and then follows the search box's focus through the listener below.
        underline.setActivated(false);
        searchEditText = (EditText)findViewById(R.id.et_edit_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text restores the index bar with the short labels and puts the default
                // list container back in place of the search view.
                if (s.length() == 0) {
                    resetImageView.setVisibility(View.GONE);

                    navigationView.setVisibility(View.VISIBLE);
                    navigationView.setTextList(ContactIndexAdapter.INDEX_LABELS_SHORT);

                    // addView throws if the view already has a parent, so each swap happens only
                    // when the target view is detached.
                    if (defaultListContainer.getParent() == null) {
                        contactMainLayout.removeView(searchList);
                        contactMainLayout.addView(defaultListContainer);
                    }

                } else {
                    resetImageView.setVisibility(View.VISIBLE);

                    navigationView.setVisibility(View.GONE);
                    // This is the reverse swap, done only while the search view is detached.
                    if (searchList.getParent() == null) {
                        contactMainLayout.removeView(defaultListContainer);
                        contactMainLayout.addView(searchList);
                    }
                }
                // The filter is applied on every change, including the empty string.
                searchList.setFilterText(s.toString());
            }

        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                underline.setActivated(hasFocus);
            }
        });

        resetImageView = (ImageView) findViewById(R.id.iv_reset);
        resetImageView.setVisibility(View.GONE);
        resetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text triggers afterTextChanged, which swaps the default list back
                // in.
                searchEditText.setText("");
            }
        });
        fastScrollIndex = (TextView)findViewById(R.id.tv_fast_scroll_index);
        fastScrollIndex.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Centres the popup label vertically: half the difference between the main
                // layout's height and the label's height, minus the status bar and action bar
                // heights. Example: (1600 − 200) / 2 − 60 − 150 = 490. This runs again on every
                // global layout pass.
                fastScrollIndex.setY((findViewById(R.id.main_layout).getHeight() - fastScrollIndex.getHeight()) / 2 - Utilities.getStatusBarHeight() - actionBar.getHeight());
            }
        });
        navigationView = (TextNavigationView)findViewById(R.id.tnv_navigation);
        navigationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a query is typed, the index bar does not consume touches.
                if (!CharSequenceUtil.isEmpty(searchEditText.getText().toString())) {
                    return false;
                }
                // Any touch on the bar hides the keyboard and takes focus from the search box.
                CommonUtils.hideKeyboard(searchEditText);
                searchEditText.clearFocus();

                // Up or cancel hides the popup label even when the finger ends outside every
                // label.
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    fastScrollIndex.setVisibility(View.INVISIBLE);
                }
                int pressedIdx = navigationView.indexAt(event.getRawX(), event.getRawY());
                // -1 means no label lies under the touch point; the event is still consumed so the
                // gesture stays with the bar.
                if (pressedIdx == -1) {
                    return true;
                }
                String longText = navigationView.getTextAt(pressedIdx);
                // Down shows the popup with the touched label, and move updates its text.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    fastScrollIndex.setText(longText);
                    fastScrollIndex.setVisibility(View.VISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    fastScrollIndex.setText(longText);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        // The scroll target comes from the label's first character and is computed
                        // before any mode switch.
                        int index = contactAdapter.positionForSection(longText.charAt(0));
                        // Touching "z" in short mode switches to the full labels. Touching "#" or
                        // the escaped label in full mode switches back to the short ones.
                        if (consonantMode && longText.equals("z")) {
                            switchConsonantMode(ContactListActivity.this, false);
                        } else if (!consonantMode && (longText.equals("#") || longText.equals("\u3131"))) {
                            switchConsonantMode(ContactListActivity.this, true);
                        }
                        // Puts the section's row at the top of the list with zero offset.
                        listLayoutManager.scrollToPositionWithOffset(index, 0);
                        break;
                }
                return true;
            }
        });

        navigationView.setTextList(ContactIndexAdapter.INDEX_LABELS_SHORT);
        // Set after the short labels are shown, so the flag matches what the bar displays.
        consonantMode = true;
        listLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView contactList = (RecyclerView) findViewById(R.id.rv_contact_list);
        contactList.setAdapter(contactAdapter);

        contactList.setLayoutManager(listLayoutManager);
        contactList.addItemDecoration(decor);
        contactList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch but returns false, so the list still scrolls.
                CommonUtils.hideKeyboard(searchEditText);
                searchEditText.clearFocus();
                return false;
            }
        });

        contactList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Both positions are captured now, and the mode check is posted to the application
                // handler so label changes happen after the scroll callback returns.
                int firstVisible = listLayoutManager.findFirstVisibleItemPosition();
                final int aSectionpos = contactAdapter.positionForSection('a');
                CloudApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (consonantMode) {
                            // Switches to the full labels once the first visible row reaches the
                            // 'a' section, and back to the short labels above it. For example,
                            // with 'a' at position 40, first visible 45 switches to full and 39
                            // switches back to short.
                            if (firstVisible >= aSectionpos) {
                                switchConsonantMode(ContactListActivity.this, false);
                            }
                        } else {
                            if (firstVisible < aSectionpos) {
                                switchConsonantMode(ContactListActivity.this, true);
                            }
                        }
                    }
                });
            }
        });

        searchList = new ContactSearchView(this);
        // The search adapter works on the same selector as the index list.
        searchList.getAdapter().contactSource = this.selector;
        searchList.setOnAddButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatApi statApi = CloudApplication.getInstance().statApi();
                ((StatManager) statApi).logEvent(getScreenName(), "typeadd", "tap");
                // The limit is checked before parsing, so over-limit input is rejected without
                // validation.
                if (selector.selectionLimit <= selector.selectedContacts.size()) {
                    ContactListActivity.this.onSelectionLimitReached();
                    return;
                }
                String filterText = searchEditText.getText().toString().trim();

                // Text containing both '@' and '.' is treated as an email, and anything else as a
                // phone number.
                if (filterText.contains("@") && filterText.contains(".")) {
                    //이메일
                    if (InputPatternChecker.isEmail(filterText)) {
                        // Typed entries get an empty name. The last argument is false here and
                        // true for the phone entry, mirroring the flag setUniqueData gives
                        // UniqueContactData.
                        ContactItem email = new ContactItem(ContactItem.Type.NORMAL, "", filterText, false);
                        // A match in any unique-data group goes to onDuplicateContact instead of
                        // being selected.
                        int keyOfDupe = selector.findKeyOf(email);
                        if (keyOfDupe  != -1) {
                            ContactListActivity.this.onDuplicateContact(email, keyOfDupe);
                        } else {
                            selector.setSelected(email, true);
                            // Clearing the box after a successful add returns the screen to the
                            // default list.
                            searchEditText.setText("");
                        }
                    } else {
                        //유효성 검사 실패시 메시지 표시
                        CloudToast.showResource(R.string.club_member_input_invalid_desc, Toast.LENGTH_SHORT);
                    }

                } else {
                    //전화번호
                    filterText = PhoneNumbers.normalizeNumber(filterText);
                    // The normalized number must be non-empty, start with one of the six listed
                    // prefixes and pass isMobile.
                    boolean isMobileNumber = !CharSequenceUtil.isEmpty(filterText) && (filterText.startsWith("010") || filterText.startsWith("011")
                            || filterText.startsWith("016") || filterText.startsWith("017") || filterText.startsWith("018") || filterText.startsWith("019"))
                            && InputPatternChecker.isMobile(filterText);

                    if (isMobileNumber) {
                        ContactItem number = new ContactItem(ContactItem.Type.NORMAL, "", filterText, true);
                        int keyOfDupe = selector.findKeyOf(number);
                        if (keyOfDupe  != -1) {
                            ContactListActivity.this.onDuplicateContact(number, keyOfDupe);
                        } else {
                            selector.setSelected(number, true);
                            searchEditText.setText("");
                        }
                    } else {
                        //유효성 검사 실패시 메시지 표시
                        CloudToast.showResource(R.string.club_member_input_invalid_desc, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        // Both adapters get refreshIndex on each selection change and reloadItems when contacts or
        // unique data change.
        selector.subscribers.add(contactAdapter);
        selector.subscribers.add(searchList.getAdapter());
        searchList.setOnTouchEventForRecyclerView(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(searchEditText);
                searchEditText.clearFocus();
                return false;
            }

        });

        bubbleList = (RecyclerView) findViewById(R.id.contact_bubble_list);
        bubbleList.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int bubbleSpace = ContactListActivity.this.getResources()
                    .getDimensionPixelOffset(R.dimen.contact_select_bubble_space);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every bubble except the first gets bubbleSpace on its left, so space appears
                // only between bubbles.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = 0;
                } else {
                    outRect.left = bubbleSpace;
                }
            }
        });
        bubbleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bubbleList.setLayoutManager(bubbleLayoutManager);
        bubbleAdapter = new ContactBubbleAdapter(this);
        bubbleAdapter.listener = new OnContactClickListener() {
            @Override
            public void onItemClick(ContactItem contactItem) {
                // Tapping a bubble deselects it, which reaches the selector listener above with a
                // removedIndex.
                selector.setSelected(contactItem, false);
            }
        };
        bubbleList.setAdapter(bubbleAdapter);

        // The tag separates list picks from search picks in the logged tap event.
        contactAdapter.listener = new PickListener("listpick");
        searchList.getAdapter().clickListener = new PickListener("searchpick");

        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        ContactLoadTask task = new ContactLoadTask(this);
        task.stopAndReturn();
        taskGroup.addTask(task);
    }

    /**
     * Changes the label list only when the requested mode differs, so repeated calls from the
     * scroll listener do nothing.
     */
    public static void switchConsonantMode(ContactListActivity activity, boolean enable) {
        if (activity.consonantMode != enable) {
            if (enable) {
                activity.navigationView.setTextList(ContactIndexAdapter.INDEX_LABELS_SHORT);
            } else {
                activity.navigationView.setTextList(ContactIndexAdapter.INDEX_LABELS_FULL);
            }
            activity.consonantMode = enable;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Must be called before picks are made: selectionLimit starts at 0, and with that value
     * setSelected rejects every add.
     */
    public void setSelectionLimit(int selectionLimit) {
        selector.setSelectionLimit(selectionLimit);
    }

    /**
     * {@code key} 에 주어진 그룹에 대해 이하 email 중복 검사가 수행됨. <br>
     * <ul>
     *   <li>이메일</li>
     *   <li>전화번호</li>
     * </ul>
     *
     * {@code setUniqueData} API를 호출하는 경우 오직 {@code key}에 대한 고유 데이터만 업데이트 됨
     *
     */
    public void setUniqueData(int key, Collection<BaseContactData> data) {
        // The selector also recomputes dimming and reloads every subscriber after storing the
        // data.
        selector.setUniqueData(key, data);
    }

    /**
     * Click handler shared by the index list and the search results; it toggles selection and logs
     * its tag.
     */
    public class PickListener implements OnContactClickListener {
        public final String tag;

        public PickListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onItemClick(ContactItem contactItem) {
            StatApi statApi = CloudApplication.getInstance().statApi();
            ((StatManager) statApi).logEvent(getScreenName(), tag, "tap");
            selector.setSelected(contactItem, !selector.isSelected(contactItem));
            // An attached search view means a query is active, so the query is cleared, which
            // swaps back to the default list, and the keyboard is hidden.
            if (searchList.getParent() != null) {
                searchEditText.setText("");
                CommonUtils.hideKeyboard(searchEditText);
                searchEditText.clearFocus();
            }
        }
    }

}
