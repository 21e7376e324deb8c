package com.cysanix.clink.libraries.media;

public class MediaFileInfo {

	public long size; // bytes
	public String path;
	
	public MediaFileInfo() {
	}

	public void setSize(String size) {
		try {
			this.size = Long.parseLong(size);
		} catch (Exception e) {
		}
	}

	public MediaFileInfo(long size, String path) {
		this.size = size;
		this.path = path;
	}
}
