/*
 * Gives IMAGE case number 1 and VIDEO case number 2 by ordinal; any other MediaType constant reads
 * 0.
 */
package app.mediatype;

import app.content.model.MediaType;

// Ordinal lookup table for switches over MediaType
public final class MediaTypeSwitchMap {
    public static final int[] $SwitchMap$app$media$MediaType = new int[MediaType.values().length];

    static {
        $SwitchMap$app$media$MediaType[MediaType.IMAGE.ordinal()] = 1;
        $SwitchMap$app$media$MediaType[MediaType.VIDEO.ordinal()] = 2;
    }
}
