package app.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact search: initial-consonant matching, skipped spaces and the highlighted range. */
@RunWith(RobolectricTestRunner.class)
public class TextSearchUtilTest {

    private static int[] find(String src, String key, boolean partial) {
        return TextSearchUtil.findMatchIndex(src, key, partial, new int[2]);
    }

    @Test
    public void searchMatchesInitialConsonantsAcrossSpacesAndHighlightsTheMatch() {
        assertArrayEquals(new int[] {1, 0}, find("홍길동", "ㄱㄷ", true));
        assertArrayEquals(new int[] {0, 1}, find("홍 길동", "ㅎㄱ", true));
        assertArrayEquals(new int[] {2, 0}, find("김철수", "수", true));
        assertArrayEquals(new int[] {0, 1}, find("A B", "ab", true));
        assertEquals(Integer.MAX_VALUE, find("홍길동", "ㄴ", true)[0]);
        assertEquals(Integer.MAX_VALUE, find("ab", "abc", true)[0]);
        assertEquals(Integer.MAX_VALUE, find(null, "a", true)[0]);
        // Exact search takes no consonants and no spaces.
        assertEquals(Integer.MAX_VALUE, find("홍길동", "ㄱㄷ", false)[0]);
        assertArrayEquals(new int[] {1, 0}, find("홍길동", "길동", false));

        int[] at = find("홍 길동", "ㅎㄱ", true);
        Spanned styled = (Spanned) TextSearchUtil.applyStyleSpan("홍 길동", "ㅎㄱ", at[0], at[1], new StyleSpan(1));
        StyleSpan span = styled.getSpans(0, styled.length(), StyleSpan.class)[0];
        assertEquals(0, styled.getSpanStart(span));
        assertEquals(3, styled.getSpanEnd(span));
        assertEquals("ab", TextSearchUtil.applyStyleSpan("ab", "abc", 0, 0, new StyleSpan(1)));
    }

    @Test
    public void aMatchAfterAFailedTryAcrossASpaceIsFound() {
        // the try from "삼" fails past the space; "성 서비" still matches ㅅㅅㅂ
        assertArrayEquals(new int[] {1, 1}, find("삼성 서비스", "ㅅㅅㅂ", true));
    }
}
