package app.ui.search;

import app.search.SearchRepository;

/**
 * The model under the search screen presenter: it reads the search repository the component
 * shares.
 */
public class RecentKeywordModel {
    public final SearchRepository searchRepository;

    public RecentKeywordModel(SearchRepository searchRepository) {
        this.searchRepository = searchRepository;
    }
}
