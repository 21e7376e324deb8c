package app.ui.search;

/**
 * Presents the recent keywords of the search screen from its model.
 */
public class RecentKeywordPresenter {
    public final RecentKeywordModel model;

    public RecentKeywordPresenter(RecentKeywordModel model) {
        this.model = model;
    }
}
