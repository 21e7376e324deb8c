package e.a.a.a.a.x.selectmode;

import android.content.Context;

import app.base.activity.ToolbarBaseActivity;
import app.cloud.selection.menu.SelectionMenu;

/**
 * Selection menu of a shared folder's file list. permission is the user's right in the folder
 * (2 can write); an option picked in the menu reaches onOptionSelected.
 */
public abstract class SelectModeBase extends SelectionMenu {
    public final Context context;
    public final int permission;

    public SelectModeBase(ToolbarBaseActivity activity, int permission, String screenName) {
        super(activity, screenName);
        this.context = activity;
        this.permission = permission;
    }

    public abstract void onOptionSelected(int option);

    @Override
    public void animateTo(int position) {
        onOptionSelected(position);
    }
}
