/*
 * Plain data holder for an app to restore: its display name, package name and icon kept as an
 * encoded string, with getters and setters for all but the tag.
 */
package com.cysanix.clink.api.info;

/**
 * 복원을 하기 위해 필요한 앱 정보들을 담고 있습니다.
 *
 */
public class RestoreAppInfo {
	public String appName;
	public String encodedIcon;
	public String packageName;
	public Object tag;
	
	public String getAppName() {
		return this.appName;
	}

	public String getEncodedIcon() {
		return this.encodedIcon;
	}
	public String getPackageName() {
		return this.packageName;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public void setEncodedIcon(String encodedIcon) {
		this.encodedIcon = encodedIcon;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
