package app.util2;

import android.os.Environment;

import java.util.List;
import java.util.regex.Pattern;

public final class ValidatorUtil {

	// 010, 011, 016, 017, 018, 019 allowed
	public static final Pattern mobilePattern;

	public static final Pattern landlinePattern;

	public static final Pattern representativePattern;

	static {
		Pattern.compile("^[a-zA-Z0-9\\+\\._%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+$");
		Pattern.compile("(\\+[0-9]+[\\- \\.]*)?(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.]+[0-9])");
		// Prefix "+82", "82" or "0", then "1" followed by 0, 1, 6, 7, 8 or 9, then 7 or 8 digits.
		// For example, "01012345678" matches.
		mobilePattern = Pattern.compile("^((?:\\+82)|(?:82)|(?:0))1[016789]\\d{7,8}$");
		Pattern.compile("(^[23456789]\\d{6,7}$)|(^17\\d{5,6}$)");
		Pattern.compile("^((?:\\+82)|(?:82)|(?:0))7[0]\\d{7,8}$");
		// "0", an area code (2, 31-33, 41-44, 51-55, 61-64 or 70), then 1 to 8 digits. For
		// example, "0212345678" matches.
		landlinePattern = Pattern.compile("^0((?:2)|(?:3[123])|(?:4[1234])|(?:5[12345])|(?:6[1234])|(?:70))\\d{1,8}$");
		Pattern.compile("^((?:\\+82)|(?:82)|(?:0))[2-9][0]\\d{7,8}$");
		// "1541", "1633", "1655", "1677" or "1682" followed by any digits, so the 4-digit prefix
		// alone also matches.
		representativePattern = Pattern.compile("^1((?:541)|(?:6((?:33)|(?:55)|(?:77)|(?:82))))\\d*$");
		Pattern.compile("^([^0-9_ ]+[ _])+([0-9-]+)([ _][0-9]+)+\\..{3}|\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{3}\\.\\w{3}");
	}

	/**
	 * compare 2 strings
	 * 
	 * @param src1 string1
	 * @param src2 string2
	 * @return true if 2 strings are same or both are null, false if one is null
	 */
	public static boolean equalsNullSafe(Object src1, Object src2) {
		if (src1 == null && src2 == null) {
			return true;
		} else if (src1 == null && src2 != null) {
			return false;
		} else if (src1 != null && src2 == null) {
			return false;
		} else {
			return src1.equals(src2);
		}
	}

	/**
	 * compare 2 strings without case sensitive
	 * 
	 * @param src1 string1
	 * @param src2 string2
	 * @return true if 2 strings are same or both are null, false if one is null
	 */
	public static boolean equalsIgnoreCaseNullSafe(String src1, String src2) {
		if (src1 == null && src2 == null) {
			return true;
		} else if (src1 == null && src2 != null) {
			return false;
		} else if (src1 != null && src2 == null) {
			return false;
		} else {
			return src1.equalsIgnoreCase(src2);
		}
	}

	/**
	 * check mobile phone number
	 */
	public static boolean isMobileNumber(String src) {
		return isBlank(src) ? false : mobilePattern.matcher(src).matches();
	}

	/**
	 * Check whether the given string is null or empty.
	 * 
	 * @param str string to check
	 * @return true if the string is null or empty / otherwise return false.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	public static boolean isBlank(String src) {
		// trim only removes characters up to U+0020, so other Unicode spaces count as content.
		return src == null || src.trim().length() == 0;
	}

	/**
	 * Check whether the given list is null or empty.
	 * 
	 * @param arr list to check
	 * @return true if the list is null or empty / otherwise return false.
	 */
	public static <T> boolean isEmptyList(List<T> arr) {
		return arr == null || arr.size() == 0;
	}

	/**
	 * check sdcard availability
	 * 
	 * @return true if a memory card is loaded, false if a memory card is not
	 *         loaded.
	 */
	public static boolean isExternalStorageMounted() {
		String storageState = Environment.getExternalStorageState();
		// Read-only media is not MEDIA_MOUNTED and gives false.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Compares at most three dot-separated parts as integers, so "1.10" beats "1.9", and equal
	 * versions give false. A missing part is not read as zero, so "1.2.1" against "1.2" is false.
	 * Non-numeric parts throw NumberFormatException.
	 */
	public static boolean isVersionGreater(String src, String dest) {
		if (!isEmpty(src) && !isEmpty(dest)) {
			String[] srcSplit = src.split("\\.");
			String[] destSplit = dest.split("\\.");
			int src1st = 0;
			int dest1st = 0;
			int src2nd = 0;
			int dest2nd = 0;
			int src3rd = 0;
			int dest3rd = 0;
			
			if (srcSplit != null && srcSplit.length >= 1 && destSplit != null && destSplit.length >= 1) {
				src1st = Integer.parseInt(srcSplit[0]);
				dest1st = Integer.parseInt(destSplit[0]);
				
				if (src1st > dest1st) {
					return true;
				} else {
					if (srcSplit.length >= 2 && destSplit.length >= 2) {
						src2nd = Integer.parseInt(srcSplit[1]);
						dest2nd = Integer.parseInt(destSplit[1]);
						
						if (src1st == dest1st && src2nd > dest2nd) {
							return true;
						} else {
							if (srcSplit.length >= 3 && destSplit.length >= 3) {
								src3rd = Integer.parseInt(srcSplit[2]);
								dest3rd = Integer.parseInt(destSplit[2]);
								
								if (src1st == dest1st && src2nd == dest2nd && src3rd > dest3rd) {
									return true;
								}
							}
						}	
					}
				}
			}
		}
		
		return false;
	}
}
