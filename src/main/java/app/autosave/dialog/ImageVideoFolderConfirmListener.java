/*
 * Applies the folder dialog's result only when the selection changed. Pair.first holds the paths
 * enabled when the dialog opened, and Pair.second holds the edited folders. The loop removes each
 * still-enabled folder from the set and stops at the first enabled folder that was not in it. If
 * any path is left, or a new one was found, every folder's flag is saved. It then marks the
 * auto-save dirty, syncs the switch and starts image and video upload.
 */
package app.autosave.dialog;

import android.content.DialogInterface;
import android.util.Pair;

import app.content.model.MediaDirectory;
import app.content.model.MediaType;
import app.upload.AutoUploadManager;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ImageVideoFolderConfirmListener implements DialogInterface.OnClickListener {
    public final ImageVideoFolderSelectTask owner;

    public final Pair resultPair;

    public ImageVideoFolderConfirmListener(ImageVideoFolderSelectTask owner, Pair pair) {
        this.owner = owner;
        this.resultPair = pair;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean hasAutoUploadInFolder = false;
        // A newly checked folder or a folder left in the set means the selection changed
        Iterator it = ((ArrayList) this.resultPair.second).iterator();
        while (it.hasNext()) {
            MediaDirectory folder = (MediaDirectory) it.next();
            if (!folder.autoUploadEnabled) {
                continue;
            } else if (!((HashSet) this.resultPair.first).contains(folder.folderPath)) {
                hasAutoUploadInFolder = true;
                break;
            } else {
                ((HashSet) this.resultPair.first).remove(folder.folderPath);
            }
        }
        // Either condition saves every folder, not only the changed ones.
        if (!((HashSet) this.resultPair.first).isEmpty() || hasAutoUploadInFolder) {
            Iterator it2 = ((ArrayList) this.resultPair.second).iterator();
            while (it2.hasNext()) {
                MediaDirectory folder2 = (MediaDirectory) it2.next();
                this.owner.fragment.mediaRepository.setFolderAutoUpload("image_video_folder", folder2.folderPath, folder2.autoUploadEnabled);
            }
            ((CloudPreferenceManager) this.owner.fragment.preferenceManager).markPhotoAndVideoAutoSaveDirty();
            this.owner.fragment.syncSwitchState();
            AutoUploadManager.AutoUploadHolder.instance.uploadTypes(MediaType.IMAGE, MediaType.VIDEO);
        }
    }
}
