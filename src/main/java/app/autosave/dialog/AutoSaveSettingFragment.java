/*
 * Shows the auto-save settings screen: three category rows that open their detail pages, and a
 * mobile-network switch row that writes straight to the preference store. onCreateView binds the
 * rows, registers a listener with the shared preference manager and calls updateSummaries, which
 * needs the rows bound first. onDestroyView removes that listener, so preference changes stop
 * reaching views that no longer exist. Every auto-save or mobile-network event re-runs the full
 * summary refresh rather than updating a single row.
 */
package app.autosave.dialog;

import app.common.CollectionUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.model.SettingPageInfo;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.settings.base.BaseSettingFragment;
import app.base.activity.Titled;
import app.widget.FolderEvents;

public class AutoSaveSettingFragment extends BaseSettingFragment implements View.OnClickListener, Titled {

    /**
     * Row fields stay null until onCreateView binds them; updateSummaries dereferences all of
     * them, so it must not run before that.
     */
    public SettingItemView imageVideoAutoSaveItem;
    public SettingItemView musicRecordAutoSaveItem;
    public SettingItemView documentAutoSaveItem;
    public SettingItemView threeGLteAllowItem;

    /**
     * Registered in onCreateView and removed in onDestroyView. Each auto-save or mobile network
     * change refreshes all rows.
     */
    public FolderEvents.NoOpFolderEvents preferenceChangeListener = new FolderEvents.NoOpFolderEvents() {

        @Override
        public void onImageAutoSaveChanged(boolean enable) {
            updateSummaries();
        }

        @Override
        public void onVideoAutoSaveChanged(boolean enable) {
            updateSummaries();
        }

        @Override
        public void onMusicAutoSaveChanged(boolean enable) {
            updateSummaries();
        }

        @Override
        public void onRecordAutoSaveChanged(boolean enable) {
            updateSummaries();
        }

        @Override
        public void onDocumentAutoSaveChanged(boolean enable) {
            updateSummaries();
        }

        @Override
        public void onMobileNetworkAllowChanged(boolean enable) {
            updateSummaries();
        }
    };

    @Override
    public void onDestroyView() {
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).listeners.remove(preferenceChangeListener);
        // Removing the listener before the superclass tears down the view stops later preference
        // events from calling updateSummaries on released rows.
        super.onDestroyView();
    }

    /**
     * Each category subtitle reads on while one of its stored flags is on.
     */
    public final void updateSummaries() {
        // The non-short-circuit OR evaluates both getters but gives the same result as a logical
        // OR. For example, image off and video on yields true, so the row reads on.
        boolean imageVideo = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isImageAutoSaveEnabled()
                | ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isVideoAutoSaveEnabled();
        boolean musicRecord = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isMusicAutoSaveEnabled()
                | ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isRecordAutoSaveEnabled();
        boolean document = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isDocumentAutoSaveEnabled();
        imageVideoAutoSaveItem.setSubTitleText(getString(imageVideo ? R.string.common_on : R.string.common_off));
        musicRecordAutoSaveItem.setSubTitleText(getString(musicRecord ? R.string.common_on : R.string.common_off));
        documentAutoSaveItem.setSubTitleText(getString(document ? R.string.common_on : R.string.common_off));
        // The switch mirrors the stored mobile-network flag on every refresh, but the next line
        // hides the row each time, so after any refresh it stays hidden whatever the flag is.
        threeGLteAllowItem.setSwitchChecked(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isAutoSaveOn3gLte());
        threeGLteAllowItem.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_auto_save_setting, container, false);

        imageVideoAutoSaveItem = (SettingItemView) contentView.findViewById(R.id.siv_fragment_setting_main_image_video_auto_save);
        imageVideoAutoSaveItem.setOnClickListener(this);
        musicRecordAutoSaveItem = (SettingItemView) contentView.findViewById(R.id.siv_fragment_setting_main_music_record_auto_save);
        musicRecordAutoSaveItem.setOnClickListener(this);
        documentAutoSaveItem = (SettingItemView) contentView.findViewById(R.id.siv_fragment_setting_main_document_auto_save);
        documentAutoSaveItem.setOnClickListener(this);

        threeGLteAllowItem = (SettingItemView) contentView.findViewById(R.id.siv_fragment_setting_auto_save_3g_or_lte_network_allow);
        // Toggling writes the new state straight to the preference store, with no confirmation
        // step.
        threeGLteAllowItem.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setAutoSaveOn3gLte(isChecked);
            }
        });

        ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).listeners.add(preferenceChangeListener);

        // The listener is registered just before this first refresh, so the rows start in sync
        // with the stored flags and later changes arrive through the listener.
        updateSummaries();

        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Each category row opens its own detail page with a page type and a title resource. The
        // mobile-network row has no click handling here, only its switch listener, and any other
        // id does nothing.
        switch (v.getId()) {
            case R.id.siv_fragment_setting_main_image_video_auto_save:
                CollectionUtil.openSettingPage(this, new SettingPageInfo(SettingPageInfo.PageType.IMAGE_VIDEO_AUTO_SAVE, R.string.common_media, null));
                break;
            case R.id.siv_fragment_setting_main_music_record_auto_save:
                CollectionUtil.openSettingPage(this, new SettingPageInfo(SettingPageInfo.PageType.MUSIC_RECORD_AUTO_SAVE, R.string.common_music_recording_and, null));
                break;
            case R.id.siv_fragment_setting_main_document_auto_save:
                CollectionUtil.openSettingPage(this, new SettingPageInfo(SettingPageInfo.PageType.DOCUMENT_AUTO_SAVE, R.string.common_document, null));
                break;
        }

    }


    @Override
    public void setupActionBar(TActionBar actionBar) {
        // The shadow is turned off, and the left arrow calls the base class's handleBackPress.
        actionBar.setShadowEnabled(false);
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
    }

    @Override
    public String getStatName() {
        return "setting.autoupload.main";
    }

    @Override
    public String getTitle() {
        return getString(R.string.transfer_upload_auto);
    }
}
