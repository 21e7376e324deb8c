package app.network.api.model.storage;

/**
 * Which part of the cloud storage a list shows.
 */
public final class StorageFilter {

    /** The storage categories, from everything down to the trash. */
    public enum FilterType {
        ALL,
        PHOTO,
        VIDEO,
        DOC,
        AUDIO,
        PHONE,
        ETC,
        TRASH
    }

    private StorageFilter() {
    }
}
