package app.contact.model;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders keys of type T by a Collator on their text (as written in the user's language); a null
 * key comes first.
 */
public class CollatorComparator<T> implements Comparator<T> {
    private final Collator collator;

    public CollatorComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public int compare(T a, T b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return collator.compare(a.toString(), b.toString());
    }
}
