package app.ui.search;

import app.search.SearchRepository;

/**
 * The model under the search screen presenter: it reads the search repository the component
 * shares.
 */
public class StoryModel {
    public final SearchRepository searchRepository;

    public StoryModel(SearchRepository searchRepository) {
        this.searchRepository = searchRepository;
    }
}
