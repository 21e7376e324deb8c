package app.filesearch.trash;

import app.account.api.mapping.DiskFilter;

/**
 * Case indices start at 1, so 0, the default int value, marks any category not listed here,
 * including any added to DiskFilter.DataType later.
 */
public final class CategorySwitchMap {

    // Maps each category's ordinal to its case index for switches over DiskFilter.DataType.
    public static final int[] CATEGORY_SWITCH_MAP = new int[DiskFilter.DataType.values().length];

    static {
        CATEGORY_SWITCH_MAP[DiskFilter.DataType.ALL.ordinal()] = 1;
        CATEGORY_SWITCH_MAP[DiskFilter.DataType.PHOTO.ordinal()] = 2;
        CATEGORY_SWITCH_MAP[DiskFilter.DataType.VIDEO.ordinal()] = 3;
        CATEGORY_SWITCH_MAP[DiskFilter.DataType.DOC.ordinal()] = 4;
        CATEGORY_SWITCH_MAP[DiskFilter.DataType.AUDIO.ordinal()] = 5;
        CATEGORY_SWITCH_MAP[DiskFilter.DataType.PHONE.ordinal()] = 6;
        CATEGORY_SWITCH_MAP[DiskFilter.DataType.ETC.ordinal()] = 7;
        CATEGORY_SWITCH_MAP[DiskFilter.DataType.TRASH.ordinal()] = 8;
    }
}
