package app.search;

/**
 * Each get() call builds a new SearchAutoCompleteFragment and sets its uploadListener from
 * uploadListenerProvider.
 */
public final class ControllerFactory implements a0.c.c {

    public final b0.a.a<UploadListener> uploadListenerProvider;

    public ControllerFactory(b0.a.a<UploadListener> uploadListenerProvider) {
        this.uploadListenerProvider = uploadListenerProvider;
    }

    @Override public Object get() {
        SearchAutoCompleteFragment instance = new SearchAutoCompleteFragment();
        instance.uploadListener = uploadListenerProvider.get();
        return instance;
    }
}
