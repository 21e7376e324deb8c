package app.gallery.select;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.List;

import app.base.activity.ToolbarBaseActivity;
import app.di.activities.AppComponent;
import app.fileoption.PopupMenuView;
import app.overquota.OverQuotaPolicy;
import e.a.a.b.a.support.DebouncedClickListener;

/**
 * Bottom menu of the gallery's select mode. Each option reports its id to onMenuClicked; the
 * "more" option (33) hands the ids that do not fit the bar to onMoreMenuClicked. The download
 * option follows the over-quota policy in force when the menu is built, so callers build a new
 * helper when the policy changes.
 */
public abstract class UploadMenu {

    public final ToolbarBaseActivity activity;
    public final String statName;
    public final boolean showMore;
    public PopupMenuView menuBar;
    private final List<Integer> barIds = new ArrayList<>();

    public UploadMenu(ToolbarBaseActivity activity, String statName, boolean showMore) {
        this.activity = activity;
        this.statName = statName;
        this.showMore = showMore;
        reset();
    }

    public abstract void onMenuClicked(int actionId);

    public abstract void onMoreMenuClicked(int[] menuIdentifiers);

    /** Builds the bar afresh, with nothing selected yet. */
    public void reset() {
        barIds.clear();
        PopupMenuView.Builder builder = new PopupMenuView.Builder(activity, 0, false);
        add(builder, 18);
        add(builder, 6);
        OverQuotaPolicy policy = ((AppComponent) CloudApplication.getInstance().getPreferences()).getSettings().getValue();
        boolean preventDownload = policy != null && policy.isPreventDownloadFunction;
        if (!preventDownload) {
            add(builder, policy != null && policy.isChangeDownloadButton ? 52 : 13);
        }
        if (showMore) {
            builder.addOption(33, new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    onMoreMenuClicked(new int[]{15, 16, 7});
                }
            });
        } else {
            add(builder, 7);
        }
        menuBar = builder.create(null);
        update(null);
    }

    /** The options act on the selection, so they are enabled only while something is selected. */
    public void update(List<MediaData> selected) {
        boolean enabled = selected != null && !selected.isEmpty();
        for (int id : barIds) {
            menuBar.setItemEnabled(id, enabled);
        }
    }

    /** The bar has no sub menus, so back is left to the screen. */
    public boolean handleBack() {
        return false;
    }

    private void add(PopupMenuView.Builder builder, final int id) {
        barIds.add(id);
        builder.addOption(id, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onMenuClicked(id);
            }
        });
    }
}
