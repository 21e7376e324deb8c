package com.skt.prod.cloud;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;

/**
 * The colour a view lies on, as the window draws it: the window's background, then each view drawn
 * before it (its ancestors and the siblings under it) that covers its middle, their plain colour
 * backgrounds laid over one another with their alpha. The host's text drawing (Robolectric's legacy
 * graphics) paints no pixels, so the colours are read from the views.
 */
public final class OnScreen {

    private OnScreen() {
    }

    /** The opaque colour under the view's middle. */
    public static int behind(View view) {
        Rect shown = new Rect();
        assertTrue(view + " is not on the screen", view.isShown() && view.getGlobalVisibleRect(shown));
        int[] colour = {Color.WHITE};
        paint(view.getRootView(), view, shown.centerX(), shown.centerY(), colour);
        return colour[0];
    }

    /** Lays the view's background over the colour, then its children's in drawing order; true once the target is reached. */
    private static boolean paint(View view, View target, int x, int y, int[] colour) {
        if (view == target) {
            return true;
        }
        Rect rect = new Rect();
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0 || !view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) {
            return false;
        }
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            int argb = ((ColorDrawable) background).getColor();
            int alpha = Math.round(Color.alpha(argb) * view.getAlpha());
            colour[0] = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(argb, alpha), colour[0]);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (paint(((ViewGroup) view).getChildAt(i), target, x, y, colour)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A view drawn after it (in its parent's drawing order), not one it lies in, covers its middle with an opaque colour: it can't be seen. */
    public static boolean covered(View view) {
        Rect shown = new Rect();
        assertTrue(view + " is not on the screen", view.isShown() && view.getGlobalVisibleRect(shown));
        return cover(view.getRootView(), view, shown.centerX(), shown.centerY(), new boolean[1]);
    }

    private static boolean cover(View view, View target, int x, int y, boolean[] passed) {
        Rect rect = new Rect();
        if (view == target) {
            passed[0] = true;
        } else if (view.getVisibility() == View.VISIBLE && view.getAlpha() == 1 && view.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
            if (passed[0] && view.getBackground() instanceof ColorDrawable && Color.alpha(((ColorDrawable) view.getBackground()).getColor()) == 255) {
                return true;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                if (cover(((ViewGroup) view).getChildAt(((ViewGroup) view).getChildDrawingOrder(i)), target, x, y, passed)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text colour, laid over what the view lies on, reads on it (a contrast of 4.5:1 at least). */
    public static void assertReadable(View view, int textColor) {
        int background = behind(view);
        double contrast = ColorUtils.calculateContrast(ColorUtils.compositeColors(textColor, background), background);
        assertTrue(view + String.format(": text #%08x on #%08x, contrast %.2f", textColor, background, contrast), contrast >= 4.5);
    }
}
