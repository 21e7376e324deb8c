/*
 * Settings screen for photo and video auto save. The photo and video switches store their
 * preference, re-sync the screen and request an upload of that media type. The categorization
 * switch only stores its preference, and two rows open the target folder task and the start point
 * dialog. syncSwitchState reads the preferences back into the switches and shows or hides the
 * detail section. It runs on activity creation, after each photo or video switch change and on
 * each visibility event from the preference manager, whose listener is added in onActivityCreated
 * and removed in onDestroyView.
 */
package app.autosave.dialog;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.MediaData;

import app.base.activity.Titled;
import app.widget.FolderEvents;
import app.cloud.dao.MediaDao;
import e.a.a.a.config.StoragePaths;
import app.content.model.MediaDirectory;
import app.content.model.MediaType;
import app.db.provider.MediaFileDaoFactory;
import app.di.activities.AppComponent;
import app.settings.base.BaseSettingFragment;
import app.ui.popup.PopupType;
import app.upload.AutoUploadManager;
import app.common.CollectionUtil;
import app.util.Utilities;
import app.util2.ValidatorUtil;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class ImageVideoAutoSaveFragment extends BaseSettingFragment implements View.OnClickListener, Titled {
    /**
     * Builds the start point dialog used in onClick; it is obtained in onCreate.
     */
    public AutoSaveDialogFactory folderStore;
    public View detailLayout;
    public MediaDao mediaRepository;
    public SettingItemView categorizationSwitch;
    public SettingItemView imageSwitch;
    public CancelableTask<Void, Void, Pair<Integer, Integer>> folderPickTask;
    public FolderEvents preferenceManager;
    /**
     * Registered with the preference manager from onActivityCreated until onDestroyView; each
     * visibility change re-syncs the switches.
     */
    public FolderEvents.NoOpFolderEvents preferenceListener;
    public SettingItemView startPointItem;
    public SettingItemView targetFolderItem;
    public SettingItemView videoSwitch;

    public ImageVideoAutoSaveFragment() {
        super();
        this.folderPickTask = null;
        this.preferenceListener = new FolderEvents.NoOpFolderEvents() {
            @Override
            public void onVisibleChanged(boolean visible) {
                ImageVideoAutoSaveFragment.this.syncSwitchState();
            }
        };
    }

    @Override
    public void onDestroyView() {
        ((CloudPreferenceManager) this.preferenceManager).listeners.remove(this.preferenceListener);
        super.onDestroyView();
    }

    // Drops folders located at or below the excluded storage folder
    public final ArrayList<MediaDirectory<MediaData>> removeExcludedItems(ArrayList<MediaDirectory<MediaData>> folders) {
        // The index advances only when an item is kept; after a removal the next item shifts into
        // the same index. Example: [root, root/a, other] removes root, then root/a, which has
        // moved to index 0, and keeps other. Appending the separator means a sibling such as rootX
        // is not treated as lying inside root.
        int index = 0;
        while(index < folders.size()) {
            String path = folders.get(index).folderPath;
            if(!ValidatorUtil.equalsIgnoreCaseNullSafe(path, StoragePaths.rootDir) && !Utilities.startsWithIgnoreCase(path, StoragePaths.rootDir + File.separator)) {
                index++;
                continue;
            }

            folders.remove(index);
        }

        return folders;
    }

    @Override
    public String getTitle() {
        return CloudApplication.getInstance().getString(R.string.common_media);
    }

    /**
     * The photo, video and categorization switches show their stored preferences, and the detail
     * section shows while the photo or video switch is on.
     */
    public final void syncSwitchState() {
        ((CloudPreferenceManager) this.preferenceManager).clearPhotoAutoSaveSync();
        ((CloudPreferenceManager) this.preferenceManager).clearVideoAutoSaveSync();
        this.imageSwitch.setSwitchChecked(((CloudPreferenceManager) this.preferenceManager).isImageAutoSaveEnabled());
        this.videoSwitch.setSwitchChecked(((CloudPreferenceManager) this.preferenceManager).isVideoAutoSaveEnabled());
        this.categorizationSwitch.setSwitchChecked(((CloudPreferenceManager) this.preferenceManager).isPhotoVideoAutoCategorization());
        this.videoSwitch.setDividerResource(R.drawable.list_divider_gray_2);
        // The visibility is read from the switches just set, so the detail section follows the
        // stored photo and video values.
        this.detailLayout.setVisibility(this.imageSwitch.isSwitchChecked() || this.videoSwitch.isSwitchChecked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setupActionBar(TActionBar actionBar) {
        actionBar.setShadowEnabled(false);
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageVideoAutoSaveFragment.this.finishPage();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((CloudPreferenceManager) this.preferenceManager).listeners.add(this.preferenceListener);
        this.syncSwitchState();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.siv_fragment_setting_image_video_auto_save_select_target_folder: {
                TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
                // The target folder row works through ImageVideoFolderSelectTask, which is given
                // this fragment and is added to the fragment's task group.
                CancelableTask<Void, Void, Pair<HashSet<String>, ArrayList<MediaDirectory<MediaData>>>> task = new ImageVideoFolderSelectTask(this);
                task.stopAndReturn();
                group.addTask(task);
                break;
            }
            case R.id.siv_fragment_setting_image_video_auto_save_start_point: {
                // The current start type is passed to the dialog as its initial value. The
                // callback stores the chosen value, re-syncs the screen and requests both image
                // and video uploads, since one start type setting covers both.
                int startType = ((CloudPreferenceManager) this.preferenceManager).getPhotoVideoAutoSaveStartType();
                TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
                CancelableDialog dialog = this.folderStore.createSaveTargetDialog(startType, this.getContext(), integer -> {
                    FolderEvents preferences = this.preferenceManager;
                    int intValue = integer;
                    ((CloudPreferenceManager) preferences).setPhotoVideoAutoSaveStartType(intValue);
                    this.syncSwitchState();
                    AutoUploadManager.AutoUploadHolder.instance.uploadTypes(MediaType.IMAGE, MediaType.VIDEO);
                    return Unit.INSTANCE;
                });

                // The dialog joins the fragment's task group before it is shown.
                group.addTask(dialog);
                dialog.showDialog();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dependencies are resolved here, before onCreateView, because the switch listeners and
        // syncSwitchState all use preferenceManager.
        AppComponent component = (AppComponent)CloudApplication.getInstance().getPreferences();
        this.mediaRepository = MediaFileDaoFactory.provideMediaFileDao(component.contextModule);
        this.preferenceManager = component.httpClientProvider.get();
        this.folderStore = CollectionUtil.createFolderStore(component.uploadModule);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_image_video_auto_save, container, false);
        this.detailLayout = view.findViewById(R.id.ll_fragment_setting_image_video_auto_save_detail);
        this.imageSwitch = (SettingItemView) view.findViewById(R.id.siv_fragment_setting_image_video_auto_save_image);
        this.imageSwitch.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                ((CloudPreferenceManager) ImageVideoAutoSaveFragment.this.preferenceManager).setPhotoAutoSave(checked);
                ImageVideoAutoSaveFragment.this.syncSwitchState();
                AutoUploadManager.AutoUploadHolder.instance.uploadTypes(new MediaType[]{MediaType.IMAGE});
                // The auto backup popup appears only when photo auto save is turned on, not when
                // it is turned off.
                if(checked) {
                    CollectionUtil.showPopup(ImageVideoAutoSaveFragment.this.getActivity(), PopupType.AUTO_BACKUP_SETTING, null);
                }
            }
        });

        this.videoSwitch = (SettingItemView) view.findViewById(R.id.siv_fragment_setting_image_video_auto_save_video);
        this.videoSwitch.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                ((CloudPreferenceManager) ImageVideoAutoSaveFragment.this.preferenceManager).setVideoAutoSave(checked);
                ImageVideoAutoSaveFragment.this.syncSwitchState();
                AutoUploadManager.AutoUploadHolder.instance.uploadTypes(new MediaType[]{MediaType.VIDEO});
            }
        });

        this.startPointItem = (SettingItemView) view.findViewById(R.id.siv_fragment_setting_image_video_auto_save_start_point);
        this.startPointItem.setOnClickListener(this);
        this.targetFolderItem = (SettingItemView) view.findViewById(R.id.siv_fragment_setting_image_video_auto_save_select_target_folder);
        this.targetFolderItem.setOnClickListener(this);
        this.categorizationSwitch = (SettingItemView) view.findViewById(R.id.siv_fragment_setting_image_video_auto_save_categorization);
        // Unlike the photo and video switches, this one only stores its value; it neither re-syncs
        // the screen nor requests an upload.
        this.categorizationSwitch.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                FolderEvents preferences = ImageVideoAutoSaveFragment.this.preferenceManager;
                Boolean value = Boolean.valueOf(checked);
                ((CloudPreferenceManager) preferences).setPhotoVideoAutoCategorization(value);
            }
        });

        return view;
    }

    public final int countSelected(ArrayList<MediaDirectory<MediaData>> folders) {
        int count = 0;
        // Returns 0 for an empty list.
        for(MediaDirectory<MediaData> folder : folders) {
            if(folder.autoUploadEnabled) {
                count++;
            }
        }

        return count;
    }

    @Override
    public String getStatName() {
        return "setting.autoupload.photo";
    }

    /**
     * Counts the folders whose auto save is on, as MusicRecordAutoSaveFragment.countChecked does.
     */
    public static int countSelectedFor(ImageVideoAutoSaveFragment fragment, ArrayList folders) {
        int count = 0;
        for (Object folder : folders) {
            // Elements of the raw list are cast to MediaDirectory, so any other element type
            // throws a ClassCastException.
            if (((MediaDirectory) folder).autoUploadEnabled) {
                count++;
            }
        }
        return count;
    }
}
