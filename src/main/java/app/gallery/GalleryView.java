package app.gallery;

/**
 * The gallery screen as its presenter sees it. GalleryMainFragment is the view.
 */
public interface GalleryView {

    void scrollToTop();

    void onSelectMenuClicked(int itemId);

    void openHiddenFolder();

    void showDownloadMessage(String message);

    void showUploadMessage(String message);

    void onResult(long firstKey, long secondKey, String folderPath, String elementPath);
}
