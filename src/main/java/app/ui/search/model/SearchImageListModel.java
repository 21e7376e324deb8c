package app.ui.search.model;

import app.api.service.device.DeviceApi;
import app.cloud.dao.FileDao;
import app.cloud.link.FileApi;
import app.cloud.search.model.SearchResponse;
import app.core.folder.FolderRepository;
import app.core.story.StoryManager;
import app.core.sync.SyncManager;
import app.share.api.ShareResults;

/**
 * The model of the image search list screen; the application component fills its fields, one new
 * model per injection.
 */
public class SearchImageListModel {
    public SearchResponse searchApi;
    public DeviceApi deviceApi;
    public FileDao fileDao;
    public FolderRepository folderRepository;
    public SyncManager syncManager;
    public FileApi fileApi;
    public StoryManager storyManager;
    public ShareResults shareApi;
}
