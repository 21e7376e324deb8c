/*
 * Counts repeats of a rotation animator on the owning view and reports each new count to its
 * repeat listener, if one is set. Start, cancel and end do nothing.
 */
package app.image.rotate;

import android.animation.Animator;

import com.skt.prod.cloud.activities.view.imageview.ImageRotateView;

public class RotateAnimatorListener implements Animator.AnimatorListener {

    public final ImageRotateView.RotationController owner;

    public RotateAnimatorListener(ImageRotateView.RotationController owner, ImageRotateView view) {
        this.owner = owner;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        // Incremented before notifying, so the listener receives the count including this repeat.
        owner.outer.repeatCount++;
        if (owner.outer.repeatListener != null) {
            owner.outer.repeatListener.onAnimationRepeat(owner.outer.repeatCount);
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }
}
