/*
 * On a debounced tap in select mode, logs an upload-mine tap event for the mode's stat page and
 * passes option id 28 to the page activity's onProgressChanged. The mode must also be a
 * ClubMainPageListener.
 */
package e.a.a.a.a.h.clubselect;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import e.a.a.b.a.support.DebouncedClickListener;
import e.a.a.a.a.clubhandlers.ClubMainPageListener;

public class UploadMineSelectAction extends DebouncedClickListener {
    public final SelectModeBase mode;

    public UploadMineSelectAction(SelectModeBase m) {
        mode = m;
    }

    @Override
    public void onDebouncedClick(View viewx) {
        ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(mode.statPage, "selectmode.uploadmine", "tap");
        ((ClubMainPageListener) mode).activity.onProgressChanged(28);
    }
}
