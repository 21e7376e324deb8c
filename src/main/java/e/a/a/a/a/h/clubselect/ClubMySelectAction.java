/*
 * On a debounced tap, fills an option bottom sheet with the mode's item ids from getSelectArgs and
 * has the holder's activity show it as a filter. The mode must also be a ClubMyListHolder, or the
 * cast throws a ClassCastException.
 */
package e.a.a.a.a.h.clubselect;

import android.view.View;

import com.skt.prod.cloud.activities.club.ClubMyActivity;

import e.a.a.b.a.support.DebouncedClickListener;
import e.a.a.a.a.clubhandlers.ClubMyListHolder;
import app.ui.dialog.OptionBottomSheet;

public class ClubMySelectAction extends DebouncedClickListener {
    public final ClubMySelectBase mode;

    public ClubMySelectAction(ClubMySelectBase mode) {
        this.mode = mode;
    }

    @Override
    public void onDebouncedClick(View viewx) {
        int[] args = this.mode.getSelectArgs();
        ClubMyListHolder holder = (ClubMyListHolder) this.mode;
        OptionBottomSheet.Builder builder = new OptionBottomSheet.Builder(holder.host);
        builder.addItems(args);
        holder.activity.showFilter(builder);
    }
}
