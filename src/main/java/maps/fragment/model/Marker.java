package maps.fragment.model;

import app.common.CollectionUtil;
import maps.ipc.delegates.MarkerDelegate;

/**
 * A marker on the map, backed by its remote marker delegate.
 */
public final class Marker {

    public final MarkerDelegate delegate;

    public Marker(MarkerDelegate delegate) {
        CollectionUtil.checkNotNull(delegate);
        this.delegate = delegate;
    }
}
