/*
 * Describes one attachment by path, name, byte size and numeric type, built from a file on disk by
 * makeResourceItem and mapped back to ResourceType by getResourceType.
 */
package com.cysanix.clink.libraries.memo;

import java.io.File;

public class ResourceItem {
	public String filePath;
	public String fileName;
	public long fileSize;
	public int type;

	public ResourceItem(String filePath, String fileName, long fileSize, ResourceType type) {
		this.filePath = filePath;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.type = type.id;
	}

	/**
	 * Returns null if the file does not exist or any exception occurs; the name is the text after
	 * the last slash.
	 */
	public static ResourceItem makeResourceItem(String filePath, ResourceType type) {
		try {
			File targetFile = new File(filePath);
			if (!targetFile.exists())
				return null;
			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
			
			// Names ending in "sfm" get their extension replaced, so "a.sfm" becomes "a.jpg".
			if(fileName.endsWith("sfm")){
				String extention = "jpg";
				fileName = fileName.substring(0, fileName.lastIndexOf(".") + 1) + extention;
			} else if (type == ResourceType.IMAGE) {
				// Image names without a dot turn '@' into '.', so "pic@png" becomes "pic.png";
				// otherwise ".jpg" is appended.
				if (!fileName.contains(".")) {
					// @ -> .
					if (fileName.contains("@")) {
						fileName = fileName.replace("@", ".");
					}else {
						// no extension
						fileName = fileName + ".jpg";
					}
				}
			}			
			
			return new ResourceItem(filePath, fileName, targetFile.length(), type);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns null for an id that matches no ResourceType.
	 */
	public ResourceItem.ResourceType getResourceType() {
		ResourceType type = null;
		if (this.type == ResourceType.IMAGE.id) {
			type = ResourceType.IMAGE;
		} else if (this.type == ResourceType.AUDIO.id) {
			type = ResourceType.AUDIO;
		} else if (this.type == ResourceType.VIDEO.id) {
			type = ResourceType.VIDEO;
		}
		return type;
	}

	public enum ResourceType {
		IMAGE(0), AUDIO(1), VIDEO(2);

		public int id;

		private ResourceType(int value) {
			this.id = value;
		}
	}
}
