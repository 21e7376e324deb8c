package maps.dynamic;

import maps.fragment.internal.UploadListener;

/**
 * The listener a {@link LazyDelegate} hands to its creator: stores the new delegate and runs the
 * lifecycle calls that waited for it.
 */
public class DelegateReadyCallback<T extends UploadListener> implements ClinkClient<T> {

    public final LazyDelegate<T> owner;

    public DelegateReadyCallback(LazyDelegate<T> owner) {
        this.owner = owner;
    }

    @Override
    public void onDelegateReady(T delegate) {
        owner.delegate = delegate;
        owner.runPending();
    }
}
