/*
 * Applies the folder dialog's choices when it is confirmed. It compares the selected folders with
 * the set of previously saved paths. Only if they differ does it write each folder's
 * auto_upload_enabled flag to the document_folder table, mark the document auto-save setting
 * dirty, refresh the owner fragment's switch and request a document upload. The Pair's first
 * element is the HashSet of saved paths, and the second is the folder list edited by
 * FolderChoiceListener.
 */
package app.autosave.dialog;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import app.cloud.dao.BaseDao;
import app.cloud.dao.DocumentDao;
import app.content.model.DocumentDirectoryData;
import app.content.model.MediaType;
import app.upload.AutoUploadManager;

import com.skt.prod.cloud.business.CloudPreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class FolderSelectClickListener implements DialogInterface.OnClickListener {
    public final Pair selection;
    public final DocumentAutoSaveFragment.FolderPickOwner owner;

    public FolderSelectClickListener(DocumentAutoSaveFragment.FolderPickOwner owner, Pair selection) {
        this.owner = owner;
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int changed = 0;
        Iterator iterator = ((ArrayList) this.selection.second).iterator();

        // Detect whether the selected folders differ from the previously saved set
        while (true) {
            if (!iterator.hasNext()) {
                break;
            } else {
                DocumentDirectoryData folder = (DocumentDirectoryData) iterator.next();
                if (!folder.selected) {
                    continue;
                }

                if (!((HashSet) this.selection.first).contains(folder.path)) {
                    changed = 1;
                    break;
                }

                ((HashSet) this.selection.first).remove(folder.path);
            }
        }

        // The method returns without writing only when the set is empty and no new folder was
        // picked; for example, saved {A} with only A selected.
        if (!(!((HashSet) this.selection.first).isEmpty() || changed != 0)) {
            return;
        }

        // Every non-null folder row is rewritten by its path, with 1 when it is selected and 0
        // otherwise, so deselected folders are switched off as well.
        for (DocumentDirectoryData folder : (ArrayList<DocumentDirectoryData>) this.selection.second) {
            if (folder == null) {
                continue;
            }

            DocumentDao documentDao = this.owner.fragment.documentSource;
            String path = folder.path;
            int enabled = folder.selected ? 1 : 0;
            SQLiteDatabase database = documentDao.getWritableDb();
            ContentValues values = new ContentValues();
            values.put("auto_upload_enabled", Integer.valueOf(enabled));
            BaseDao.update(database, "document_folder", values, String.format("%s=?", "folder_path"), new String[]{path});
        }

        ((CloudPreferenceManager) this.owner.fragment.preferences).markDocumentAutoSaveDirty();
        this.owner.fragment.refreshSwitchState();
        AutoUploadManager.AutoUploadHolder.instance.uploadTypes(new MediaType[]{MediaType.DOCUMENT});
    }
}
