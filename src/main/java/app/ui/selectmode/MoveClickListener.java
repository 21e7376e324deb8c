/*
 * Debounced tap handler for the select-mode move option: it sends a tap event under the
 * controller's screen name, then calls animateTo with 4, the id this listener is registered under.
 */
package app.ui.selectmode;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import e.a.a.b.a.support.DebouncedClickListener;

public class MoveClickListener extends DebouncedClickListener {

    public final SelectModeController owner;


    public MoveClickListener(SelectModeController controller) {
        owner = controller;
    }


    @Override
    public void onDebouncedClick(View v) {
        ((StatManager) CloudApplication.getInstance().getNetworkService())
                .sendEvent(owner.screenName, "selectmode.move", "tap");

        owner.animateTo(4);
    }

}
