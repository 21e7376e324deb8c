/*
 * Back handler for the file list that consumes back presses for the interceptor and for selection
 * mode.
 */
package app.browse.main;

import app.base.activity.SelectionMode;
import app.ui.base.list.BaseFragment;

public class SelectionBackHandler implements BaseFragment.BackHandler {
    private final FileListFragment fragment;

    public SelectionBackHandler(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleBack() {
        boolean handled = false;

        if (fragment.handleBackInterceptor()) {
            handled = true;
        }
        else if (fragment.selectionMode == SelectionMode.SELECTION) {
            // In selection mode the shadow header gets the press first; if it declines, selection
            // mode ends, and either way the press counts as handled.
            if (fragment.getShadowHeader(false).handleBack()) {
                handled = true;
            } else {
                fragment.setSelectionMode(SelectionMode.NORMAL);
                handled = true;
            }
        }

        return handled;
    }
}
