/*
 * Click listener that opens or closes the floating action menu by calling its toggle on each
 * click.
 */
package app.menu.touch;

import android.view.View;

import com.skt.prod.cloud.activities.view.floatingactionmenu.FloatingActionsMenu;

public class MenuToggleClickListener implements View.OnClickListener {

    public final FloatingActionsMenu menu;

    public MenuToggleClickListener(FloatingActionsMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.toggle();
    }
}
