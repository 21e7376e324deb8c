package app.cloud.client.core.api.service.settings;

import app.backup.module.BitFlags;
import app.settings.SettingsModel;

/**
 * The server store of the device's settings. {@link Params} is one upload: the values as the
 * device setting manager names them, also filled into the snapshot the upload sends.
 */
public interface SettingsRequest {

    class Params extends SettingsModel.Settings {
        public final boolean photoEnabled;
        public final boolean videoEnabled;
        public final boolean musicEnabled;
        public final boolean documentEnabled;
        public final boolean voiceEnabled;
        public final boolean audioEnabled;
        public final int photoStartType;
        public final int musicStartType;
        public final int documentStartType;
        public final boolean autoSaveOn3gLte;
        public final boolean phoneDataOn3gLte;
        public final boolean reserved;
        public final boolean deleteNotification;
        public final boolean secondStepEnabled;
        public final boolean cameraBanner;
        public final int phoneHopeHour;
        public final BitFlags hopeTypes;
        public final boolean storyAutoSuggestion;
        public final boolean storyCardMessage;

        public Params(boolean photoEnabled, boolean videoEnabled, boolean musicEnabled, boolean documentEnabled,
                      boolean voiceEnabled, boolean audioEnabled, int photoStartType, int musicStartType,
                      int documentStartType, boolean autoSaveOn3gLte, boolean phoneDataOn3gLte, boolean reserved,
                      boolean deleteNotification, boolean secondStepEnabled, boolean fingerprintEnabled,
                      boolean cameraBanner, int phoneHopeHour, BitFlags hopeTypes, boolean storyAutoSuggestion,
                      boolean storyCardMessage) {
            this.photoEnabled = photoEnabled;
            this.videoEnabled = videoEnabled;
            this.musicEnabled = musicEnabled;
            this.documentEnabled = documentEnabled;
            this.voiceEnabled = voiceEnabled;
            this.audioEnabled = audioEnabled;
            this.photoStartType = photoStartType;
            this.musicStartType = musicStartType;
            this.documentStartType = documentStartType;
            this.autoSaveOn3gLte = autoSaveOn3gLte;
            this.phoneDataOn3gLte = phoneDataOn3gLte;
            this.reserved = reserved;
            this.deleteNotification = deleteNotification;
            this.secondStepEnabled = secondStepEnabled;
            this.fingerprintEnabled = fingerprintEnabled;
            this.cameraBanner = cameraBanner;
            this.phoneHopeHour = phoneHopeHour;
            this.hopeTypes = hopeTypes;
            this.storyAutoSuggestion = storyAutoSuggestion;
            this.storyCardMessage = storyCardMessage;

            // The same values under the snapshot's names.
            this.autoSaveImage = photoEnabled;
            this.autoSaveVideo = videoEnabled;
            this.autoSaveMusic = musicEnabled;
            this.autoSaveDocument = documentEnabled;
            this.autoSaveRecord = voiceEnabled;
            this.autoSavePhoneData = audioEnabled;
            this.photoVideoTarget = photoStartType;
            this.audioRecordTarget = musicStartType;
            this.documentTarget = documentStartType;
            this.allNetwork = autoSaveOn3gLte;
            this.phoneDataAllNetwork = phoneDataOn3gLte;
            this.autoDeleteEnabled = reserved;
            this.autoDeleteAlarm = deleteNotification;
            this.securityEnabled = secondStepEnabled;
            this.bannerEnabled = cameraBanner;
            this.phoneDataTime = phoneHopeHour;
            this.phoneDataTypes = hopeTypes;
            this.storyCardAuto = storyAutoSuggestion;
            this.storyCardNotification = storyCardMessage;
        }
    }
}
