/*
 * Settings screen for automatic saving of music and voice recordings. onCreate takes a media DAO,
 * a preferences object and a dialog factory from the app component. onCreateView binds two
 * switches, a start-point item and a target-folder item, and onActivityCreated calls
 * disableAutoSave to show the stored state. Each switch writes its preference, redraws through
 * disableAutoSave and asks AutoUploadManager to upload its media type. The start-point item opens
 * a picker, and the target-folder item starts FolderSelectTask, whose listeners call back into
 * countChecked and disableAutoSave.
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

import app.cloud.dao.MediaDao;
import app.common.CollectionUtil;
import e.a.a.a.config.StoragePaths;
import app.content.model.AudioDirectoryData;
import app.content.model.MediaDirectory;
import app.content.model.MediaType;
import app.db.provider.MediaFileDaoFactory;
import app.di.activities.AppComponent;
import app.settings.base.BaseSettingFragment;
import app.upload.AutoUploadManager;
import app.util.Utilities;
import app.util2.ValidatorUtil;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.widget.FolderEvents;
import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;

/**
 * <pre>
 * app.autosave.dialog
 * MusicRecordAutoSaveFragment.java
 * </pre>
 *
 * Description : 음악/녹음 파일 자동 저장 설정 화면.
 */
public class MusicRecordAutoSaveFragment extends BaseSettingFragment implements View.OnClickListener {
	/**
	 * These views are bound in onCreateView, and disableAutoSave reads them, so it must not run
	 * before the view exists.
	 */
	public SettingItemView musicSwitch;
	public SettingItemView recordSwitch;
	public SettingItemView startPointItem;
	public SettingItemView targetFolderItem;
	public View detailLayout;

	/**
	 * Loaded in onCreate. The click, switch and task code reads these fields.
	 */
	public MediaDao fileLister;
	public FolderEvents preferences;
	public AutoSaveDialogFactory timePicker;
	public CancelableTask<Void, Void, Pair<Integer, Integer>> folderLoadTask = null;

	public MusicRecordAutoSaveFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
		this.fileLister = MediaFileDaoFactory.provideMediaFileDao(component.contextModule);
		// Every use casts preferences to CloudPreferenceManager, so a provider returning another
		// type makes those casts throw ClassCastException.
		this.preferences = component.httpClientProvider.get();
		this.timePicker = CollectionUtil.createDialogFactory(component.uploadModule);
	}

	@Override
	public String getStatName() {
		return "setting.autoupload.audio";
	}

	/**
	 * Removes folders in place whose path equals StoragePaths.rootDir or starts with it plus the
	 * separator, ignoring case. Decrementing i keeps the shifted next entry from being skipped.
	 * The separator check keeps a sibling such as rootDir plus "x". The same list is returned.
	 */
	public final ArrayList<AudioDirectoryData> removeAppFolders(ArrayList<AudioDirectoryData> folders) {
		for (int i = 0; i < folders.size(); i++) {
			String folderPath = folders.get(i).folderPath;
			if (ValidatorUtil.equalsIgnoreCaseNullSafe(folderPath, StoragePaths.rootDir) || Utilities.startsWithIgnoreCase(folderPath, StoragePaths.rootDir + File.separator)) {
				folders.remove(i);
				i--;
			}
		}

		return folders;
	}

	/**
	 * Clears both sync preferences, shows both switches as stored, and shows the detail layout
	 * while either is on. Called after every setting change and when the activity is created.
	 */
	public final void disableAutoSave() {
		((CloudPreferenceManager)this.preferences).clearAudioAutoSaveSync();
		((CloudPreferenceManager)this.preferences).clearVoiceAutoSaveSync();
		
		this.musicSwitch.setSwitchChecked(((CloudPreferenceManager)this.preferences).isMusicAutoSaveEnabled());
		this.recordSwitch.setSwitchChecked(((CloudPreferenceManager)this.preferences).isRecordAutoSaveEnabled());
		this.recordSwitch.setDividerResource(R.drawable.list_divider_gray_2);
		// For example, music off with recording on still shows the detail items.
		this.detailLayout.setVisibility(this.musicSwitch.isSwitchChecked() || this.recordSwitch.isSwitchChecked() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive after the view is destroyed are ignored, since both branches open
		// dialogs on this fragment.
		if (viewDestroyed) return;
		if (v.getId() == R.id.siv_fragment_setting_music_record_auto_save_select_target_folder) {
			TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
			// A new FolderSelectTask is made on each click; it shows the blocking dialog, loads
			// the folders and then opens the folder dialog.
			FolderSelectTask selectTask = new FolderSelectTask(this);
			selectTask.stopAndReturn();
			group.addTask(selectTask);
		}
		else if (v.getId() == R.id.siv_fragment_setting_music_record_auto_save_start_point) {
			int startType = ((CloudPreferenceManager)this.preferences).getMusicVoiceAutoSaveStartType();
			TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
			// The stored start type is the picker's current value. The callback saves the chosen
			// type, redraws, queues both music and recordings, and returns Unit.INSTANCE as the
			// Kotlin function type needs.
			CancelableDialog dlg = timePicker.createSaveTargetDialog(startType, getContext(), selectedType -> {
				((CloudPreferenceManager)preferences).setMusicVoiceAutoSaveStartType(selectedType);
				disableAutoSave();

				AutoUploadManager.AutoUploadHolder.instance.uploadTypes(MediaType.MUSIC, MediaType.RECORDING);
				return Unit.INSTANCE;
			});
			group.addTask(dlg);
			dlg.showDialog();
		}
	}

	@Override
	public void setupActionBar(TActionBar action) {
		action.setShadowEnabled(false);

		action.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishPage();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_music_record_auto_save, container, false);
		detailLayout = view.findViewById(R.id.ll_fragment_setting_music_record_auto_save_detail);

		this.musicSwitch = (SettingItemView)view.findViewById(R.id.siv_fragment_setting_music_record_auto_save_music);
		// Each switch saves its preference, redraws through disableAutoSave and requests uploads
		// only for its own media type.
		this.musicSwitch.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean value) {
				((CloudPreferenceManager)preferences).setMusicAutoSave(value);
				disableAutoSave();
				AutoUploadManager.AutoUploadHolder.instance.uploadTypes(MediaType.MUSIC);
			}
		});
		this.recordSwitch = (SettingItemView)view.findViewById(R.id.siv_fragment_setting_music_record_auto_save_record);
		this.recordSwitch.setOnSwitchCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean value) {
				((CloudPreferenceManager)preferences).setVoiceRecAutoSave(value);
				disableAutoSave();
				AutoUploadManager.AutoUploadHolder.instance.uploadTypes(MediaType.RECORDING);
			}
		});

		this.startPointItem = (SettingItemView)view.findViewById(R.id.siv_fragment_setting_music_record_auto_save_start_point);
		// Both items share this fragment's onClick, which branches on the view id.
		this.startPointItem.setOnClickListener(this);

		this.targetFolderItem = (SettingItemView)view.findViewById(R.id.siv_fragment_setting_music_record_auto_save_select_target_folder);
		this.targetFolderItem.setOnClickListener(this);
		return view;
	}

	/**
	 * 자동 저장이 켜진 폴더의 수를 센다.
	 */
	public final int countChecked(ArrayList<AudioDirectoryData> folders) {
		// An empty list yields 0; FolderSelectTask and FolderCheckListener compare this count with
		// the list size to set the "all" row.
		int count = 0;
		for (MediaDirectory folder : folders) {
			if (folder.autoUploadEnabled) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so the switches and detail layout exist when
		// disableAutoSave reads them.
		disableAutoSave();
	}
}
