/*
 * Debounced tap handler for the select-mode download option: it sends a tap event under the owning
 * controller's screen name, then calls animateTo with 13, the id it is registered under.
 */
package app.ui.selectmode;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import e.a.a.b.a.support.DebouncedClickListener;

public class DownloadClickListener extends DebouncedClickListener {

    public final SelectModeController owner;


    public DownloadClickListener(SelectModeController controller) {
        owner = controller;
    }


    @Override
    public void onDebouncedClick(View v) {
        ((StatManager) CloudApplication.getInstance().getNetworkService())
                .sendEvent(owner.screenName, "selectmode.download", "tap");

        owner.animateTo(13);
    }

}
