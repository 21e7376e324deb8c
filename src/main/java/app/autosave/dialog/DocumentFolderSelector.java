package app.autosave.dialog;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import app.cloud.dao.DocumentDao;
import app.common.CollectionUtil;
import app.content.model.DocumentDirectoryData;
import app.di.activities.AppComponent;
import app.widget.FolderEvents;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Stores the document folders chosen in DocumentAutoSaveFragment's folder picker. As with the
 * image and video picker (ImageVideoFolderConfirmListener), the folder flags are written only when the
 * selection differs from the set of paths recorded when the picker was loaded; then every folder's
 * flag is written and document auto save is marked dirty.
 */
public final class DocumentFolderSelector {

    private DocumentFolderSelector() {
    }

    public static void apply(HashSet<String> selectedAtLoad, ArrayList<DocumentDirectoryData> folders, FolderEvents preferences) {
        HashSet<String> remaining = new HashSet<>(selectedAtLoad);
        boolean newlySelected = false;
        for (DocumentDirectoryData folder : folders) {
            if (!folder.selected) {
                continue;
            }
            if (!remaining.remove(folder.path)) {
                newlySelected = true;
                break;
            }
        }
        if (remaining.isEmpty() && !newlySelected) {
            return;
        }
        DocumentDao dao = CollectionUtil.provideDocumentDao(((AppComponent) CloudApplication.getInstance().getPreferences()).storage);
        for (DocumentDirectoryData folder : folders) {
            dao.insertFolder(null, folder);
        }
        ((CloudPreferenceManager) preferences).markDocumentAutoSaveDirty();
    }
}
