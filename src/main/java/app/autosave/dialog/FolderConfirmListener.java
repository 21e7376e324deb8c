/*
 * On confirm, compares the folders' current flags with the set of paths that were enabled when the
 * dialog opened. Only when they differ does it write each folder's setting through the fileLister,
 * mark the audio/voice auto-save preference dirty, redraw the fragment and request music and
 * recording uploads.
 */
package app.autosave.dialog;

import android.content.DialogInterface;
import android.util.Pair;

import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.content.model.AudioDirectoryData;
import app.content.model.MediaDirectory;
import app.content.model.MediaType;
import app.upload.AutoUploadManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * <pre>
 * app.autosave.dialog
 * FolderConfirmListener.java
 * </pre>
 *
 * Description : 폴더 선택이 바뀌었으면 확인 시 폴더별 자동 저장 설정을 저장하고 업로드를 요청한다.
 */
public class FolderConfirmListener implements DialogInterface.OnClickListener {
	public final FolderSelectTask task;
	public final Pair selection;

	public FolderConfirmListener(FolderSelectTask task, Pair selection) {
		this.task = task;
		this.selection = selection;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean allSelected = false;
		for (AudioDirectoryData folder : (ArrayList<AudioDirectoryData>) selection.second) {
			if (folder.autoUploadEnabled) {
				String key = folder.folderPath;
				if (((HashSet) selection.first).contains(key)) {
					((HashSet) selection.first).remove(key);
					continue;
				}
				// An enabled folder that is absent from the original set means one was newly
				// turned on, so the loop stops here.
				allSelected = true;
				break;
			}
		}


		// Paths left in the set were enabled before but are now off. For example, the set {A,B}
		// with only A still enabled leaves {B}.
		boolean hasUnseen = !((HashSet) selection.first).isEmpty();

		if (allSelected || hasUnseen) {
			for (MediaDirectory selected : (ArrayList<MediaDirectory>) selection.second) {
				if (selected == null) continue;
				// Every listed folder is written under "audio_folder", not only the changed ones.
				task.fragment.fileLister.setFolderAutoUpload("audio_folder", selected.folderPath, selected.autoUploadEnabled);
			}

			((CloudPreferenceManager)task.fragment.preferences).markAudioAndVoiceAutoSaveDirty();
			task.fragment.disableAutoSave();

			AutoUploadManager.AutoUploadHolder.instance.uploadTypes(MediaType.MUSIC, MediaType.RECORDING);
		}
	}
}
