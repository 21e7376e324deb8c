/*
 * On each animation update, turns the window's status bar black. When the fragment's action bar
 * exists, it also animates the bar to black and sets actionBarResetPending. Both point arguments
 * are ignored.
 */
package app.gallery.main;

import android.graphics.Color;

import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import app.anim.ViewAnimState;
import e.a.a.a.c.j0.geometry.Point2;
import app.util.Utilities;

public class ActionBarColorListener implements ViewAnimState.UpdateListener {

    public final GalleryMainFragment host;


    public ActionBarColorListener(GalleryMainFragment host) {
        this.host = host;
    }

    public void onUpdate(Point2 point, Point2 point2) {
        final TActionBar actionBar = GalleryMainFragment.getActionBarView(this.host);
        // The status bar is set even when no action bar is found.
        Utilities.setStatusBarColor(host.getActivity().getWindow(), Color.BLACK);
        if (actionBar != null) {
            actionBar.animateTo(Color.BLACK);
            host.actionBarResetPending = true;
        }
    }
}
