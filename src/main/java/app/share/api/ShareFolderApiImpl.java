package app.share.api;

import app.api.request.OperationResult;
import app.club.api.ClubService;
import app.cloud.files.api.TrashResults.ItemSplitFailure;
import app.cloud.files.api.TrashResults.ItemSplitResult;
import app.cloud.files.api.TrashResults.SingleFileFailure;
import app.cloud.files.api.TrashResults.SingleFileResult;
import app.upload.listener.ProgressListener;
import com.skt.prod.cloud.model.ContactItem;
import com.skt.prod.cloud.model.FileData;

import java.util.List;

/**
 * Base of the share-folder API (ShareFolderApi): the calls its users make under their own names,
 * each one carried out by the matching ShareResults request.
 */
public abstract class ShareFolderApiImpl implements ShareResults {

    /** Members of the folder the user shares out. */
    public ShareUsersResultAlt getShareUsers(long shareFolderId) {
        return getSharingFolderUsers(shareFolderId);
    }

    /** Invitations sent for the folder. */
    public SendFolderTicketsResult getSendFolderTickets(long shareFolderId) {
        return getSendShareTickets(shareFolderId);
    }

    /** Downloads a share-folder file (arguments as transferRange takes them). */
    public OperationResult downloadSharedFile(String source, long fileId, long size, String destPath, long shareFolderId,
                                              String password, long offset, long length, ProgressListener listener) {
        return transferRange(source, fileId, size, destPath, shareFolderId, password, offset, length, listener);
    }

    /** Fetches a share-folder item, e.g. its thumbnail, into a local path. */
    public OperationResult fetchShareItem(String localPath, long ownerId, long folderId, String url, long shareFolderId,
                                          String password, long offset, long length, ProgressListener listener) {
        return transferRange(localPath, ownerId, folderId, url, shareFolderId, password, offset, length, listener);
    }

    public OperationResult fetch(String outFile, long fileId, long fileSize, String eTag, long shareFolderId,
                                 String password, long offset, long length, ProgressListener listener) {
        return transferRange(outFile, fileId, fileSize, eTag, shareFolderId, password, offset, length, listener);
    }

    /** Downloads a share-folder file into target. */
    public OperationResult fetch(long shareFolderId, long fileId, String target) {
        return transferRange(target, fileId, 0L, target, shareFolderId, null, 0L, 0L, null);
    }

    /** Deletes (or, with willDelete false, only detaches) the given share items. */
    public ItemSplitResult moveFiles(List<FileData> files, boolean willDelete) {
        return deleteShareItems(files, willDelete);
    }

    /** The folders shared with the user. */
    public FileFlagResult refreshList(long sortBy, long sortDirection) {
        return getSharedFolderList(sortBy, sortDirection);
    }

    public SingleFileFailure createFolderInternal(long shareFolderId, long parentId, String name, boolean overwrite) {
        SingleFileResult result = createFolder(shareFolderId, parentId, name, overwrite);
        return new SingleFileFailure(result.result, result.file);
    }

    /** Moves files of the user's disk into a share folder. */
    public ItemSplitFailure moveLocalFilesToShare(long shareFolderId, long parentId, long sourceFolderId,
                                                  List<FileData> files, boolean overwrite) {
        return moveShareItemsFromDisk(shareFolderId, parentId, sourceFolderId, files, overwrite);
    }

    /** Stops sharing the folder. */
    public OperationResult releaseShare(long diskId, long folderId) {
        return deleteShareFolder(diskId, folderId);
    }

    public OperationResult removeMember(long folderId, long shareTicketId) {
        return kickShareFolderUser(shareTicketId, folderId);
    }

    public OperationResult updateMemberWritable(long folderId, long shareTicketId, boolean writable) {
        return updateSharePermission(shareTicketId, folderId, writable);
    }

    public OperationResult cancelTicket(long shareTicketId) {
        return deleteShareTicket(shareTicketId);
    }

    public OperationResult updateTicketWritable(long shareTicketId, boolean writable) {
        return updateShareTicket(shareTicketId, writable);
    }

    public OperationResult reinviteTicket(long shareTicketId) {
        return resendShareTicket(shareTicketId);
    }

    /** Contacts that can be invited. */
    public ClubService.ContactsResult getContacts() {
        return getInvitationMemberList();
    }

    /** Turns the folder into a share folder. */
    public OperationResult shareFolder(FileData folder) {
        return createShareFolder(folder);
    }

    /** Invites the contacts to the share folder. */
    public OperationResult invite(long folderId, List<ContactItem> contacts) {
        return createShareTicket(folderId, contacts);
    }

    /** One page of the folders the user shares with others: count folders from start. */
    public app.share.api.result.SharedFolderListResult getSharedFolders(int start, int count) {
        FileFlagResult result = getSharingFolderList(start, count);
        return new app.share.api.result.SharedFolderListResult(result.result, result.getFiles(), result.getRecursive());
    }

    /** Unpacks the zip fileId of the share folder into its folder folderId. */
    public OperationResult requestUnzip(long shareFolderId, long folderId, long fileId) {
        UnzipShareFileApi api = new UnzipShareFileApi(shareFolderId, folderId, fileId);
        api.run();
        return new OperationResult(api.response, null);
    }
}
