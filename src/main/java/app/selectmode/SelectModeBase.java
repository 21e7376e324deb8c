/*
 * Base for a selection menu whose popup holds two options, codes 6 and 23, wired to debounced
 * listeners that call back into this object. applyState enables or disables both options together.
 */
package app.selectmode;

import app.base.activity.ToolbarBaseActivity;
import app.cloud.selection.menu.SelectionMenuBase;
import app.fileoption.PopupMenuView;

public abstract class SelectModeBase extends SelectionMenuBase {

    public final String screenName;
    public final PopupMenuView layout;

    public SelectModeBase(ToolbarBaseActivity host, String screenName) {
        super(host);
        this.screenName = screenName;
        PopupMenuView.Builder builder = new PopupMenuView.Builder(this.host, 0, false);
        builder.addOption(6, new ApplyModeListener(this));
        builder.addOption(23, new RestoreListener(this));
        layout = builder.create(null);
        // Must follow the layout assignment, since reset stores layout in current.
        reset();
    }

    // Option items 6 and 23 are enabled only for selection states 1 and 2.
    @Override
    public void applyState(int state) {
        // States other than 0, 1 and 2 leave enablement unchanged.
        switch (state) {
            case 0:
                layout.setItemEnabled(6, false);
                layout.setItemEnabled(23, false);
                break;
            case 1:
            case 2:
                layout.setItemEnabled(6, true);
                layout.setItemEnabled(23, true);
                break;
        }
    }

    @Override
    public void reset() {
        updateMenu(null);
        current = layout;
    }

    public final int[] getModeCodes() {
        // Returns a new array each call, so a caller changing it affects nothing here.
        return new int[]{20, 0};
    }
}
