/*
 * Builds a Callable that asks one of four services for a page of files, each time call() runs, and
 * returns the service's result unchanged. The mode picks the source. All four read sortOrder,
 * offset and count from the FileData held in file, and each adds its own identifiers. Services
 * come from the application's AppComponent on each call, so nothing is cached between runs.
 */
package unnamed;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;
import com.skt.prod.cloud.model.FileData;

import cloud.core.client.app.business.PreferenceStore;
import image.listener.ImageListener;
import app.di.activities.AppComponent;
import app.cloud.files.api.CloudFileApiClient;
import app.cloud.files.api.CloudFileApiClientImpl;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.files.results.FileApiImpl;
import app.files.results.ApiResults;
import app.share.api.ShareFolderApi;
import app.share.api.ShareResults;

import java.util.concurrent.Callable;

import kotlin.jvm.internal.Intrinsics;

public final class FileDataQueryCallable<V> implements Callable {
    public final Object file;
    public final int mode;

    public FileDataQueryCallable(int mode, Object file) {
        this.mode = mode;
        this.file = file;
    }

    @Override
    public final Object call() {
        // Mode 0 queries a club folder, 1 the hidden folder, 2 a shared folder and 3 the account's
        // own files. Any other mode throws a NullPointerException.
        switch (this.mode) {
            default: {
                throw null;
            }
            case 3: {
                CloudFileApiClientImpl service = ((AppComponent)CloudApplication.getInstance().getComponent()).getCloudFileService();
                // The account id comes from the global preference store, not from the FileData.
                // The instance is null-checked before it is cast.
                PreferenceStore preferenceStore = CloudPreferenceManager.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(preferenceStore, "CloudPreferenceManager.getInstance()");
                long accountId = ((CloudPreferenceManager)preferenceStore).getAccountId();
                FileData fileData = (FileData)this.file;
                long objectId = fileData.objectId;
                String path = fileData.path;
                String sortOrder = fileData.sortOrder;
                long offset = fileData.offset;
                long count = fileData.count;
                // Account file lists are keyed by accountId, objectId and path. The paging values
                // are passed on exactly as stored in the FileData.
                return ((CloudFileApiClient)service).requestFileList(accountId, objectId, path, sortOrder, offset, count);
            }
            case 2: {
                ShareResults service = ((AppComponent)CloudApplication.getInstance().getComponent()).getShareFolderService();
                FileData fileData = (FileData)this.file;
                long shareId = fileData.shareId;
                long objectId = fileData.objectId;
                String sortOrder = fileData.sortOrder;
                long offset = fileData.offset;
                long count = fileData.count;
                // Shared folder lists use shareId and objectId and take no account id or path.
                return ((ShareFolderApi)service).requestFileList(shareId, objectId, sortOrder, offset, count);
            }
            case 1: {
                ApiResults service = ((AppComponent)CloudApplication.getInstance().getComponent()).getHiddenFileService();
                // The hidden folder manager singleton is fetched and null-checked twice. The first
                // instance supplies folderPath and the second supplies folderId.
                ImageListener folderSource = CloudHiddenFolderManager.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(folderSource, "CloudHiddenFolderManager.getInstance()");
                String folderPath = ((CloudHiddenFolderManager)folderSource).folderPath;
                folderSource = CloudHiddenFolderManager.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(folderSource, "CloudHiddenFolderManager.getInstance()");
                long folderId = ((CloudHiddenFolderManager)folderSource).folderId;
                FileData fileData = (FileData)this.file;
                long objectId = fileData.objectId;
                String path = fileData.path;
                String sortOrder = fileData.sortOrder;
                long offset = fileData.offset;
                long count = fileData.count;
                // Hidden file requests carry the folder path and id first, then the same object,
                // path and paging fields as mode 3.
                return ((FileApiImpl)service).requestFileList(folderPath, folderId, objectId, path, sortOrder, offset, count);
            }
            case 0: 
        }
        ClubService service = ((AppComponent)CloudApplication.getInstance().getComponent()).getClubService();
        FileData fileData = (FileData)this.file;
        long clubId = fileData.clubId;
        long clubFolderId = fileData.clubFolderId;
        String sortOrder = fileData.sortOrder;
        long offset = fileData.offset;
        long count = fileData.count;
        // Club requests use clubId and clubFolderId in place of objectId and path.
        return ((ClubServiceImpl)service).sendClubTicket(clubId, clubFolderId, sortOrder, offset, count);
    }
}
