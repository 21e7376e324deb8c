/*
 * A selection-mode popup menu whose subclasses supply animateTo, which acts on a chosen item id,
 * and setVisibleItems, which shows a list of ids. createMenu always adds options 1, 12 and 6, plus
 * either 52 or 13 as chosen by the over-quota policy settings. applyState enables item 12 only for
 * a non-zero mode.
 */
package app.favorite.menu;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;

import app.base.activity.ToolbarBaseActivity;
import app.cloud.selection.menu.SelectionMenu;
import app.base.AppContext;
import e.a.a.b.a.support.DebouncedClickListener;
import app.di.activities.AppComponent;
import app.fileoption.FileOptionHelper;
import app.fileoption.PopupMenuView;
import app.overquota.OverQuotaPolicy;
import app.startup.BaseCloudApplication;

public abstract class FileActionMenu extends SelectionMenu {
    public FileActionMenu(ToolbarBaseActivity activity, String folderKey) {
        super(activity, folderKey);
    }

    @Override
    public void applyState(int mode) {
        super.applyState(mode);
        // The base class applies its state first; then mode 0 disables item 12 and any other mode
        // enables it.
        menu.setItemEnabled(12, mode != 0);
    }

    @Override
    public PopupMenuView createMenu() {
        PopupMenuView.Builder builder = new PopupMenuView.Builder(host, 0, false);
        builder.addOption(1, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Option 1 logs its stat and passes getMenuIds to setVisibleItems; option 6 does
                // the same with getDefaultItems but logs nothing.
                FileOptionHelper.logSelectModeStat(folderKey, 1);
                setVisibleItems(getMenuIds());
            }
        });
        builder.addOption(12, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                FileOptionHelper.logSelectModeStat(folderKey, 12);
                animateTo(12);
            }
        });
        builder.addOption(6, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                setVisibleItems(getDefaultItems());
            }
        });
        // When isPreventDownloadFunction is set, neither 52 nor 13 is added. Otherwise
        // isChangeDownloadButton picks 52 over 13. Each check reads the settings through its own
        // application reference.
        if (!((OverQuotaPolicy) ((AppComponent) CloudApplication.getInstance().getComponent()).getSettings().getValue()).isPreventDownloadFunction) {
            if (((OverQuotaPolicy) ((AppComponent) ((BaseCloudApplication) AppContext.application).getComponent()).getSettings().getValue()).isChangeDownloadButton) {
                builder.addOption(52, new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        animateTo(52);
                    }
                });
            } else {
                builder.addOption(13, new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        animateTo(13);
                    }
                });
            }
        }

        return builder.create(null);
    }
}
