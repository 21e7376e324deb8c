/*
 * Holds the Unicode blocks treated as Hangul, filled once in the static initializer, and a letter
 * test used when classifying a name's first character.
 */
package app.contact;

import java.util.HashSet;
import java.util.Set;

public class HangulUtils {
    public static final Set<Character.UnicodeBlock> HANGUL_BLOCKS = new HashSet<>();

    /**
     * True only for ASCII a–z and A–Z, so 'é' or a digit returns false.
     */
    public static boolean isBasicLatinLetter(char c) {
        return Character.UnicodeBlock.BASIC_LATIN.equals(Character.UnicodeBlock.of(c))
                && (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z'));
    }

    static {
        HANGUL_BLOCKS.add(Character.UnicodeBlock.HANGUL_SYLLABLES);
        HANGUL_BLOCKS.add(Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO);
        HANGUL_BLOCKS.add(Character.UnicodeBlock.HANGUL_JAMO);
    }
}
