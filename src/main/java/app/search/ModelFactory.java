package app.search;

/**
 * Each get() call builds a new SearchResultFragment, not FileSearchResultFragment, and sets its
 * storyPresenter from storyPresenterProvider.
 */
public final class ModelFactory implements dagger.internal.Factory {

    public final javax.inject.Provider<StoryPresenter> storyPresenterProvider;

    public ModelFactory(javax.inject.Provider<StoryPresenter> storyPresenterProvider) {
        this.storyPresenterProvider = storyPresenterProvider;
    }

    @Override public Object get() {
        SearchResultFragment instance = new SearchResultFragment();
        instance.presenter = storyPresenterProvider.get();
        return instance;
    }
}
