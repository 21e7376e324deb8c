/*
 * Copies each animated frame value into the owning view's angle and redraws the view.
 */
package app.image.rotate;

import android.animation.ValueAnimator;

import com.skt.prod.cloud.activities.view.imageview.ImageRotateView;

public class RotateAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final ImageRotateView.RotationController owner;

    public RotateAnimatorUpdateListener(ImageRotateView.RotationController owner, ImageRotateView view) {

        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast requires an animator that produces Float values.
        owner.outer.angle = (Float) valueAnimator.getAnimatedValue();
        owner.outer.invalidate();
    }

}
