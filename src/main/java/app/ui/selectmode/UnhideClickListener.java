/*
 * Debounced tap handler for the unhide option: it logs a tap through logEvent, with an extra
 * "unhide" label and a null last argument, under the controller's screen name, then calls
 * animateTo(8).
 */
package app.ui.selectmode;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import e.a.a.b.a.support.DebouncedClickListener;

public class UnhideClickListener extends DebouncedClickListener {

    public final SelectModeController owner;


    public UnhideClickListener(SelectModeController controller) {
        owner = controller;
    }


    @Override
    public void onDebouncedClick(View v) {
        ((StatManager) CloudApplication.getInstance().getNetworkService())
                .logEvent(owner.screenName, "selectmode.unhide", "tap", "unhide", null);

        owner.animateTo(8);
    }

}
