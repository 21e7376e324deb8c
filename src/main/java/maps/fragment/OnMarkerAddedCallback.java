package maps.fragment;

/**
 * Callback receiving a {@link DelegateHolder}.
 */
public interface OnMarkerAddedCallback {
    /**
     * The holder was built from a non-null marker delegate, because its constructor rejects null.
     */
    void onMarkerAdded(DelegateHolder delegateHolder);

}
