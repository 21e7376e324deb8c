/*
 * One app entry in a backup list; getAppItems fills the name, package, versions, APK path and
 * size, and the optional Base64 PNG icon.
 */
package com.cysanix.clink.libraries.application;

import com.cysanix.clink.libraries.ComponentItem;

public class ApplicationItem extends ComponentItem
{

	public String comCode;
	public String com2Code;
	public String pid;
	public String cpCode;
	
	public String appStore;
	
	public String nudgeYn;
	public String nudgeDelay;
	public String nudgeOrder;
	
	public String appName;
	public String packageName;
	public String icon;
	
	public String versionName; // app version
	public int versionCode; 	// manifest
	public String apkPath;
	public long apkSize;

}
