/*
 * Builds the select-mode popup menu with upload-mine, download and select options, each wired to
 * its own debounced action that refers back to this mode. Those actions pass statPage with the
 * statistics events they log. reset disables all the options and makes this menu current, and
 * updateSelectMenu enables them again once the selection is non-empty.
 */
package e.a.a.a.a.h.clubselect;

import app.common.CollectionUtil;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.Collection;

import app.base.activity.ToolbarBaseActivity;
import app.fileoption.AnimatedPopupController;
import app.fileoption.PopupMenuView;

public abstract class SelectModeBase extends AnimatedPopupController<MediaData> {
    /**
     * Page name reported with the upload-mine and download tap events.
     */
    public String statPage;
    public final PopupMenuView selectMenu;

    public SelectModeBase(ToolbarBaseActivity act, String statPage) {
        super(act);
        this.statPage = statPage;
        PopupMenuView.Builder options = new PopupMenuView.Builder(host, 0, false);
        // option ids: 28 upload mine, 13 download, 29 select
        options.addOption(28, new UploadMineSelectAction(this));
        options.addOption(13, new DownloadSelectAction(this));
        options.addOption(29, new ClubMainSelectAction(this));
        this.selectMenu = options.create(null);
    }

    /**
     * Item ids that the select action passes to the bottom sheet builder: 29 and 0.
     */
    public final int[] getSelectArgs() {
        return new int[]{29, 0};
    }

    @Override
    public void reset() {
        updateSelectMenu(null);
        current = selectMenu;
    }

    public void updateSelectMenu(ArrayList<MediaData> medias) {
        // When CollectionUtil.isEmpty returns true for the list, including the null passed by
        // reset, all three options are disabled.
        if (CollectionUtil.isEmpty((Collection) medias)) {
            selectMenu.setItemEnabled(28, false);
            selectMenu.setItemEnabled(13, false);
            selectMenu.setItemEnabled(29, false);
            return;
        }
        selectMenu.setItemEnabled(28, true);
        selectMenu.setItemEnabled(13, true);
        selectMenu.setItemEnabled(29, true);
    }
}
