/*
 * Lists shared folders with share-specific row holders and option sets. Row type 0 is built and
 * bound as a ShareRowHolder with the usual check, click, long-click and more listeners, the
 * current selection mode and no type badge. Other types fall back to the base list. Folders get
 * share option sets, and files get the default options of the file actions.
 */
package app.share.folder.list;

import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.model.FileData;

import app.base.activity.SelectableItem;
import app.browse.main.FileListFragment;
import app.club.ui.holder.RowViewHolder;
import app.fileoption.FileOptionHelper;
import app.pager.FloatingActionButton;
import app.share.folder.holder.ShareRowHolder;

public class SharedFolderListFragment extends FileListFragment {
    @Override
    public void attach(FloatingActionButton fab) {
        super.attach(fab);
        // Set after super.attach, so this value is the one left in place for the button.
        fab.setLongPressEnabled(false);
    }

    @Override
    public int[] getOptions(FileData data) {
        if (data.subType == 2) {
            // The shown folder gets the shared-folder set only while it is being shared. Any other
            // folder, and the shown folder when not shared, gets the select-share set.
            if (data.folderId == this.folderId && data.sharingYn) {
                return FileOptionHelper.folderSharedOptions;
            }
            return FileOptionHelper.selectShareOptions;
        }
        return this.fileActions.getDefaultOptions(data);
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(true);
        super.setupActionBar(actionBar);
    }

    @Override
    public RowViewHolder createRowViewHolder(View view, int viewType) {
        if (viewType != 0) {
            return super.createRowViewHolder(view, viewType);
        }
        return new ShareRowHolder(view);
    }

    @Override
    public void bindRow(RowViewHolder holder, SelectableItem<FileData> row) {
        // Only type 0 is cast to ShareRowHolder, so holders from createRowViewHolder for that type
        // must be of that class.
        if (getRowType(row) == 0) {
            ShareRowHolder shareHolder = (ShareRowHolder) holder;
            shareHolder.setItemCheckedChangeListener(createCheckedChangeListener());
            shareHolder.setFileClickListener(createClickListener());
            shareHolder.setFileLongClickListener(createLongClickListener());
            shareHolder.setMoreClickListener(createMoreClickListener());
            shareHolder.setMode(this.selectionMode, false);
            shareHolder.setMShowTypeBadge(false);
            shareHolder.setRow(row);
            return;
        }
        super.bindRow(holder, row);
    }

    /**
     * Path changes are ignored by this list.
     */
    public void onPathChanged(String path, String entered) {
    }

    @Override
    public int getCheckIcon() {
        return R.drawable.icon_24_selectmode_selector;
    }

    @Override
    public boolean isViewModeEnabled() {
        return false;
    }
}
