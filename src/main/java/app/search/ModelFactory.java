package app.search;

/**
 * Each get() call builds a new SearchResultFragment, not SearchResultFragment2, and sets its
 * storyPresenter from storyPresenterProvider.
 */
public final class ModelFactory implements a0.c.c {

    public final b0.a.a<StoryPresenter> storyPresenterProvider;

    public ModelFactory(b0.a.a<StoryPresenter> storyPresenterProvider) {
        this.storyPresenterProvider = storyPresenterProvider;
    }

    @Override public Object get() {
        SearchResultFragment instance = new SearchResultFragment();
        instance.storyPresenter = storyPresenterProvider.get();
        return instance;
    }
}
