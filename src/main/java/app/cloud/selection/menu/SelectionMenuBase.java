/*
 * Base for selection popup menus over FileData. updateMenu turns a file list into a state number
 * with computeMenuState and hands it to the subclass's applyState. Subclasses also decide which
 * item ids become visible, and getDefaultItems supplies a fixed pair they can share.
 */
package app.cloud.selection.menu;

import com.skt.prod.cloud.model.FileData;

import app.base.activity.ToolbarBaseActivity;
import app.fileoption.AnimatedPopupController;

import java.util.ArrayList;

import app.common.CollectionUtil;

public abstract class SelectionMenuBase
extends AnimatedPopupController<FileData>
{
    public SelectionMenuBase(ToolbarBaseActivity toolbarBaseActivity)
    {
        super(toolbarBaseActivity);
    }

    public abstract void applyState(int menuState);

    /**
     * Returns 0 when CollectionUtil.isEmpty reports true for the list, 1 if any file has subType 2,
     * and 2 otherwise. Subclasses override this with their own numbering.
     */
    public int computeMenuState(ArrayList<FileData> list)
    {
        int menuState = 0;
        boolean isEmpty = CollectionUtil.isEmpty(list);
        if (isEmpty)
        {
            menuState = 0;
        }
        else
        {
            boolean hasDirectory = false;
            // Stops at the first file with subType 2, since one such file fixes the result at 1.
            for (FileData file : list)
            {
                if (file.subType == 2)
                {
                    hasDirectory = true;
                    break;
                }
            }
            if (hasDirectory)
            {
                menuState = 1;
            }
            else
            {
                menuState = 2;
            }
        }
        return menuState;
    }

    /**
     * Builds a new array on every call, so a caller may change the one it gets.
     */
    public final int[] getDefaultItems()
    {
        return new int[]{6, 0};
    }

    public abstract void setVisibleItems(int[] iArr);

    /**
     * computeMenuState can be overridden, so the numbers reaching applyState follow the subclass's
     * scheme, and the two methods must agree.
     */
    public final void updateMenu(ArrayList<FileData> files)
    {
        int menuState = computeMenuState(files);
        applyState(menuState);
    }
}
