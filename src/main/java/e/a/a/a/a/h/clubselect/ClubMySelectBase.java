/*
 * Builds the popup menu for select mode once, in the constructor, and keeps it in selectMenu.
 * reset disables the option and makes this menu current. updateSelectMenu then enables the option
 * only while the selection list is non-empty. The option's click opens a bottom sheet through
 * ClubMySelectAction.
 */
package e.a.a.a.a.h.clubselect;

import app.common.CollectionUtil;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.Collection;

import app.base.activity.ToolbarBaseActivity;
import app.fileoption.AnimatedPopupController;
import app.fileoption.FileOptionHelper;
import app.fileoption.PopupMenuView;

/**
 * Select mode holding only option 29. The option is added only when PopupMenuView.isHeaderOption(29)
 * is false.
 */
public abstract class ClubMySelectBase extends AnimatedPopupController<MediaData> {
    public final PopupMenuView selectMenu;

    public ClubMySelectBase(ToolbarBaseActivity act) {
        super(act);
        PopupMenuView.Builder group = new PopupMenuView.Builder(host, 0, 0, false);
        ClubMySelectAction action = new ClubMySelectAction(this);
        if (!PopupMenuView.isHeaderOption(29)) {
            int icon = FileOptionHelper.getOptionIcon(29);
            int resolvedIcon;
            // display mode 1 uses the compact icon when one is defined
            if (group.options.mode != 1 || (resolvedIcon = FileOptionHelper.getSelectIcon(29)) <= 0) {
                resolvedIcon = icon;
            }
            int label = FileOptionHelper.getOptionTitle(29);
            group.addCustomOption(resolvedIcon, label, 29, action);
        }
        this.selectMenu = group.create(null);
    }

    /**
     * Item ids that ClubMySelectAction hands to the bottom sheet builder: 29 and 0.
     */
    public final int[] getSelectArgs() {
        return new int[]{29, 0};
    }

    @Override
    public void reset() {
        updateSelectMenu(null);
        // Called with null, so the option starts disabled before the menu becomes current.
        current = selectMenu;
    }

    public void updateSelectMenu(ArrayList<MediaData> medias) {
        if (CollectionUtil.isEmpty((Collection) medias)) {
            selectMenu.setItemEnabled(29, false);
        } else {
            selectMenu.setItemEnabled(29, true);
        }
    }
}
