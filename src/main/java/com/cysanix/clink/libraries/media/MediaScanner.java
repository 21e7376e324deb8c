package com.cysanix.clink.libraries.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

// 내장 공통 저장소 탐색(실제 스캔)
public class MediaScanner {

	public MediaScanner() {
	}

	public ArrayList<MediaFileInfo> getImageInfo(Context ctx) {
		ArrayList<MediaFileInfo> imageInfo = new ArrayList<MediaFileInfo>();
		Cursor cursor = null;
		String[] projection = { MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA };
		ContentResolver cr = ctx.getContentResolver();
		cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int idxSize = cursor.getColumnIndex(projection[0]);
			int idxPath = cursor.getColumnIndex(projection[1]);

			do {
				MediaFileInfo m = new MediaFileInfo();
				m.setSize(cursor.getString(idxSize));
				m.path = cursor.getString(idxPath);
				imageInfo.add(m);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return imageInfo;
	}

	public ArrayList<MediaFileInfo> getMusicInfo(Context ctx) {
		ArrayList<MediaFileInfo> imageInfo = new ArrayList<MediaFileInfo>();
		Cursor cursor = null;
		String[] projection = { MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA };
		ContentResolver cr = ctx.getContentResolver();

		cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int idxSize = cursor.getColumnIndex(projection[0]);
			int idxPath = cursor.getColumnIndex(projection[1]);

			do {
				MediaFileInfo m = new MediaFileInfo();
				m.setSize(cursor.getString(idxSize));
				m.path = cursor.getString(idxPath);
				imageInfo.add(m);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return imageInfo;
	}

	public ArrayList<MediaFileInfo> getVideoInfo(Context ctx) {
		ArrayList<MediaFileInfo> imageInfo = new ArrayList<MediaFileInfo>();
		Cursor cursor = null;
		String[] projection = { MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA };
		ContentResolver cr = ctx.getContentResolver();
		cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int idxSize = cursor.getColumnIndex(projection[0]);
			int idxPath = cursor.getColumnIndex(projection[1]);

			do {
				MediaFileInfo m = new MediaFileInfo();
				m.setSize(cursor.getString(idxSize));
				m.path = cursor.getString(idxPath);
				// 실제 파일이 존재하는 MediaInfo만 수집
				if ( new File(m.path).exists() ) {
					imageInfo.add(m);
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return imageInfo;
	}

	public ArrayList<MediaFileInfo> scanMediaFileInfo(Context ctx, ScanCommon.SCAN_TYPE scanType) {
		if (scanType == ScanCommon.SCAN_TYPE.IMAGE) {
			return getImageInfo(ctx);
		} else if (scanType == ScanCommon.SCAN_TYPE.VIDEO) {
			return getVideoInfo(ctx);
		} else if (scanType == ScanCommon.SCAN_TYPE.AUDIO) {
			// 음성+음원 모두 스캔
			return getMusicInfo(ctx);
		}
		return null;
	}
}
