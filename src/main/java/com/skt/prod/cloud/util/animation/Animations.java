package com.skt.prod.cloud.util.animation;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The running view animations of the app's screens: at most one per view. Animators made between
 * beginGroup(name) and beginGroup(null) carry that group name. All calls come from the main thread.
 */
public final class Animations {
    private static final List<ViewAnimator> ACTIVE = new ArrayList<>();
    private static String currentGroup;

    private Animations() {
    }

    /** Names the group of the animators made from now on; null ends the group. */
    public static void beginGroup(String group) {
        currentGroup = group;
    }

    /** A new animator for the view (its start() runs it). */
    public static ViewAnimator animate(View view) {
        cancel(view, false);
        ViewAnimator animator = new ViewAnimator(view, currentGroup);
        ACTIVE.add(animator);
        return animator;
    }

    public static boolean isAnimating(View view) {
        for (ViewAnimator animator : ACTIVE) {
            if (animator.view == view && animator.isRunning()) {
                return true;
            }
        }
        return false;
    }

    /** Stops the view's animations; with jumpToEnd they finish at their end values. */
    public static void cancel(View view, boolean jumpToEnd) {
        for (ViewAnimator animator : new ArrayList<>(ACTIVE)) {
            if (animator.view == view) {
                animator.cancel(jumpToEnd);
                ACTIVE.remove(animator);
            }
        }
    }

    /** Stops the animations of every view shown in that context (a screen). */
    public static void cancelAll(Context context, boolean jumpToEnd) {
        for (ViewAnimator animator : new ArrayList<>(ACTIVE)) {
            if (belongsTo(animator.view.getContext(), context)) {
                animator.cancel(jumpToEnd);
                ACTIVE.remove(animator);
            }
        }
    }

    static void finished(ViewAnimator animator) {
        ACTIVE.remove(animator);
    }

    private static boolean belongsTo(Context viewContext, Context context) {
        Context c = viewContext;
        while (c != null) {
            if (c == context) {
                return true;
            }
            c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null;
        }
        return false;
    }
}
