/*
 * Holds two int tables indexed by MediaType ordinal that turn each listed media type into a fixed
 * case number from 1 to 5, so callers can switch on an int instead of the enum.
 */
package app.backup.apps;

import app.content.model.MediaType;

public final class FileTypeSwitchMap {
    public static final int[] $SwitchMap$app$media$MediaType = new int[MediaType.values().length];
    public static final int[] $SwitchMap$app$media$MediaType$;

    static {
        // Constants not set here keep the default 0; for example IMAGE maps to 1 and DOCUMENT to
        // 5.
        $SwitchMap$app$media$MediaType[MediaType.IMAGE.ordinal()] = 1;
        $SwitchMap$app$media$MediaType[MediaType.VIDEO.ordinal()] = 2;
        $SwitchMap$app$media$MediaType[MediaType.MUSIC.ordinal()] = 3;
        $SwitchMap$app$media$MediaType[MediaType.RECORDING.ordinal()] = 4;
        $SwitchMap$app$media$MediaType[MediaType.DOCUMENT.ordinal()] = 5;
        // The second table gets the same values, so either table gives identical results.
        $SwitchMap$app$media$MediaType$ = new int[MediaType.values().length];
        $SwitchMap$app$media$MediaType$[MediaType.IMAGE.ordinal()] = 1;
        $SwitchMap$app$media$MediaType$[MediaType.VIDEO.ordinal()] = 2;
        $SwitchMap$app$media$MediaType$[MediaType.MUSIC.ordinal()] = 3;
        $SwitchMap$app$media$MediaType$[MediaType.RECORDING.ordinal()] = 4;
        $SwitchMap$app$media$MediaType$[MediaType.DOCUMENT.ordinal()] = 5;
    }
}
