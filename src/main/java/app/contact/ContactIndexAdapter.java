package app.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.picker.ContactItemViewHolder;
import app.recycler.decor.ListDividerDecoration;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContactIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Refreshable {
    public static final char[] INDEX_SYMBOLS = new char[]{ '*', '#', 'ㄱ', 'ㄴ', 'ㄷ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅅ', 'ㅇ', 'ㅈ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };
    public static final ArrayList<String> INDEX_LABELS_SHORT = new ArrayList<>();
    public static final ArrayList<String> INDEX_LABELS_FULL = new ArrayList<>();
    public final ListDividerDecoration sectionIndexer;
    public final Context context;
    public final Map<Character, ArrayList<ContactItem>> sections = new LinkedHashMap<>();
    public final int[] sectionOffsets = new int[INDEX_SYMBOLS.length];
    public ContactSelector contactSource;
    public OnContactClickListener listener = null;

    static {
        Collections.addAll(INDEX_LABELS_SHORT, new String[]{"#", "ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ", "z"});
        Collections.addAll(INDEX_LABELS_FULL, new String[]{"#", "ㄱ", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"});
    }

    public ContactIndexAdapter(Context context, ListDividerDecoration sectionIndexer) {
        this.context = context;
        this.sectionIndexer = sectionIndexer;

        for(char symbol : INDEX_SYMBOLS) {
            this.sections.put(symbol, new ArrayList<>());
        }

        for(int i = 0; i < sectionOffsets.length; ++i) {
            sectionOffsets[i] = i;
        }
    }

    @Override
    public void reloadItems() {
        for(Map.Entry<Character, ArrayList<ContactItem>> entry : sections.entrySet()) {
            entry.getValue().clear();
        }

        for(ContactItem item : Collections.unmodifiableList(contactSource.contacts)) {

            char key = '\u0000';
            if(item.type == ContactItem.Type.RECENT) {
                key = '*';
            } else {
                String lowerCaseName = item.displayName.toLowerCase();
                if(!lowerCaseName.isEmpty()) {
                    key = lowerCaseName.charAt(0);
                    if(HangulUtils.HANGUL_BLOCKS.contains(Character.UnicodeBlock.of(key))) {
                        key = app.util2.HangulUtils.toJamo(key);
                        if(app.util2.HangulUtils.isDoubleConsonant(key)) {
                            // double consonants share the section of their single consonant
                            switch(key) {
                                case 'ㄲ': key = 'ㄱ'; break;
                                case 'ㄸ': key = 'ㄷ'; break;
                                case 'ㅃ': key = 'ㅂ'; break;
                                case 'ㅆ': key = 'ㅅ'; break;
                                case 'ㅉ': key = 'ㅈ'; break;
                                default: break;
                            }
                        }
                    } else if(!HangulUtils.isBasicLatinLetter(key)) {
                        key = '#';
                    }
                }
            }

            if(key > 0) {
                sections.get(key).add(item);
            }
        }

        rebuildSectionOffsets();
    }

    @Override
    public void refreshIndex() {
        rebuildSectionOffsets();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType) {
            case 1: return new HeaderViewHolder(LayoutInflater.from(this.context).inflate(R.layout.view_contact_index_item, parent, false));
            case 2: {
                View child = LayoutInflater.from(this.context).inflate(R.layout.view_contact_item, parent, false);
                return new ContactItemViewHolder(child, new OnContactClickListener() {
                    @Override
                    public void onItemClick(ContactItem contact) {
                        if(listener != null) {
                            listener.onItemClick(contact);
                        }
                    }
                });
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        int total = 0;
        for(char key : INDEX_SYMBOLS) {
            int size = sections.get(key).size();
            if(size != 0) {
                total += size + 1;
            }
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        for(int i = 0; i < sectionOffsets.length; ++i) {
            if(sectionOffsets[i] == position) {
                return 1;
            }
        }

        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch(getItemViewType(position)) {
            case 1: {
                int sectionIndex = -1;
                for(int i = sectionOffsets.length - 1; i > -1; --i) {
                    if(sectionOffsets[i] == position) {
                        sectionIndex = i;
                        break;
                    }
                }

                char sectionKey = INDEX_SYMBOLS[sectionIndex];
                // '*' is the section of recent contacts
                String indexTitle = '*' == sectionKey ? CloudApplication.getInstance().getString(R.string.share_invite_member_latest) : String.format("%c", sectionKey);
                HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
                headerHolder.titleView.setText(indexTitle);
                break;
            }
            case 2: {
                int sectionIndex = -1;
                for(int i = 0; i < sectionOffsets.length; ++i) {
                    if(sectionOffsets[i] > position) {
                        sectionIndex = i - 1;
                        break;
                    }
                }

                if(sectionIndex == -1) {
                    sectionIndex = sectionOffsets.length - 1;
                }

                int itemIndex = (position - sectionOffsets[sectionIndex]) - 1;
                char sectionKey = INDEX_SYMBOLS[sectionIndex];
                ContactItem item = sections.get(sectionKey).get(itemIndex);
                                ContactItemViewHolder itemHolder = (ContactItemViewHolder)holder;
                itemHolder.bind(item, null, contactSource.isSelected(item));
            }
        }
    }

    public final void rebuildSectionOffsets() {
        sectionOffsets[0] = 0;
        for(int i = 0; i < INDEX_SYMBOLS.length - 1; ++i) {
            char symbol = INDEX_SYMBOLS[i];
            if(sections.get(symbol).size() == 0) {
                sectionOffsets[i + 1] = sectionOffsets[i];
            } else {
                sectionOffsets[i + 1] = (sectionOffsets[i] + sections.get(symbol).size()) + 1;
            }
        }

        int[] skippedPositions = new int[sectionOffsets.length * 2];

        for(int i = 0; i < sectionOffsets.length; ++i) {
            skippedPositions[(i * 2) + 0] = sectionOffsets[i] - 1;
            skippedPositions[(i * 2) + 1] = sectionOffsets[i];
        }

        this.sectionIndexer.setSkippedPositions(skippedPositions);
        notifyDataSetChanged();
    }

    public int positionForSection(char key) {
        int position = 0;
        for(position = 0; position < INDEX_SYMBOLS.length; ++position) {
            if(key == INDEX_SYMBOLS[position]) {
                break;
            }
        }

        // an unknown key falls back to the first section
        if(position >= INDEX_SYMBOLS.length) {
            position = 0;
        }

        int recyclerItemPosition = 0;
        for(int i = 0; i < position; ++i) {
            char symbol = INDEX_SYMBOLS[i];
            int size = sections.get(symbol).size();
            if(size != 0) {
                recyclerItemPosition += size + 1;
            }
        }

        return recyclerItemPosition;
    }
}
