package com.cysanix.clink.libraries.media;

import android.os.Environment;

import com.cysanix.clink.libraries.utils.MLog;

import java.io.File;
import java.util.ArrayList;

public class FileScanner {

	public final String tag = FileScanner.class.getSimpleName();
	public ScanCommon.SCAN_TYPE scanType;

	public ArrayList<MediaFileInfo> files;
	
	public void findFolders(String path) {
		/*
		[1] path : "/data/mnt/emulated/0/test_folder" 라 가정
		[2] new File(path).listFiles() 로 해당 path 폴더 아래의 파일 및 디렉토리를 fileList 변수에 담음
			ex) "test_folder" 폴더 아래의 파일 및 디렉토리 정보를 담음 (폴더 안에 추가적으로 다른 폴더는 담기지 않음)
		[3] fileList에 담은 파일 및 디렉토리 정보를 순회하면서
		    3.1 디렉티리 -> findFolders 재귀 호출
		    3.2 파일 -> size > 0 이면서, 파일명의 확장자가 ScanCommon.SCAN_TYPE scanType 에 부합하면서, MediaFileInfo 리스트에 추가.
		      3.2.1 ScanCommon.checkFileExtension() 은 "scanType" 별 확장자가 부합하는지 체크.
		      3.2.2 Hidden file(= .xxxx) 필터링 없음!
		    3.3 기타(?) -> No-Op
		 */
		
		if (path.startsWith(".")){ //숨김 경로는 무시
			return;
		}
		File[] fileList = new File(path).listFiles();
		if (fileList == null || fileList.length < 1){
			return;
		}

		MLog.d(this.tag, "findFolders : " + path);
		int fileListLen = fileList.length;
		File f;
		for (int i = 0; i < fileListLen; i++) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
			
			f = fileList[i];
			if (f.isDirectory()) {
				if (!f.getName().startsWith(".")){ //숨김폴더 무시
					findFolders(f.getPath());
				}
			} else if (f.isFile()) {
				if (f.length() > 0 && ScanCommon.checkFileExtension(f.getName(), this.scanType)) {
					this.files.add(new MediaFileInfo(f.length(), f.getPath()));
				}
			}		
		}
	}

	public ArrayList<MediaFileInfo> getMediaFileScan(ScanCommon.SCAN_TYPE scanType) {
		this.scanType = scanType;
		this.files = new ArrayList<MediaFileInfo>();
		// 외부저장소의 기본 path + SCAN_TYPE 기준 경로들
		for (String requireFolderPath : scanType.folderList) {
			findFolders(Environment.getExternalStorageDirectory() + requireFolderPath);
		}
		return this.files;
	}
}
