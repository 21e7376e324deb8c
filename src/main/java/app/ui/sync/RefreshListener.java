/*
 * Overrides only the refresh and checked-state callbacks of its no-op base; both ignore the new
 * flag value and ask the presenter to refresh its view.
 */
package app.ui.sync;

import app.widget.FolderEvents;

public class RefreshListener extends FolderEvents.NoOpFolderEvents {

    public final TransferPresenter presenter;


    public RefreshListener(TransferPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onRefreshChanged(boolean isFolderRefreshing) {
        presenter.refreshView();
    }


    @Override
    public void onCheckedChanged(boolean isChecked) {
        presenter.refreshView();
    }

}
