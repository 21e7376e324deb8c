package app.search;

import app.ui.search.AutoCompleteModel;

/**
 * Presents the keyword suggestions of the search screen from its model.
 */
public class AutoCompletePresenter {
    public final AutoCompleteModel model;

    public AutoCompletePresenter(AutoCompleteModel model) {
        this.model = model;
    }
}
