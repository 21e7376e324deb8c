/*
 * Image view that, once aspectRatio is positive, rescales one measured side from the other. Width
 * drives height in LandScape, and height drives width in Portrait.
 */
package app.image.rotate;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class AspectRatioView extends AppCompatImageView {

    public enum MeasureType {
        LandScape,
        Portrait;
    }

    /**
     * -1 disables the adjustment, as does any value at or below zero.
     */
    public float aspectRatio = -1;
    public MeasureType measureType = MeasureType.LandScape;

    public AspectRatioView(Context context) {
        super(context);
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            // Example: width 400 and ratio 0.75 give height 300. In Portrait, height 300 gives
            // width 400.
            if (measureType == MeasureType.LandScape)
                setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * aspectRatio));
            else {
                float h = getMeasuredHeight();
                setMeasuredDimension((int) ((1 / aspectRatio) * h), getMeasuredHeight());
            }
        }
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setMeasureType(MeasureType measureType) {
        // This calls no requestLayout, so the new type takes effect on the next measure pass.
        this.measureType = measureType;
    }
}
