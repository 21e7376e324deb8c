package app.gallery;

/**
 * Presenter of the gallery screen. The view attaches when its content is built and detaches when
 * it is destroyed.
 */
public interface GalleryPresenter {

    void attach(GalleryView view);

    void detach();
}
