/*
 * Dagger factory whose get() builds a new SearchAutoCompleteFragment on each call and fills its
 * uploadListener field from the provider, taking one value per call.
 */
package app.search;

public final class ControllerFactory implements dagger.internal.Factory {

    public final javax.inject.Provider<UploadListener> uploadListenerProvider;

    public ControllerFactory(javax.inject.Provider<UploadListener> uploadListenerProvider) {
        this.uploadListenerProvider = uploadListenerProvider;
    }

    @Override public Object get() {
        SearchAutoCompleteFragment instance = new SearchAutoCompleteFragment();
        instance.uploadListener = uploadListenerProvider.get();
        return instance;
    }
}
