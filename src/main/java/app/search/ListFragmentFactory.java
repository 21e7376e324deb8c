package app.search;

/**
 * Each get() call builds a new SearchInitFragment and sets its uploadView from uploadViewProvider
 * at that moment.
 */
public final class ListFragmentFactory implements a0.c.c {

    public final b0.a.a<UploadView> uploadViewProvider;

    public ListFragmentFactory(b0.a.a<UploadView> uploadViewProvider) {
        this.uploadViewProvider = uploadViewProvider;
    }

    @Override public Object get() {
        SearchInitFragment instance = new SearchInitFragment();
        instance.uploadView = uploadViewProvider.get();
        return instance;
    }
}
