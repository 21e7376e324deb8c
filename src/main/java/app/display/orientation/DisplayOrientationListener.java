/*
 * Reacts to device orientation readings only while the owner's banner is shown. It snaps the raw
 * angle to a quarter turn and stores it in the owner's savedY. When the display rotation differs
 * from the owner's savedX, it turns the banner's polar position model by that change and moves the
 * banner to the matching point around the screen centre. The thumbnail view is reoriented only
 * when the snapped angle has changed.
 */
package app.display.orientation;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;

import e.a.a.a.c.j0.geometry.Motion;
import e.a.a.a.c.j0.geometry.Point2;

public class DisplayOrientationListener extends OrientationEventListener {
    public final FloatingBannerManager owner;

    public DisplayOrientationListener(FloatingBannerManager owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (owner.isShown) {
            // -1 is OrientationEventListener's value for a device lying flat, where no angle can
            // be measured, so nothing is updated.
            if (orientation == -1) {
                return;
            }
            int prevContentStyle = owner.savedY;
            orientation += 0;
            int div = Math.abs(orientation);
            // Angular distance from upright on the circle, e.g. a reading of 340 gives min(340,
            // 20) = 20.
            int diff = Math.min(div, 360 - div);
            div = orientation;
            // Snap to the nearest multiple of 90 degrees unless close to upright
            if (diff < 50) {
                div = 0;
            } else {
                // Integer division rounds to the nearest multiple of 90, e.g. 130 gives 175 / 90 *
                // 90 = 90 and 310 gives 270; the % 360 below turns a result of 360 into 0.
                div = (orientation + 45) / 90 * 90;
            }
            owner.savedY = div % 360;
            // Converts display rotation 0..3 into degrees counted the other way round, e.g.
            // rotation 1 gives (4 - 1) % 4 * 90 = 270 and rotation 0 gives 0.
            int prevOrientation = (4 - owner.windowManager.getDefaultDisplay()
                    .getRotation()) % 4 * 90;
            if (prevOrientation != owner.savedX) {
                div = owner.savedX;
                owner.savedX = prevOrientation;
                owner.windowManager.getDefaultDisplay().getMetrics(owner.metrics);
                owner.isDragging = false;
                owner.resetScale();
                // Change from the old to the new rotation, kept in 0..359, e.g. old 0 and new 270
                // gives 270; it is added to the model angle in radians.
                div = (owner.savedX - div + 360) % 360;
                Motion motion = owner.positionModel;
                motion.angle += Math.toRadians((double) div);
                orientation = owner.metrics.widthPixels;
                div = owner.metrics.heightPixels;
                Motion current = owner.positionModel;
                // Turns the polar model (length, angle) around the centre of the freshly read
                // metrics into a point; subtracting half the banner size then gives moveTo the
                // top-left corner.
                Point2 position = new Point2((float) (orientation / 2) + current.length * (float) Math.cos(current.angle), (float) (div / 2) + owner.positionModel.length * (float) Math.sin(owner.positionModel.angle));
                position.x -= owner.halfBannerSize;
                position.y -= owner.halfBannerSize;
                owner.moveTo(Math.round(position.x), Math.round(position.y));
                owner.snapToEdge();
            }

            if (owner.savedY != prevContentStyle) {
                owner.thumbnailView.setOrientation(owner.savedY);
            }

        }
    }
}
