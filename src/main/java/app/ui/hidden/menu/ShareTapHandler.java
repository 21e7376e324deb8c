/*
 * Debounced tap handler for menu option 1 that applies the owner's four share action ids in one
 * call. It then logs a share tap event tagged with the owner's source; the network service must be
 * castable to StatManager.
 */
package app.ui.hidden.menu;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.stat.api.StatApi;
import e.a.a.b.a.support.DebouncedClickListener;

public class ShareTapHandler extends DebouncedClickListener {

    public final MediaMenu owner;

    public ShareTapHandler(MediaMenu owner) {
        this.owner = owner;
    }

    // 공유 메뉴 실행 후 통계 이벤트 기록
    @Override
    public void onDebouncedClick(final View v) {
        owner.applyActions(owner.actionIds());
        final StatApi stat = (StatApi) CloudApplication.getInstance().getNetworkService();
        ((StatManager) stat).logEvent(owner.source, "selectmode.share.main", "tap");
    }
}
