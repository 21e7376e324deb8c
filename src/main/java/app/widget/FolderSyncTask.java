/*
 * Moves the folder paths stored in preferences as excluded from auto upload into database tables,
 * image and video folders first, then audio folders. Each list is written in its own transaction
 * as rows marked disabled. The preference list is replaced with an empty one only after its
 * transaction ends, so if an insert throws, run exits with the list still stored. An empty list
 * commits an empty transaction.
 */
package app.widget;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.cloud.dao.MediaDao;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.content.model.AudioDirectoryData;
import app.di.activities.AppComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * 기기 내 폴더 중 지정 폴더를 자동 업로드에서 제외시키기 위한 실행 클래스
 */
public class FolderSyncTask implements Runnable {

	public final CloudPreferenceManager preferenceManager;

	public FolderSyncTask(CloudPreferenceManager manager) {
		this.preferenceManager = manager;
	}

	@Override
	public void run() {
		MediaDao resolver = ((AppComponent) CloudApplication.getInstance().getPreferences()).getJsonFactory();

		List<String> disabledImageVideoFolders = preferenceManager.getAutoUploadDisabledDirectories();
		SQLiteDatabase db = resolver.getWritableDb();
		// disabled 폴더만 disable로 저장
		db.beginTransaction();
		try {
			for (String folderPath : disabledImageVideoFolders) {
				ContentValues values = new ContentValues();
				values.put("folder_path", folderPath);
				// Stored as the string 0 with column names written out here, while audio rows go
				// through AudioDirectoryData.toContentValues instead.
				values.put("auto_upload_enabled", "0");

				resolver.insertRow(db, "image_video_folder", values);
			}
			db.setTransactionSuccessful();
		} finally {
			AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
		}
		preferenceManager.setAutoUploadDisabledDirectoryList(new ArrayList<String>());

		List<String> disabledAudioFolders = preferenceManager.getAutoUploadDisabledAudioDirectories();
		SQLiteDatabase db2 = resolver.getWritableDb();
		// disabled 폴더만 disable로 저장
		db2.beginTransaction();
		try {
			for (String folderPath : disabledAudioFolders) {
				AudioDirectoryData folder = new AudioDirectoryData();
				folder.folderPath = folderPath;
				folder.autoUploadEnabled = false;
				resolver.insertRow(db2, "audio_folder", folder.toContentValues());
			}
			db2.setTransactionSuccessful();
		} finally {
			AbsCloudBaseDatabaseHelper.endTransactionSafely(db2);
		}
		preferenceManager.setAutoUploadDisabledAudioDirectoryList(new ArrayList<String>());
	}
}
