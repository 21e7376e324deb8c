package app.transfer;

import java.util.ArrayList;

/**
 * Receives the items that passed a filter (for example the ones that may be uploaded).
 */
public interface FilterCallback<T> {
    void onResult(ArrayList<T> items);
}
