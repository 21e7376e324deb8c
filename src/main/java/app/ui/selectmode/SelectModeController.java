/*
 * Builds a popup menu of four options, ids 6, 4, 8 and 13, each wired to a debounced listener that
 * holds this controller and makes the popup the current menu. applyState enables or disables the
 * options as a group, and the listeners read screenName and call back into this controller.
 */
package app.ui.selectmode;

import app.base.activity.ToolbarBaseActivity;
import app.cloud.selection.menu.SelectionMenuBase;
import app.fileoption.PopupMenuView;

public abstract class SelectModeController extends SelectionMenuBase {

    public final PopupMenuView buttonStates;

    public final String screenName;


    public SelectModeController(ToolbarBaseActivity activity, String screenName) {
        super(activity);
        this.screenName = screenName;

        PopupMenuView.Builder builder = new PopupMenuView.Builder(activity, 0, false);
        builder.addOption(6, new SelectAllClickListener(this));
        builder.addOption(4, new MoveClickListener(this));
        builder.addOption(8, new UnhideClickListener(this));
        builder.addOption(13, new DownloadClickListener(this));
        buttonStates = builder.create(null);

        // Must stay after buttonStates is assigned, since reset stores it in current.
        reset();
    }


    /**
     * 0 disables all four options, 1 enables every option except 13, and 2 enables all; any other
     * value leaves them as they were.
     */
    @Override
    public void applyState(int arg) {
        if (arg == 0) {
            buttonStates.setItemEnabled(6, false);
            buttonStates.setItemEnabled(4, false);
            buttonStates.setItemEnabled(8, false);
            buttonStates.setItemEnabled(13, false);
        }
        else if (arg == 1) {
            buttonStates.setItemEnabled(6, true);
            buttonStates.setItemEnabled(4, true);
            buttonStates.setItemEnabled(8, true);
            buttonStates.setItemEnabled(13, false);
        }
        else if (arg == 2) {
            buttonStates.setItemEnabled(6, true);
            buttonStates.setItemEnabled(4, true);
            buttonStates.setItemEnabled(8, true);
            buttonStates.setItemEnabled(13, true);
        }
    }


    @Override
    public void reset() {
        updateMenu(null);
        current = buttonStates;
    }


    /**
     * Builds a new array on each call, so callers may change it.
     */
    public final int[] getTabIndexes() {
        return new int[] { 20, 0 };
    }

}
