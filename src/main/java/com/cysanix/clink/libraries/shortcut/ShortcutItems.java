/*
 * Carries a shortcut list between the component and its JSON stream. The setter stores the given
 * list itself, not a copy.
 */
package com.cysanix.clink.libraries.shortcut;

import com.cysanix.clink.libraries.ComponentItems;

import java.util.ArrayList;
import java.util.List;

public class ShortcutItems extends ComponentItems{
	public List<ShortcutItem> shortcutItems = new ArrayList<ShortcutItem>();

	public List<ShortcutItem> getShortcutItems() {
		return shortcutItems;
	}

	public void setShortcutItems(List<ShortcutItem> shortcutItems) {
		this.shortcutItems = shortcutItems;
	}
}
