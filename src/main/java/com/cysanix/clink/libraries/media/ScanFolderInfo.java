package com.cysanix.clink.libraries.media;

import java.util.List;

// 폴더 스캔 결과
public class ScanFolderInfo {
	public String scanType; //"Audio"
	public int fileCount;		//8
	public long folderSize;		// 2,380,799 (byte)
	public List<MediaFileInfo> fileList;
	
	public ScanFolderInfo(String scanType) {
		this.scanType = scanType;
	}
}
