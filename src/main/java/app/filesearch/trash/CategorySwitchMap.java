package app.filesearch.trash;

import app.category.FileCategory;

/**
 * Case indices start at 1, so 0, the default int value, marks any category not listed here,
 * including any added to FileCategory later.
 */
public final class CategorySwitchMap {

    // Maps each category's ordinal to its case index for switches over FileCategory.
    public static final int[] CATEGORY_SWITCH_MAP = new int[FileCategory.values().length];

    static {
        CATEGORY_SWITCH_MAP[FileCategory.ALL.ordinal()] = 1;
        CATEGORY_SWITCH_MAP[FileCategory.PHOTO.ordinal()] = 2;
        CATEGORY_SWITCH_MAP[FileCategory.VIDEO.ordinal()] = 3;
        CATEGORY_SWITCH_MAP[FileCategory.DOC.ordinal()] = 4;
        CATEGORY_SWITCH_MAP[FileCategory.AUDIO.ordinal()] = 5;
        CATEGORY_SWITCH_MAP[FileCategory.PHONE.ordinal()] = 6;
        CATEGORY_SWITCH_MAP[FileCategory.ETC.ordinal()] = 7;
        CATEGORY_SWITCH_MAP[FileCategory.TRASH.ordinal()] = 8;
    }
}
