/*
 * Toggles a bottom padding on the view from getPaddedView and records in bottomPaddingApplied
 * whether it is on. Applying sets the bottom padding to getPaddingInsets().getContentOffset() and
 * clearing sets it to 0; both keep the other three sides as they were and call their subclass hook
 * first.
 */
package app.base.activity;

import android.view.View;

import app.fileoption.AnimatedPopupController;
import com.skt.prod.cloud.model.MediaData;

public abstract class PaddedFragment extends ToolbarBaseActivity {
    public boolean bottomPaddingApplied = false;

    public boolean isBottomPaddingApplied() {
        return bottomPaddingApplied;
    }

    public abstract void onBottomPaddingCleared();
    public abstract void onBottomPaddingApplied();
    public abstract AnimatedPopupController<MediaData> getPaddingInsets();

    public void clearBottomPadding() {
        bottomPaddingApplied = false;
        onBottomPaddingCleared();
        View view = getPaddedView();
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), 0);
    }

    public void applyBottomPadding() {
        bottomPaddingApplied = true;
        onBottomPaddingApplied();
        View view = getPaddedView();
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                getPaddingInsets().getContentOffset());
    }

    public abstract View getPaddedView();

    @Override
    public void onBackPressed() {
        // While padding is applied, a back press only clears it; the activity's own back handling
        // runs on the next press.
        if (bottomPaddingApplied) {
            clearBottomPadding();
        } else {
            super.onBackPressed();
        }
    }

}
