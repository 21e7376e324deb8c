/*
 * Bean for one saved internet page, stored as JSON through Gson. Restore uses url, title and icon
 * to build a shortcut.
 */
package com.cysanix.clink.libraries.ipage;

import com.cysanix.clink.libraries.ComponentItem;

/**
 * InternetPageItem
 * <p/>
 * <pre>
 *   Backup/Restore resource bean
 * </pre>
 */

public class InternetPageItem extends ComponentItem {
    public String cid;
    public String url;
    public String title;
    public String icon;
    public String pkgName;
	public String cpCode;
	public String comCode;
	public String com2Code;
	public String nudgeYn;
	public String nudgeOrder;
	public String nudgeDelay;
}
