package support.collection;

import androidx.collection.LongSparseArray;

/**
 * Items looked up by their long id (file id, ticket id ...), kept sorted by id.
 */
public class ItemIndex<E> extends LongSparseArray<E> {
    public ItemIndex() {
        super();
    }

    public ItemIndex(int initialCapacity) {
        super(initialCapacity);
    }

    /** The position of the id in the index, or a negative number when it is absent. */
    public int indexOf(long id) {
        return indexOfKey(id);
    }
}
