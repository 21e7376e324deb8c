/*
 * Gives ViewPager pages a dim and parallax effect as they scroll. Pages left of the current one
 * are dimmed by up to 0.8 and pushed against the scroll, while the page to the right keeps full
 * brightness and no offset. Only pages that implement DimAmountListener receive the dim value.
 */
package app.pager;

import android.view.View;

import app.dim.listener.DimAmountListener;

import androidx.viewpager.widget.ViewPager.PageTransformer;

public class DimPageTransformer implements PageTransformer {


    public final void applyDim(View page, float dimAmount) {
        if (page instanceof DimAmountListener) {
            ((DimAmountListener) page).setDimAmount(dimAmount);
        }
    }

    @Override
    public void transformPage(View page, float position) {

        float pageWidth = page.getWidth();
        float positionOffsetPixels = pageWidth / 8.0f;
        if (position < -1.0f) {
            applyDim(page, 0.8f);
            page.setTranslationX(-(pageWidth + positionOffsetPixels));
        } else if (position <= 1.0f) {
            if (position == -1.0f) {
                applyDim(page, 0.8f);
            } else if (position <= 0.0f) {
                // The page's own scroll is undone and then an eighth of it is applied again, so it
                // lags; e.g. width 800, position -0.5: 0.5*800 - 0.5*100 = 350 px right, dim 0.4.
                float negativeCurve = -position;
                applyDim(page, 0.8f * negativeCurve);
                page.setTranslationX((negativeCurve * pageWidth) + (position * positionOffsetPixels));
            } else {
                applyDim(page, 0.0f);
                page.setTranslationX(0.0f);
            }
        } else {
            applyDim(page, 0.8f);
        }
    }

}
