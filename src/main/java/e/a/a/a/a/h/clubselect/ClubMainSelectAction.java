/*
 * On a debounced tap, fills an option bottom sheet with the select mode's item ids from
 * getSelectArgs and has the page's activity show it as a filter. The mode must also be a
 * ClubMainPageListener, or the cast fails.
 */
package e.a.a.a.a.h.clubselect;

import android.view.View;

import com.skt.prod.cloud.activities.club.ClubMainActivity;

import e.a.a.b.a.support.DebouncedClickListener;
import e.a.a.a.a.clubhandlers.ClubMainPageListener;
import app.ui.dialog.OptionBottomSheet;

public class ClubMainSelectAction extends DebouncedClickListener {
    public final SelectModeBase mode;

    public ClubMainSelectAction(SelectModeBase mode) {
        this.mode = mode;
    }

    @Override
    public void onDebouncedClick(View viewx) {
        int[] args = this.mode.getSelectArgs();
        ClubMainPageListener page = (ClubMainPageListener) this.mode;
        OptionBottomSheet.Builder builder = new OptionBottomSheet.Builder(page.host);
        builder.addItems(args);
        page.activity.showFilter(builder);
    }
}
