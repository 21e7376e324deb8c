package app.settings;

import app.backup.module.BitFlags;

/**
 * The user's settings as one snapshot, as reported to the statistics server.
 */
public class SettingsModel {

    public static class Settings {
        /** Auto save also over mobile data. */
        public boolean allNetwork;
        public boolean autoSaveImage;
        public boolean autoSaveVideo;
        public boolean autoSaveMusic;
        public boolean autoSaveRecord;
        public boolean autoSaveDocument;
        public boolean autoSavePhoneData;
        /** Which files auto save takes: 2 for all files, otherwise only new ones. */
        public int photoVideoTarget;
        public int audioRecordTarget;
        public int documentTarget;
        public boolean phoneDataAllNetwork;
        /** Hour slot of the phone-data auto save, -1 for none. */
        public int phoneDataTime;
        public BitFlags phoneDataTypes;
        public boolean autoDeleteEnabled;
        public boolean autoDeleteAlarm;
        public boolean securityEnabled;
        public boolean fingerprintEnabled;
        public boolean bannerEnabled;
        public boolean storyCardAuto;
        public boolean storyCardNotification;
    }
}
