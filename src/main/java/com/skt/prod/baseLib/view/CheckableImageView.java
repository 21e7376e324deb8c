/*
 * Adds android's checked state to an image view's drawable state while its checked flag is set.
 * Drawables that change with state then show the checked look. setChecked and toggle change the
 * flag and call refreshDrawableState, which rebuilds the state through onCreateDrawableState.
 */
package com.skt.prod.baseLib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class CheckableImageView extends AppCompatImageView implements Checkable {
   
    /**
     * The single state that onCreateDrawableState merges in while checked.
     */
    public static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    public boolean checked;

    public CheckableImageView(Context context) {
        super(context);
        this.checked = false;
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.checked = false;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        // Setting the same value again does nothing, so no state rebuild or redraw is triggered.
        if (checked != this.checked) {
            this.checked = checked;
            this.refreshDrawableState();
        }
    }

    public void toggle() {
        this.setChecked(!this.checked);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so a new checked state shows at once.
        this.invalidate();
    }
    

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, which mergeDrawableStates fills with state_checked; without it
        // the array could lack room for the merged state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isChecked()) {
            ImageView.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
