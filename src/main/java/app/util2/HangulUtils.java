package app.util2;

import java.util.HashMap;

/**
 * 한글 관련 유틸
 */
public final class HangulUtils {
	
	/**
	 * The order follows the Unicode syllable initial order, so an index maps straight to a
	 * syllable block.
	 */
	public static final char[] initialConsonants = { 
		'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 
		'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };
	
	public static char[] doubleInitialConsonants() {
		return new char[]{'ㄲ', 'ㄸ', 'ㅃ', 'ㅆ', 'ㅉ'};
	}
	
	/** 초성 체크를 위한 자료구조 */
	public static final HashMap<Character, Integer> initialConsonantIndex;
	static {
		initialConsonantIndex = new HashMap<Character, Integer>();
		for (int i = 0; i < initialConsonants.length; i++) {
			initialConsonantIndex.put(initialConsonants[i], i);
		}
	}
	/**
	 * 쌍자음 배열을 처음 사용할 때 초기화하는 holder
	 */
	public static class Holder {
		/**
		 * Built only when isDoubleConsonant first touches Holder.
		 */
		public static final char[] doubleConsonants = doubleInitialConsonants();
	}

	/**
	 * 쌍자음 여부 판단
	 * @param ch 각 글자의 코드
	 * @return 쌍자음 여부
	 */
	public static boolean isDoubleConsonant(char ch) {
		for(int i=0; i<Holder.doubleConsonants.length; i++) {
			if(Holder.doubleConsonants[i] == ch) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 한글유니코드를 ㄱㄴㄷ... 형태로 변경, 영문의 경우는 대문자로 변경
	 */
	public static char toJamo(int u) {
		int diff;
		//정상적인 한글범위
		if (0xac00 <= u && u <= 0xd7a3) {
			diff = u - 0xac00;
			// 0x024c = 588 = 21 vowels × 28 finals. '나' (0xB098) gives diff 1176, and 1176 / 588 =
			// 2, which is 'ㄴ'.
			return HangulUtils.initialConsonants[diff/0x024c];
		}
		//호환용 한글 자모 -> 변환
		if ((0x1100 <= u && u <= 0x11ff) ||(0x3130 <= u && u <= 0x318f)) {
			// Any jamo not in initialConsonants, including every code in U+1100–U+11FF, returns
			// 'ㅎ'.
			if(HangulUtils.initialConsonantIndex.get((char)u) != null) return (char)u;

			//초성이 아니면 'ㅎ' 반환
			return 'ㅎ';
		}
		//소문자 알파벳
		if (0x0061 <= u && u <= 0x007a) {
			// Subtracting 0x20 maps 'a'..'z' to 'A'..'Z'.
			return (char)(u - 0x20);
		}
		return (char)u;
	}
	
	/**
	 * 첫 글자가 초성 자모이면 그 초성으로 시작하는 첫 음절(가, 까, 나...)로 바꾼다.
	 */
	public static String toSyllableStart(String s) {
		if(s == null || s.length() <= 0)return s;
		char c = s.charAt(0);

		Integer index = HangulUtils.initialConsonantIndex.get(c);
		if(index != null) {
			// Inverse of toJamo: 'ㄴ' (index 2) gives 0xAC00 + 1176 = '나'.
			c = (char)('가' + 588*index);
			if(s.length() == 1) return String.valueOf(c);

			return String.valueOf(c) + s.substring(1);
		}
		return s;
	}
	
}
