package com.cysanix.clink.libraries.media;

import android.content.Context;
import android.os.Environment;

import com.cysanix.clink.libraries.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  미디어 파일 scan 및 검증 모듈
 */
public class MediaFileScanner {

	public final String tag = MediaFileScanner.class.getSimpleName();
	public String externalRoot = Environment.getExternalStorageDirectory().toString();

	public ScanFolderInfo getMediaFileScan(Context ctx, ScanCommon.SCAN_TYPE scanType) {
		MLog.d(this.tag, "getMediaFileScan() start");

		List<MediaFileInfo> fileList;
		if (scanType != ScanCommon.SCAN_TYPE.VOICE &&
			scanType != ScanCommon.SCAN_TYPE.DOCUMENT &&
			scanType != ScanCommon.SCAN_TYPE.NPKI) {
			MediaScanner mediaScanner = new MediaScanner();
			fileList = mediaScanner.scanMediaFileInfo(ctx, scanType);
			
			// ContentResolver를 통해 설치된 미디어 정보들 중 중복/미설치된 파일들을 제거
			fileList = checkFileValidity(fileList);
			if (scanType == ScanCommon.SCAN_TYPE.AUDIO) {
				fileList = assortSoundFile(fileList);
			}			
		} else {  
			FileScanner mediaScanner = new FileScanner();
			fileList = mediaScanner.getMediaFileScan(scanType);
		}

		ScanFolderInfo folderInfo = new ScanFolderInfo(scanType.jsonKey);
		folderInfo.fileCount = fileList.size();
		folderInfo.fileList = fileList;

		for (MediaFileInfo f : fileList) {
			folderInfo.folderSize += f.size;
		}
		MLog.d(this.tag, "getMediaFileScan() end");
		return folderInfo;
	}

	private List<MediaFileInfo> assortSoundFile(List<MediaFileInfo> fileList) {
		List<MediaFileInfo> musicFileList = new ArrayList<MediaFileInfo>();
		for (MediaFileInfo mediaFileInfo : fileList) { // 녹음 음성파일은 음악에서 제외되도록, VOICE 폴더 검색 조건을 이용
			MLog.d(this.tag, "assortSoundFile() path : " + mediaFileInfo.path);
			
			// 결국 "/Voice Recorder" 등 경로에 있다면 skip 하는 로직임
			if(!isVoiceFolder(mediaFileInfo.path)) {
				musicFileList.add(mediaFileInfo);
			}
		}
		MLog.d(this.tag, "assortSoundFile() musicFileList count : " + musicFileList.size());

		return musicFileList;
	}
	
	// 음성파일들 분류 
	private boolean isVoiceFolder(String path) {
		boolean isMatchVoice = false;
		path = path.toLowerCase();
		
		for(String voiceFolder : ScanCommon.SCAN_TYPE.VOICE.folderList) {
			voiceFolder = this.externalRoot + voiceFolder.toLowerCase();//메모리 경로 + 폴더
			if (path.startsWith(voiceFolder)) {
				isMatchVoice = true;
				break;				
			}
		}
		
		return isMatchVoice;
	}

	/** 물리적 파일 스캔시 중복 및 미설치된 파일들 제거하는 로직 
		ContentResolver를 통해 설치된 미디어 정보들을 가져올 시 중복된 파일과 미설치된 파일 목록이 포함된 리스트를 반환함. 
	**/
	private List<MediaFileInfo> checkFileValidity(List<MediaFileInfo> fileList) {
		List<MediaFileInfo> mediaFileList = new ArrayList<MediaFileInfo>();
		Map<String, Boolean> pathMap = new HashMap<String, Boolean>(); // 중복 리스트 필터링 <경로, 등록 여부>
		MLog.d(this.tag, "checkFileValidity() total file size : " + fileList.size());
		
		Iterator<MediaFileInfo> iter = fileList.iterator();

		while (iter.hasNext()) {
			MediaFileInfo mediaFileInfo = iter.next();

			// 외부 저장소 경로가 아닐 경우 미설치된 파일이라 판단
			boolean isExternalPath;
			isExternalPath = mediaFileInfo.path.startsWith(this.externalRoot);
			if(!isExternalPath) {
				MLog.d(this.tag, "isExternalMemoryPath FALSE : " + mediaFileInfo.path);
			}

			// 경로가 외부 저장소 안에 있고 아직 mediaFileList에 넣은적 없는 파일인지 체크
			if (isExternalPath && pathMap.get(mediaFileInfo.path) == null) {
				// 이때까지 결과 통과한 파일만 mediaFileList에 넣기 시작 및 map 등록
				if(mediaFileInfo.size > 0) {
					mediaFileList.add(mediaFileInfo);
					pathMap.put(mediaFileInfo.path, true);
				}
			}
		}
		
		MLog.d(this.tag, "checkFileValidity() unique file size : " + mediaFileList.size()); //중복된 리스트 필터링 후

		return mediaFileList;
	}
}
