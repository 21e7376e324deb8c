/*
 * Abstract popup menu for selected media that builds its options once in the constructor. Every
 * tap is forwarded to applyActions with the chosen action ids. Options 1, 6 and 7 are always
 * added; the others depend on the over-quota policy and on canSelect. updateActions turns every
 * option on or off together, depending on whether the selection is empty. reset disables them and
 * makes this popup current.
 */
package app.ui.hidden.menu;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

import app.base.activity.ToolbarBaseActivity;
import app.common.CollectionUtil;
import app.base.AppContext;
import app.di.activities.AppComponent;
import app.fileoption.AnimatedPopupController;
import app.fileoption.PopupMenuView;
import app.overquota.OverQuotaPolicy;
import app.startup.BaseCloudApplication;
import e.a.a.b.a.support.DebouncedClickListener;

public abstract class MediaMenu extends AnimatedPopupController<MediaData> {

    public final PopupMenuView popup;

    public final boolean canSelect;
    /**
     * Passed as the first argument when ShareTapHandler logs its event.
     */
    public final String source;

    public MediaMenu(ToolbarBaseActivity host, String source, boolean canSelect) {
        super(host);
        this.canSelect = canSelect;

        PopupMenuView.Builder builder = new PopupMenuView.Builder(host, 0, false);
        builder.addOption(1, new ShareTapHandler(this));
        builder.addOption(6, new ShareTapSix(this));
        builder.addOption(7, new ShareTapFirst(this));

        CloudApplication cloud = (CloudApplication) CloudApplication.getInstance();
        final AppComponent component = (AppComponent) cloud.getPreferences();
        // Policy values are read only while the menu is built, so later policy changes do not
        // alter it.
        OverQuotaPolicy policy = component.getSettings().getValue();

        // 다운로드 정책에 따라 추가 메뉴 항목을 구성
        if (policy.isChangeDownloadButton) {
            // If the download button is changed, option 52 is added unless downloads are
            // prevented, in which case only option 24 may be added.
            AppComponent component2 = (AppComponent) ((BaseCloudApplication) AppContext.instance).getPreferences();
            OverQuotaPolicy policy2 = component2.getSettings().getValue();
            if (!policy2.isPreventDownloadFunction) add(builder, 52);
            else addOptional(builder);
        } else {
            // Otherwise option 24 comes first when canSelect is set, then option 13 unless
            // downloads are prevented; for example, canSelect true with downloads allowed gives 1,
            // 6, 7, 24, 13.
            addOptional(builder);
            AppComponent component2 = (AppComponent) ((BaseCloudApplication) AppContext.instance).getPreferences();
            OverQuotaPolicy policy2 = component2.getSettings().getValue();
            if (!policy2.isPreventDownloadFunction) add(builder, 13);
        }

        popup = builder.create(null);
        this.source = source;
    }

    // 선택 항목 유무에 따라 메뉴 항목을 활성/비활성화
    public void updateActions(ArrayList<MediaData> media) {
        // All six ids are set together, whether or not the constructor added them.
        if (!CollectionUtil.isEmpty(media)) {
            popup.setItemEnabled(1, true);
            popup.setItemEnabled(6, true);
            popup.setItemEnabled(7, true);
            popup.setItemEnabled(24, true);
            popup.setItemEnabled(13, true);
            popup.setItemEnabled(52, true);
        } else {
            popup.setItemEnabled(1, false);
            popup.setItemEnabled(6, false);
            popup.setItemEnabled(7, false);
            popup.setItemEnabled(24, false);
            popup.setItemEnabled(13, false);
            popup.setItemEnabled(52, false);
        }
    }

    @Override
    public void reset() {
        updateActions(null);
        current = popup;
    }

    public abstract void applyActions(final int[] actionIds);

    public final int[] actionIds() {
        // The share option sends these four ids in one call, in this order.
        return new int[]{15, 16, 18, 0};
    }

    /**
     * Each option added here sends only its own id, captured when the option is built.
     */
    public final void add(final PopupMenuView.Builder builder, final int actionId) {
        builder.addOption(actionId, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(final View v) {
                applyActions(new int[]{actionId});
            }
        });
    }

    public final void addOptional(final PopupMenuView.Builder builder) {
        // Option 24 exists only when the menu was created with canSelect true.
        if (canSelect) add(builder, 24);
    }
}
