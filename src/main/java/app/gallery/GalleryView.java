package app.gallery;

/**
 * The gallery screen as its presenter sees it. GalleryMainFragment is the view.
 */
public interface GalleryView {
}
