package app.pager;

import android.content.Context;
import android.graphics.Canvas;

public class DecayingTranslateView extends androidx.appcompat.widget.AppCompatImageView
{

    public DecayingTranslateView(Context context)
    {
        super(context);
    }

    // Shrinks any horizontal offset by a quarter per frame until it snaps to zero.
    @Override
    public void draw(Canvas canvas)
    {
        // For example, 100 becomes 75, then 56.25, then 42.19. At 1 or below it snaps to 0 and
        // stops invalidating.
        if(Math.abs(getTranslationX()) > 1.0F)
        {
            setTranslationX(0.75F * getTranslationX());
            invalidate();
        } else
        {
            setTranslationX(0.0F);
        }
        super.draw(canvas);
    }
}
