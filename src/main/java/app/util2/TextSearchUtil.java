/*
 * Locates a search key inside display text and highlights the hit. findMatchIndex writes [start,
 * skipped spaces] into the caller's two-element array, with Integer.MAX_VALUE as start when
 * nothing matches. applyStyleSpan takes those two values and spans the key length plus skipped
 * spaces. getFirstCharCategory sorts text into six buckets by its first character.
 */
package app.util2;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

public final class TextSearchUtil {

	static {
		new ForegroundColorSpan(-16741074);
	}

	/**
	 * extract matched index
	 * 
	 * @param src text
	 * @param key key 
	 * @return [ startIndex, skipped spaces ]
	 */
	public static int[] findMatchIndex(String src
			, String key 
			, boolean partial
			, int[] rv
	) {
		if (ValidatorUtil.isEmpty(src) || ValidatorUtil.isEmpty(key) ) {
			rv[0] = Integer.MAX_VALUE;
			rv[1] = 0;
			return rv;
		}

		int hilite;
			
		// Only src is lowercased, so letters in key match only when already lower case.
		src = src.toLowerCase(Locale.getDefault());
		
		if (partial) {
			final int inlen = src.length(), extra = key.length();

			if (inlen - extra < 0) {
				rv[0] = Integer.MAX_VALUE;
				rv[1] = 0;
				return rv;
			}

			hilite = inlen - extra;

			/*
			 * one time!
			 * find first
			 */
			NEXT:
				for (int i = 0; i <= hilite; i++) {

					int j = 0, skip = 0;
					while (j < extra && i + j < inlen) {

						char cin = src.charAt(i + j), ck = key.charAt(j);


						// Spaces in src are passed by moving i, not j, so they may sit between
						// matched key chars; skip lets the start be recovered.
						if (cin == ' ') {
							i++; // it should passes nex space
							skip++;
							continue;
						}

						// A Hangul syllable is compared through HangulUtils.toJamo only when the
						// key char is in initialConsonantIndex.
						if (HangulUtils.initialConsonantIndex.get(ck) != null && 
								'\uAC00' <= cin && cin <= '\uD7A3') {
							cin = HangulUtils.toJamo(cin);
						}

						if (cin != ck) {
							// Undoing the space advances makes the next attempt start one past
							// this attempt's start.
							i -= skip;
							continue NEXT;
						}
						j++;
					}
					if (j == extra) {
						// found
						rv[0] = i - skip;
						rv[1] = skip;
						return rv;
					}
				}

			rv[0] = Integer.MAX_VALUE;
			rv[1] = 0;
			return rv;
		} else { // use indexOf method
			hilite = src.indexOf(key);
			if (hilite == -1) {
				rv[0] = Integer.MAX_VALUE;
				rv[1] = 0;
				return rv;
			} else {
				rv[0] = hilite;
				rv[1] = 0;
				return rv;
			}
		}

	}
	
	public static CharSequence applyStyleSpan(
			String src, String key, int start, int skip, CharacterStyle span){
		if (ValidatorUtil.isEmpty(src)) {
			return null;
		}
		
		if (ValidatorUtil.isEmpty(key) || start < 0) {
			return src;
		}
		
		final int fullLength = src.length();
		final int extent = start + skip + key.length();
		// A span running past src is declined, e.g. start 2, skip 0 and key length 3 on a
		// four-char src.
		if (extent > fullLength  || skip + key.length() <= 0) {
			return src;
		}
		
		SpannableStringBuilder sb = new SpannableStringBuilder(src);
		sb.setSpan(span, start, extent, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return sb;
	}
	
	
	/**
	 * get a category of the first char
	 * 
	 * @param src str to inspect
	 * @return a category value
	 */
	public static int getFirstCharCategory(String src) {
		int rv = 0;
		if (src == null || ValidatorUtil.isBlank(src)) {
			return 5; // other
		}
		char el = src.charAt(0);

		if (el >= '0' && el <= '9') {
			rv = 4; // digit
		} else if (el >= 'a' && el <= 'z') {
			rv = 3; // lower case
		} else if (el >= 'A' && el <= 'Z') {
			rv = 2; // upper case
		} else if (HangulUtils.initialConsonantIndex.get(el) != null) {
			rv = 0; // Korean initial consonant
		} else if ((el >= '\u1100' && el <= '\u11ff') || (el >= '\u3130' && el <= '\u318f')) {
			rv = 1; // other Hangul jamo
		} else if (HangulUtils.initialConsonantIndex
				.get(ValidatorUtil.isEmpty(src) ? '\0' : HangulUtils.toJamo(src.charAt(0))) == null) {

			// Characters whose toJamo result is in initialConsonantIndex skip this branch and keep
			// rv 0, sharing the category of initial consonants.
			rv = 5; // other
		}

		return rv;
	}

}
