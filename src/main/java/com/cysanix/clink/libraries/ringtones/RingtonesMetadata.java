package com.cysanix.clink.libraries.ringtones;

/**
 * JSON written before a backed-up ringtone's bytes: its title, file name and size in bytes.
 */
public class RingtonesMetadata {

	public String title;

	public String fileName;

	public int size;
}
