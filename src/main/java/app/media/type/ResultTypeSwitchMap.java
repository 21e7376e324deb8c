/*
 * Table sized to ContentTier.values() and indexed by ordinal. TMN, TTL, IPT and RCD read 1 to 4,
 * and any other tier reads 0, which matches none of those numbers.
 */
package app.media.type;

// Maps ResultType (ContentTier) ordinals to switch case indices.
public final class ResultTypeSwitchMap {
    public static final int[] $SwitchMap$app$media$type$ResultType = new int[ContentTier.values().length];

    static {
        $SwitchMap$app$media$type$ResultType[ContentTier.TMN.ordinal()] = 1;
        $SwitchMap$app$media$type$ResultType[ContentTier.TTL.ordinal()] = 2;
        $SwitchMap$app$media$type$ResultType[ContentTier.IPT.ordinal()] = 3;
        $SwitchMap$app$media$type$ResultType[ContentTier.RCD.ordinal()] = 4;
    }
}
