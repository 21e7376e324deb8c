/*
 * Uploads the user's device settings to the server and skips the call when nothing changed since
 * the last accepted upload. uploadSetting drops a request when the auth manager is resetting or
 * has no user number, and only flags a request as pending while an upload runs. Otherwise it
 * starts a task: the pre-execute step snapshots preferences into request params and a summary
 * string, the background step compares that summary with the stored one and calls fetchSettings
 * only on a difference, and the post-execute step stores or clears the summary by result code. It
 * then clears the busy flag and replays one pending request.
 */
package app.devicesetting;

import android.util.Log;

import com.skt.prod.cloud.business.CloudPreferenceManager;

import e.a.a.b.a.support.ExecutableTask;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.api.request.OperationResult;
import app.settings.SettingsLoader;
import app.cloud.client.core.api.service.settings.SettingsRequest;
import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.backup.module.BitFlags;

public class DeviceSettingManager implements DeviceSetting {

	/**
	 * Cast to CloudAuthManager for the resetting check and the user number sent with the upload.
	 */
	public final AuthManager cloudState;
	/**
	 * Cast to CloudPreferenceManager both to read the settings and to keep the last uploaded
	 * summary.
	 */
	public final FolderEvents preferences;
    /**
     * Cast to SettingsLoader, whose fetchSettings performs the actual upload call.
     */
    public final SettingsRequest settingsRepository;

	/**
	 * True from the moment an upload task is started until its onPostExecute finishes.
	 */
	public boolean uploading = false;
	/**
	 * Collapses any number of requests made during a busy upload into a single rerun afterwards.
	 */
	public boolean uploadPending = false;

	public DeviceSettingManager(AuthManager cloudState, FolderEvents preferences, SettingsRequest settingsRepository) {
		this.cloudState = cloudState;
		this.preferences = preferences;
        this.settingsRepository = settingsRepository;
	}

