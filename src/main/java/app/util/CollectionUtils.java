package app.util;

import android.util.Pair;

import androidx.collection.LongSparseArray;

import com.skt.prod.cloud.model.FileData;

import java.util.Collection;
import java.util.List;

/**
 * Collection helpers for file lists.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** True for a null or empty collection. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Indexes the items for matching a response's FOLDER_LIST and FILE_LIST: folders (sub type 2)
     * by folder id first, files by file id second.
     */
    public static Pair<LongSparseArray<FileData>, LongSparseArray<FileData>> toMapPair(List<FileData> items) {
        LongSparseArray<FileData> folders = new LongSparseArray<>();
        LongSparseArray<FileData> files = new LongSparseArray<>();
        if (items != null) {
            for (FileData item : items) {
                if (item.subType == 2) {
                    folders.put(item.folderId, item);
                } else {
                    files.put(item.fileId, item);
                }
            }
        }
        return new Pair<>(folders, files);
    }
}
