package com.cysanix.clink.libraries.ringtones;

import com.cysanix.clink.libraries.ComponentItems;

/**
 * The default ringtone of a backup, kept as a file (metadata JSON followed by the sound bytes).
 */
public class RingtonesItem extends ComponentItems {

	public String filePath;
}
