package maps.dynamic;

/**
 * Told when the lazily created delegate of type T exists.
 */
public interface ClinkClient<T> {
    void onDelegateReady(T delegate);
}
