/*
 * Table sized to SearchType.values() and indexed by ordinal. HTY, AUT, HST, SUG_KWD and MRE read 1
 * to 5, and every other search type reads the array default 0.
 */
package app.media.type;

// Maps SearchType ordinals to switch case indices.
public final class SearchTypeSwitchMap {
    public static final int[] $SwitchMap$app$media$type$SearchType = new int[SearchType.values().length];

    static {
        $SwitchMap$app$media$type$SearchType[SearchType.HTY.ordinal()] = 1;
        $SwitchMap$app$media$type$SearchType[SearchType.AUT.ordinal()] = 2;
        $SwitchMap$app$media$type$SearchType[SearchType.HST.ordinal()] = 3;
        $SwitchMap$app$media$type$SearchType[SearchType.SUG_KWD.ordinal()] = 4;
        $SwitchMap$app$media$type$SearchType[SearchType.MRE.ordinal()] = 5;
    }
}
