/*
 * Holds a TActionBar.ColorAnimator and, when an animation is canceled or ends, asks the animator
 * to set up its end values unless that state's reverse flag is set. The action bar argument is not
 * stored.
 */
package app.actionbar.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

public class ActionBarAnimatorAdapter extends AnimatorListenerAdapter {
    public final TActionBar.ColorAnimator state;

    public ActionBarAnimatorAdapter(TActionBar.ColorAnimator state, TActionBar actionBar) {
        this.state = state;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        if (!this.state.reverse) {
            animator.setupEndValues();
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (!this.state.reverse) {
            animator.setupEndValues();
        }
    }
}
