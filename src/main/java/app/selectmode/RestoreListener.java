/*
 * Debounced click handler that logs a restore tap under the owner's screen name, then calls the
 * owner's animateTo.
 */
package app.selectmode;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import e.a.a.b.a.support.DebouncedClickListener;

public class RestoreListener extends DebouncedClickListener {

    public final SelectModeBase owner;

    public RestoreListener(SelectModeBase owner) {
        this.owner = owner;
    }

    @Override
    public void onDebouncedClick(View v) {
        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(owner.screenName, "selectmode.restore", "tap");
        // 23 matches the option code this listener is registered under in SelectModeBase.
        owner.animateTo(23);
    }
}
