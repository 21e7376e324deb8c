/*
 * Holds the fields of one shortcut, filled in from JSON by Gson. The controller's log dump prints
 * only title, pkgName, state and url.
 */
package com.cysanix.clink.libraries.shortcut;

import com.cysanix.clink.libraries.ComponentItem;

import java.io.Serializable;

/** Shortcut Fields. */
public class ShortcutItem extends ComponentItem implements Serializable {
	public String pkgName;
    public String com2Code;
    public String cpCode;
    public String appStore;
    public String url;
    public String icon;
    public int state;
    public String pid;
    public String cid;
    public String comCode;
    public String nudgeOrder;
    public String nudgeYn;
    public String nudgeDelay;
	public String title;
}
