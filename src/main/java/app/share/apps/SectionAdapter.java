/*
 * Lays out a flat RecyclerView list of sections, each a header row followed by its children.
 * headers keeps the section order and childrenByHeader maps each header to its children, so a
 * section spans 1 + child-count positions. Position lookups walk the sections in order,
 * subtracting each section's size until the position falls inside one.
 */
package app.share.apps;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class SectionAdapter<H extends SectionAdapter.HeaderItem, D extends SectionAdapter.ChildItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList<H> headers = new ArrayList<>();
    /**
     * Keyed by header, so header types need consistent equals and hashCode.
     */
    public final Map<H, ArrayList<D>> childrenByHeader = new HashMap<>();

    public void addSection(H header) {
        headers.add(header);
        childrenByHeader.put(header, new ArrayList<D>());
    }

    public void clearSection(H section) {
        ArrayList<D> children = childrenByHeader.get(section);
        children.clear();
    }

    public ArrayList<D> getChildren(H header) {
        return childrenByHeader.get(header);
    }

    public int getChildCount(H header) {
        ArrayList<D> children = childrenByHeader.get(header);
        return children != null ? children.size(): 0;
    }

    public D getChild(int position) {
        for (int i = 0; i < headers.size(); i++) {
            H header = headers.get(i);
            // The decrement steps past the header row. Example: with sections of 2 and 3 children,
            // position 4 becomes 3 (not under 2) and then 1; in the second section it becomes 0,
            // and that section's first child is returned.
            if (--position < childrenByHeader.get(header).size()) {
                return childrenByHeader.get(header).get(position);
            }
            position -= childrenByHeader.get(header).size();
        }

        return null;
    }

    /**
     * Returns a header only when position lands exactly on a header row, otherwise null. Example:
     * sections of 2 and 3 children put their headers at 0 and 3, so position 1 gives null.
     */
    public H getHeader(int position) {
        for (int i = 0; i < headers.size(); i++) {
            H header = headers.get(i);
            if (position == 0) {
                return headers.get(i);
            }
            position -= childrenByHeader.get(header).size() + 1;
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < headers.size(); i++) {
            H header = headers.get(i);
            if (position == 0) {
                return headers.get(i).getViewType();
            }
            if (--position < childrenByHeader.get(header).size()) {
                // Every child row reports the view type of its section's first child, so all
                // children in one section share one view type.
                return childrenByHeader.get(header).get(0).getViewType();
            }
            position -= childrenByHeader.get(header).size();
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        int size = headers.size();
        for (H header : headers) {
            size += getChildCount(header);
        }

        return size;
    }

    /**
     * A new header becomes a section appended last, so children can be added without calling
     * addSection first.
     */
    public void addChild(H header, D item) {
        ArrayList<D> children = childrenByHeader.get(header);
        if (children == null) {
            headers.add(header);
            childrenByHeader.put(header, new ArrayList<D>());
        }
        children = childrenByHeader.get(header);
        children.add(item);
    }

    /**
     * Searches the map rather than headers; if an item sits in several sections, the one returned
     * follows HashMap iteration order.
     */
    public H findSection(D item) {
        for (Map.Entry<H, ArrayList<D>> headerListEntry : childrenByHeader.entrySet()) {
            if (headerListEntry.getValue().contains(item)) {
                return headerListEntry.getKey();
            }
        }

        return null;
    }

    public interface HeaderItem extends ViewTyped {

    }

    public interface ChildItem extends ViewTyped {

    }

    public interface ViewTyped {
        int getViewType();
    }
}