	public void uploadSetting() {
	    if (Logger.isLoggable(Log.INFO)) Logger.info("CloudDeviceSettingManager", "[requestUpload]");
		// Both conditions reject with no pending flag, so a request made while logged out is lost,
		// not deferred.
		if (((CloudAuthManager) cloudState).isResetting() || !((CloudAuthManager) cloudState).hasUserNo()) {
		    if (Logger.isLoggable(Log.INFO)) Logger.info("CloudDeviceSettingManager", "upload setting request rejected : Not logged in");
			return;
		}
		if (uploading) {
			uploadPending = true;
			if (Logger.isLoggable(Log.INFO)) Logger.info("CloudDeviceSettingManager", "upload setting request rejected : manager is in busy. Request pended");
			return;
		}

		// Set before the task starts so calls arriving while it runs take the pending path.
		uploading = true;
		new ExecutableTask() {
            public SettingsRequest.Params params;
			public String summary;

			@Override
			public void onPreExecute() {
				CloudPreferenceManager preferences = (CloudPreferenceManager) DeviceSettingManager.this.preferences;
				int autoSavePhotoVideo = preferences.getPhotoVideoAutoSaveStartType();
				int autoSaveMusicVoice = preferences.getMusicVoiceAutoSaveStartType();
				int autoSaveDocument = preferences.getDocumentAutoSaveStartType();
				boolean autoSave3g = preferences.isAutoSaveOn3gLte();
				boolean autoSavePhone3g = preferences.isPhoneDataAutoSaveOn3gLte();
				boolean autoDeleteNotice = preferences.isPhotoVideoAutoDeleteNotificationEnabled();
				boolean authApp = preferences.isSecondStepVerificationEnabled();
				boolean authFingerprint = preferences.isSecondStepVerificationFingerprintEnabled();
				boolean cameraPopup = preferences.isCameraPopupBanner();
				int autoSaveHopeHour = preferences.getPhoneDataAutoSaveHopeHour();
				int autoSaveHopeTypes = preferences.getPhoneDataAutoSaveHopeTypes();
				BitFlags autoSaveHopeTypesBitFlags = new BitFlags(autoSaveHopeTypes);
				boolean storyAutoSuggestionAcceptanceEnabled = preferences.getStoryAutoSuggestionAcceptanceEnabled() == 1;
				boolean storyCardMessageAcceptanceEnabled = preferences.getStoryCardMessageAcceptanceEnabled() == 1;
                // The six leading enable flags and the twelfth argument are always false; only the
                // start types, network flags, notification, verification, banner, hope hour and
                // types, and the two story flags come from preferences.
                params = new SettingsRequest.Params(false, false, false, false, false, false, autoSavePhotoVideo,
                        autoSaveMusicVoice, autoSaveDocument, autoSave3g, autoSavePhone3g, false, autoDeleteNotice, authApp,
                        authFingerprint, cameraPopup, autoSaveHopeHour, autoSaveHopeTypesBitFlags, storyAutoSuggestionAcceptanceEnabled,
                        storyCardMessageAcceptanceEnabled);
				// Snapshot of all values, compared with the last uploaded one to skip unchanged uploads
				StringBuilder builder = new StringBuilder();
                // Append order defines the summary format; booleans become "true"/"false" and ints
                // their decimal text, so reordering or adding fields makes the next summary differ
                // from the stored one and forces one extra upload.
                builder.append(params.photoEnabled);
				builder.append(params.videoEnabled);
				builder.append(params.musicEnabled);
				builder.append(params.documentEnabled);
				builder.append(params.voiceEnabled);
				builder.append(params.audioEnabled);
				builder.append(params.photoStartType);
				builder.append(params.musicStartType);
				builder.append(params.documentStartType);
				builder.append(params.autoSaveOn3gLte);
				builder.append(params.phoneDataOn3gLte);
				builder.append(params.reserved);
				builder.append(params.deleteNotification);
				builder.append(params.secondStepEnabled);
				builder.append(params.fingerprintEnabled);
				builder.append(params.cameraBanner);
				builder.append(params.phoneHopeHour);
				// The hope types are captured by their raw bits, so any change to those bits
				// alters the summary.
				builder.append(params.hopeTypes.getBits());
				builder.append(params.storyAutoSuggestion);
				builder.append(params.storyCardMessage);
				summary = builder.toString();
			}

			@Override
			public Object doInBackground(Object... params) {
			    OperationResult result = null;
			    String lastDeviceSettings = ((CloudPreferenceManager) preferences).getLastDeviceSettings();
			    // A stored summary of null, either from never uploading or from a cleared result
			    // code 111, never equals the fresh summary, so the upload proceeds; an unchanged
			    // summary returns null and skips the server call.
			    if (this.params != null && !ValidatorUtil.equalsNullSafe(lastDeviceSettings, summary)) {
                    result = ((SettingsLoader) settingsRepository).fetchSettings(this.params, ((CloudAuthManager) cloudState).getUserNo());
                }
				return result;
			}

			@Override
			public void onPostExecute(Object o) {
				OperationResult result = (OperationResult) o;
				super.onPostExecute(result);
				if (result != null) {
					// Only code 0 records the summary as uploaded; code 111 clears it so the next
					// request uploads again; any other code leaves the stored value as it was.
					switch (result.result.code) {
                        case 0: {
						    ((CloudPreferenceManager) preferences).setLastDeviceSettings(summary);
					        break;
                        }
                        case 111: {
                            ((CloudPreferenceManager) preferences).setLastDeviceSettings(null);
                            break;
                        }
					}
				}
				// Must be cleared before the pending check, otherwise the recursive uploadSetting
				// call would see the manager as busy and pend itself again.
				uploading = false;

				// The rerun rebuilds params from preferences as they are now, so the latest values
				// are sent, not those at the time of the pended request.
				if (uploadPending) {
					uploadPending = false;
					uploadSetting();
				}
			}
		}.executeDefault();
	}

}
