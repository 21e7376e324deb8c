package com.cysanix.clink.libraries.media;

import com.cysanix.clink.libraries.utils.StringUtil;

public class ScanCommon {
	
	public static final SCAN_TYPE[] SCAN_TYPES = SCAN_TYPE.values();
	
	public enum SCAN_TYPE {
		
		//                    [INT]  [ "JSON KEY"]  [ "EXT"...]  [ "PATH"...]
		IMAGE   (0, "Image",   new String[]{".jpg", ".png", ".jpeg", ".bmp", ".gif", ".tiff", ".heic"}, new String[]{}),
		VIDEO 	(1, "Video",   new String[]{".mp4", ".mov", ".avi", ".wmv", ".3gp", ".flv"}, new String[]{}),
		AUDIO 	(2, "Audio",   new String[]{".mp3", ".dcf", ".wma", ".wav", ".flac"}, new String[]{}),
		VOICE 	(3, "Voice",   new String[]{".3ga", ".3gp", ".m4a", ".3gpp", ".amr", ".mp4", ".wav", ".flac", ".wma", ".aac" }, new String[]{"/Sounds", "/Voice Recorder", "/Call", "/VoiceRecorder/my_sounds", "/AudioRecorder/my_sounds", "/HDAudioRecorder/my_sounds", "/SKY/Voice recorder", "/voicerecorder/callrec", "/voicerecorder/voicerec", "/Recording", "/.TPhoneCallRecords/.nomedia"}),
		DOCUMENT(4, "Document",new String[]{".txt", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".xlsm", ".hwp", ".pdf"}, new String[]{"/Documents", "/Download"}),
		NPKI	(5, "NPKI",    new String[]{".der", ".key"}, new String[]{"/NPKI"}),;

		public final int idx;
		
		public final String jsonKey;			//Json_key
		public final String[] extList;			//extension_list
		public final String[] folderList;		//folder_list, folderList 는 외부 저장소 기본경로와 조합시킬 경로 정보
		
		private SCAN_TYPE(int idx, String jsonKey, String[] extList, String[] folderList) {
			this.idx = idx;
			this.jsonKey = jsonKey; //exp : "Image", "Video", ... 
			this.extList = extList;
			this.folderList = folderList;
		}
		
	}

	public static boolean checkFileExtension(String fileName, SCAN_TYPE type) {
		
		int idx = fileName.lastIndexOf(".");
		String extension = "";
		if (idx >= 0) {
			extension = fileName.substring(idx, fileName.length());
		}
		if (StringUtil.isNull(extension)) { //확장자 없음
			return false;
		}
		extension = extension.toLowerCase();
		for (String ext : type.extList) { //전달된 enum 의 ext 항목을 참조.
			if (extension.equals(ext)) { //정의된 그 enum 의 ext 에 속하면 인정!
				return true;
			}
		}
		return false;
	}
}
