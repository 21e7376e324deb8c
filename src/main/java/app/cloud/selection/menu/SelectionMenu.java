/*
 * A popup menu for file selections. It turns the selected files into a state number, and that
 * number decides which option items are enabled and which submenu ids are shown. The menu is built
 * by createMenu during field initialisation; the over-quota settings read there decide which
 * download-related options exist. The constructor then calls reset to apply the state for no
 * selection. Later, updateMenu in the base class runs computeMenuState and then applyState, which
 * stores the state that getMenuIds reads when option 1 is tapped. Subclasses must supply
 * setVisibleItems.
 */
package app.cloud.selection.menu;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;

import app.base.activity.ToolbarBaseActivity;
import app.fileoption.FileOptionHelper;
import app.fileoption.PopupMenuView;
import app.base.AppContext;
import e.a.a.b.a.support.DebouncedClickListener;
import app.overquota.OverQuotaPolicy;
import app.di.activities.AppComponent;
import app.startup.BaseCloudApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.common.CollectionUtil;

public abstract class SelectionMenu
extends SelectionMenuBase
{
    /**
     * Last value passed to applyState; getMenuIds reads it to pick submenu ids.
     */
    public int state = 0;
    /**
     * Built in a field initialiser, which runs after the superclass constructor but before
     * folderKey is assigned. The click listeners read folderKey only when tapped, by which time it
     * is set.
     */
    public final PopupMenuView menu = createMenu();
    public final String folderKey;

    public SelectionMenu(ToolbarBaseActivity toolbarBaseActivity, String folderKey)
    {
        super(toolbarBaseActivity);
        this.folderKey = folderKey;
        // Must come after folderKey and menu exist, since reset applies a state to menu and points
        // current at it.
        reset();
    }

    @Override
    public void applyState(int menuState)
    {
        state = menuState;
        // State 0 disables all six items. State 4 enables 6, 4 and 7. States 3, 5 and 6 also
        // enable 1. State 2 enables all six. Any other value, such as 1, is stored but leaves the
        // items as they were.
        switch (menuState)
        {
            case 0:
                menu.setItemEnabled(1, false);
                menu.setItemEnabled(6, false);
                menu.setItemEnabled(4, false);
                menu.setItemEnabled(7, false);
                menu.setItemEnabled(13, false);
                menu.setItemEnabled(52, false);
                break;
            case 4:
                menu.setItemEnabled(1, false);
                menu.setItemEnabled(6, true);
                menu.setItemEnabled(4, true);
                menu.setItemEnabled(7, true);
                menu.setItemEnabled(13, false);
                menu.setItemEnabled(52, false);
                break;
            case 3:
            case 5:
            case 6:
                menu.setItemEnabled(1, true);
                menu.setItemEnabled(6, true);
                menu.setItemEnabled(4, true);
                menu.setItemEnabled(7, true);
                menu.setItemEnabled(13, false);
                menu.setItemEnabled(52, false);
                break;
            case 2:
                menu.setItemEnabled(1, true);
                menu.setItemEnabled(6, true);
                menu.setItemEnabled(4, true);
                menu.setItemEnabled(7, true);
                menu.setItemEnabled(13, true);
                menu.setItemEnabled(52, true);
                break;
        }
    }

    @Override
    public int computeMenuState(ArrayList<FileData> files)
    {
        // An empty selection returns 0 before any file is examined.
        boolean bool1 = CollectionUtil.isEmpty(files);
        int i = 2;
        if (bool1)
            return 0;
        bool1 = false;
        boolean bool2 = false;
        // bool1 records that some file has subType 2. The loop stops at the first such file whose
        // defaultType is not 100, setting bool2, since later files cannot change the result.
        Iterator<FileData> iterator = files.iterator();
        while (iterator.hasNext())
        {
            FileData fileData = iterator.next();
            int j = fileData.subType;
            if (j != 2)
                continue;
            bool1 = true;
            j = fileData.defaultType;
            if (j != 100)
            {
                bool2 = true;
                break;
            }
        }
        // No subType 2 file gives 2. A single subType 2 file with defaultType 100 gives 6 if
        // shared and 5 if not. Any subType 2 file with another defaultType gives 4, and the rest
        // give 3. This method never returns 1, unlike the base class.
        if (bool1)
        {
            // Example: two files, one subType 2 with defaultType 100 and one subType 1, give bool1
            // true, bool2 false and size 2, so the result is 3.
            if ((files.size() == 1) && !bool2)
            {
                if (files.get(0).sharingYn)
                    i = 6;
                else
                    i = 5;
            }
            else if (bool2)
                i = 4;
            else
                i = 3;
        }
        return i;
    }

    public PopupMenuView createMenu()
    {
        PopupMenuView.Builder builder = new PopupMenuView.Builder(host, 0, false);
        builder.addOption(1, new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View view)
            {
                // Option 1 logs a stat with folderKey and then shows the ids chosen by getMenuIds
                // for the current state.
                FileOptionHelper.logSelectModeStat(folderKey, 1);
                setVisibleItems(getMenuIds());
            }
        });
        builder.addOption(6, new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View view)
            {
                // Option 6 shows the fixed default pair from the base class.
                setVisibleItems(getDefaultItems());
            }
        });
        // Settings are read only here, and menu is final, so the option set is fixed when this
        // object is built. isChangeDownloadButton picks which set is added, and
        // isPreventDownloadFunction drops its last entry.
        Object localObject = ((AppComponent) CloudApplication.getInstance().getPreferences()).getSettings().getValue();
        boolean bool = ((OverQuotaPolicy)localObject).isChangeDownloadButton;
        if (bool)
        {
            // Example: change flag on and prevent flag off gives options 1, 6, 7 and 52; change
            // off and prevent on gives 1, 6, 4 and 7.
            builder.addOption(7, new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View view)
                {
                    animateTo(7);
                }
            });
            localObject = ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).getSettings().getValue();
            bool = ((OverQuotaPolicy)localObject).isPreventDownloadFunction;
            if (!bool)
                builder.addOption(52, new DebouncedClickListener()
                {
                    @Override
                    public void onDebouncedClick(View view)
                    {
                        animateTo(52);
                    }
                });
        }
        else
        {
            builder.addOption(4, new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View view)
                {
                    animateTo(4);
                }
            });
            builder.addOption(7, new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(View view)
                {
                    animateTo(7);
                }
            });
            localObject = ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).getSettings().getValue();
            bool = ((OverQuotaPolicy)localObject).isPreventDownloadFunction;
            if (!bool)
                builder.addOption(13, new DebouncedClickListener()
                {
                    @Override
                    public void onDebouncedClick(View view)
                    {
                        animateTo(13);
                    }
                });
        }
        return builder.create(null);
    }

    public int[] getMenuIds()
    {
        // Examples: state 5 gives [19, 15, 0], state 6 gives [10, 15, 0], state 2 gives [15, 16,
        // 18, 0], and states 3 or 4 give [15, 0]. 15 is always present and 0 always ends the list.
        int i = state;
        List<Integer> list = new ArrayList<>();
        if (i == 5)
        {
            list.add(19);
        }
        if (i == 6)
        {
            list.add(10);
        }
        list.add(15);
        if (i == 2)
        {
            list.add(16);
            list.add(18);
        }
        list.add(0);
        Integer[] arrayOfInteger = list.toArray(new Integer[0]);
        // ArrayUtils.toPrimitive unboxes the Integer array into the int[] that setVisibleItems
        // takes.
        return org.apache.commons.lang3.ArrayUtils.toPrimitive(arrayOfInteger);
    }

    @Override
    public void reset()
    {
        // Recomputes and applies the state for no selection, then points the inherited current
        // field back at the main menu.
        updateMenu(null);
        current = menu;
    }
}
