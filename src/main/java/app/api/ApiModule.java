/*
 * Builds the concrete service objects that the Factory classes in this package hand out: each
 * create method constructs a new implementation and returns it under its interface or base type.
 * Nothing is cached and the module keeps no state, so every call yields a distinct object. The
 * provider classes call one of these methods per lookup and reject a null result.
 */
package app.api;

import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.cloud.files.api.CloudFileApiClient;
import app.cloud.files.api.TrashResults;
import app.cloud.link.FileApi;
import app.cloud.link.FileApiImpl;
import app.cloud.phone.PhoneApi;
import app.cloud.phone.PhoneApiImpl;
import app.cloud.search.model.SearchResponse;
import app.files.results.ApiResults;
import app.image.download.ImageDownloader;
import app.image.download.ImageDownloaderBase;
import e.a.a.a.p.p.label.LabelApi;
import e.a.a.a.p.p.label.LabelApiImpl;
import app.media.payloads.StoryRepository;
import app.media.payloads.StoryResults;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.cloud.client.core.api.service.settings.SettingsRequest;
import app.settings.SettingsLoader;
import app.share.api.ShareFolderApi;
import app.share.api.ShareResults;
import api.gallery.FileRepository;
import api.gallery.FileRepositoryImpl;
import com.skt.prod.cloud.network.protocol.search.CloudSearchApi;

public class ApiModule {

    public ClubService createDataApi() {
        return new ClubServiceImpl();
    }

    public TrashResults createContactApi() {
        return new CloudFileApiClient();
    }

    public FileRepository createMessageApi() {
        return new FileRepositoryImpl();
    }

    public ImageDownloaderBase createFileApi() {
        return new ImageDownloader();
    }

    public FileApi createSyncApi() {
        return new FileApiImpl();
    }

    public LabelApi createShareApi() {
        return new LabelApiImpl();
    }

    /**
     * createBackupApi is the source for SyncApiProvider, not a backup-named provider.
     */
    public PhoneApi createBackupApi() {
        return new PhoneApiImpl();
    }

    public SearchResponse createCloudSearchApi() {
        return new CloudSearchApi();
    }

    /**
     * Fully qualified because the imported simple name FileApiImpl already refers to
     * app.cloud.link.FileApiImpl, which createSyncApi builds.
     */
    public ApiResults createNoticeApi() {
        return new app.files.results.FileApiImpl();
    }

    /**
     * createSearchApi returns a SettingsLoader typed as SettingsRequest and feeds
     * BackupApiProvider.
     */
    public SettingsRequest createSearchApi() {
        return new SettingsLoader();
    }

    public ShareResults createUserApi() {
        return new ShareFolderApi();
    }

    public StoryResults createDeviceApi() {
        return new StoryRepository();
    }

    public ApiClient createPushApi() {
        return new ApiClientImpl();
    }
}
