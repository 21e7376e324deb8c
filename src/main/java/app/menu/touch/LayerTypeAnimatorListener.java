/*
 * Renders a view on a hardware layer while an animation runs and removes the layer when the
 * animation ends.
 */
package app.menu.touch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.skt.prod.cloud.activities.view.floatingactionmenu.FloatingActionsMenu;

public class LayerTypeAnimatorListener extends AnimatorListenerAdapter {

    public final View view;

    public LayerTypeAnimatorListener(FloatingActionsMenu.ButtonAnimator menuListener, View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Dropping the layer releases its offscreen buffer once the animation ends.
        view.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
}
