/*
 * Describes one settings page, made of a page type, an optional Bundle of extras and a title
 * string resource, and carries it between components as a Parcelable. The title is looked up
 * through the application's resources only when getTitle is called. writeToParcel writes the
 * fields in the order page type, extras, title id, and the Parcel constructor reads them back in
 * that same order.
 */
package com.skt.prod.cloud.activities.setting.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.skt.prod.cloud.application.CloudApplication;

import app.base.activity.Titled;

public class SettingPageInfo implements Titled, Parcelable {
    public PageType pageType;
    public Bundle extras;
    public int titleResId;

    public SettingPageInfo(PageType pageType, int titleResId, Bundle extras) {
        this.pageType = pageType;
        this.titleResId = titleResId;
        this.extras = extras;
    }

    @Override
    public String getTitle() {
        // A title id of 0 or below yields an empty string instead of a resource lookup.
        return titleResId > 0 ? CloudApplication.getInstance().getResources().getString(titleResId) : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The page type is stored by ordinal, with null written as -1. Reordering or inserting
        // constants therefore changes which page a stored ordinal maps back to.
        dest.writeInt(this.pageType == null ? -1 : this.pageType.ordinal());
        dest.writeBundle(this.extras);
        dest.writeInt(this.titleResId);
    }

    public SettingPageInfo(Parcel in) {
        int tmpPageType = in.readInt();
        // -1 restores null. Any other value indexes values() directly, so an ordinal outside the
        // enum throws.
        this.pageType = tmpPageType == -1 ? null : PageType.values()[tmpPageType];
        // The class's own loader is passed so the Bundle can unmarshal values whose classes belong
        // to the app.
        this.extras = in.readBundle(SettingPageInfo.class.getClassLoader());
        this.titleResId = in.readInt();
    }

    public static final Parcelable.Creator<SettingPageInfo> CREATOR = new Parcelable.Creator<SettingPageInfo>() {
        @Override
        public SettingPageInfo createFromParcel(Parcel source) {
            return new SettingPageInfo(source);
        }

        @Override
        public SettingPageInfo[] newArray(int size) {
            return new SettingPageInfo[size];
        }
    };

    public enum PageType {
        // In the order of SettingActivity.createPageFragment's cases, which switch on the ordinal.
        MAIN, ACCOUNT_INFO, AUTO_SAVE_SETTING, IMAGE_VIDEO_AUTO_SAVE, PHONE_DATA_AUTO_SAVE, IMAGE_VIDEO_DELETE,
        SECOND_STEP_VERIFICATION_PASSWORD_REGISTER, SECOND_STEP_VERIFICATION_PASSWORD_CHANGE, SECOND_STEP_VERIFICATION,
        MUSIC_RECORD_AUTO_SAVE, DOCUMENT_AUTO_SAVE, NOTICE, USER_GUIDE, INQUIRY, APP_INFO_USER_AGREEMENT, APP_INFO_USER_AGREEMENT_SUB,
        APP_INFO_USER_AGREEMENT_NEW_CLOUD, APP_INFO_USER_AGREEMENT_PRIVATE_POLICY, OPEN_SOURCE_INFO, NOTIFICATION,
        CHANGE_MDN, SMS_AUTH, STORAGE_USAGE, SEARCH, STORY, DESTROY_USER
    }
}
