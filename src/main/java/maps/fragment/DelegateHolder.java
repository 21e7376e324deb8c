package maps.fragment;

import app.common.CollectionUtil;
import maps.fragment.internal.MarkerDelegateHandle;

public class DelegateHolder {

    /**
     * @param delegate May not be null.
     */
    public DelegateHolder(MarkerDelegateHandle delegate) {
        // Fails at construction on null, with the message "delegate".
        CollectionUtil.checkNotNull(delegate, "delegate");
    }
}
