/*
 * Translates each StorageFilter.FilterType constant to a fixed case number, so code can switch on
 * an int looked up by ordinal rather than on the enum itself. The array is sized from values()
 * when the class loads, and the static block fills ALL through TRASH with 1 to 8 in that order.
 */
package app.filter;

import app.network.api.model.storage.StorageFilter;

// Ordinal lookup table for switches over StorageFilter.FilterType
public final class FilterTypeSwitchMap {
    /**
     * Any constant not set below keeps the default 0, which matches no case; for example, index
     * PHOTO.ordinal() holds 2.
     */
    public static final int[] $SwitchMap$app$network$api$model$storage$StorageFilter$FilterType =
            new int[StorageFilter.FilterType.values().length];

    static {
        $SwitchMap$app$network$api$model$storage$StorageFilter$FilterType[StorageFilter.FilterType.ALL.ordinal()] = 1;
        $SwitchMap$app$network$api$model$storage$StorageFilter$FilterType[StorageFilter.FilterType.PHOTO.ordinal()] = 2;
        $SwitchMap$app$network$api$model$storage$StorageFilter$FilterType[StorageFilter.FilterType.VIDEO.ordinal()] = 3;
        $SwitchMap$app$network$api$model$storage$StorageFilter$FilterType[StorageFilter.FilterType.DOC.ordinal()] = 4;
        $SwitchMap$app$network$api$model$storage$StorageFilter$FilterType[StorageFilter.FilterType.AUDIO.ordinal()] = 5;
        $SwitchMap$app$network$api$model$storage$StorageFilter$FilterType[StorageFilter.FilterType.PHONE.ordinal()] = 6;
        $SwitchMap$app$network$api$model$storage$StorageFilter$FilterType[StorageFilter.FilterType.ETC.ordinal()] = 7;
        $SwitchMap$app$network$api$model$storage$StorageFilter$FilterType[StorageFilter.FilterType.TRASH.ordinal()] = 8;
    }
}
