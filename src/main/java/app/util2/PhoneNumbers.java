/*
 * Normalizes dialed phone numbers by classifying them against fixed prefix and service-number
 * tables, then stripping dial prefixes and restoring a leading zero or the user's own prefix.
 * normalizeNumber packs its decision into one int: a type in bits 20-23, the count of leading
 * characters to drop in bits 12-15, and flags below that. Only that count and flags 0x1, 0x2 and
 * 0x40 shape the returned string. getMyNumber supplies the own prefix and caches it. It reads the
 * line number through TelephonyUtil only when hasPermission grants one of two permissions.
 */
package app.util2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.PhoneNumberUtils;

import app.base.AppContext;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.HashSet;

public final class PhoneNumbers {

	/**
	 * Checked in array order by startsWith and the first hit wins, so the matched entry's length
	 * is what gets stripped.
	 */
	public static final String[] countryPrefixes = { "+82", "+0082", "0082", "+082", "082", "82", "00682", "+00682", "00182", "00282", "00582", "00882",
			"0032182", "0034582", "0036582", "0070082" };

	public static final String[] areaCodes = { "02", "031", "032", "033", "041", "042", "043", "044", "051", "052", "053", "054", "055", "061", "062",
			"063", "064" };

	static {
		new HashSet<String>(Arrays.asList(areaCodes));
	}

	public static final String[] representativeNumbers = { "1543", "1544", "1566", "1577", "1588", "1599", "1600", "1636", "1644", "1661", "1666",
			"1670", "1680", "1685", "1688", "1800", "1855", "1877", "1899" };

	/**
	 * Looked up with the first four characters of an eight-character rest to set flag 0x4.
	 */
	public static final HashSet<String> representativeNumberSet = new HashSet<String>(Arrays.asList(representativeNumbers));

	/** 전화번호를 표시형태로 만듭니다. formatting */
	public static String formatPhoneNumber(String phoneNumber) {
		if (phoneNumber == null) {
			return null;
		}

		return PhoneNumberUtils.formatNumber(phoneNumber);
	}

	/**
	 * 전화번호를 정규화 합니다 <br>
	 * 정규화는 국가번호 제거, '#'제거, '*'변환 등을 의미합니다<br>
	 * 
	 * @param number 훼손되지 않은 전화번호
	 * @return Normalized number
	 */
	public static String normalizeNumber(String number) {

		int i = 0;

		// type (high bits) | stripped prefix length (bits 12-15) | suffix flags
		int tpp = 0;

		// extract valid phone number
		int isTooShort = ValidatorUtil.isEmpty(number) || number.startsWith("-") ? 1 : 0;

		// Empty input, a leading '-' or a "group:" start leaves all low bits zero, so the number
		// comes back unchanged. The same holds for the three-digit service numbers and "1583"
		// below.
		if (isTooShort != 0) {
			tpp = 0x800000;
		} else if (number.startsWith("group:")) {
			tpp = 0x900000;
		} else { // normal case

			boolean representative = false;
			// Only 111, 112, 113, 117, 118, 119, 122 and 125 are caught here; any other
			// three-digit input takes the general path.
			if (number.length() == 3) {
				if (number.startsWith("11")) {
					switch (number.charAt(2)) {
					case '1':
					case '2':
					case '3':
					case '7':
					case '8':
					case '9':
						representative = true;
					}
				} else if (number.startsWith("12")) {
					switch (number.charAt(2)) {
					case '2':
					case '5':
						representative = true;
					}
				}
			}

			if (representative) {
				tpp = 0x300000;
			} else if (number.equals("1583")) {
				tpp = 0x400000;
			} else {
				// working copy; the original number is cut only at the end
				String rest = number;
				int suffix = 0;
				for (String p : countryPrefixes) {
					if (number.startsWith(p)) {
						// The prefix length is counted in i, and flag 2 asks for a leading "0" on
						// the result.
						i = p.length();
						rest = number.substring(p.length());
						suffix = 2;
						break;
					}
				}
				// With no prefix matched, rest equals number, so any other number starting with
				// '+' is returned as is.
				if (i == 0 && rest.startsWith("+")) {
					tpp = 0x500000;
				} else {
					int type;
					TYPE: {
						// '#', '*' dial prefixes and a trailing '#'
						if (rest.startsWith("#")) {
							i += 1;
							rest = rest.substring(1);
							// The flag records whether more than six characters follow; plain
							// assignment here drops flag 2 from a matched prefix.
							suffix = rest.length() > 6 ? 0x8 : 0x100;
						} else if (rest.startsWith("***")) {
							i += 3;
							rest = rest.substring(3);
							suffix = rest.length() > 6 ? 0x10 : 0x400;
						} else if (rest.startsWith("*")) {
							if (rest.contains("#")) {
								// Everything up to and including the first '#' is dropped, e.g.
								// "*23#0101234" keeps "0101234" and adds 4 to i.
								int idx = rest.indexOf("#") + 1;
								i += idx;
								rest = rest.substring(idx);
								suffix = 0x200;
							} else if ((rest.startsWith("*71") || rest.startsWith("*72")) && rest.length() > 3) {
								i = i + 3;
								rest = rest.substring(3);
								suffix = 0x400;
							} else if (rest.startsWith("*281")) {
								i += 4;
								rest = rest.substring(4);
								suffix = 0x800;
							} else {
								// Any other '*' code stops here, so only a matched country prefix,
								// if any, is cut.
								type = 0x600100;
								break TYPE;
							}
						} else if (rest.endsWith("#") && rest.indexOf("#") == rest.length() - 1) {
							rest = rest.substring(0, rest.length() - 1);
							suffix |= 0x40;
						}

						// Example: "+821012345678" leaves rest "1012345678" with flag 2, which
						// becomes "01012345678" here and is then classed as mobile.
						if ((suffix & 2) != 0 && !rest.startsWith("0")) {
							rest = "0" + rest;
						} else {
							// Numbers of this pattern lose their first four digits when longer
							// than four; four or fewer are left whole.
							if (ValidatorUtil.isBlank(rest) ? false : ValidatorUtil.representativePattern.matcher(rest).matches()) {
								if (rest.length() <= 4) {
									type = 0x600020;
									break TYPE;
								}
								i += 4;
								rest = rest.substring(4);
								suffix = 0x800;
							}
						}

						int len = rest.length();
						if (len == 8 && representativeNumberSet.contains(rest.substring(0, 4))) {
							suffix |= 0x4;
						}

						if (rest.startsWith("0") && len >= 2) {
							// extract int/inter phone numbers
							if (rest.charAt(1) == '0') { // start with "00"
								type = 0x500000 | suffix;
								break TYPE;
							}
							if (len >= 10 && len <= 11 && rest.charAt(1) == '1') {
								if (ValidatorUtil.isMobileNumber(rest)) {
									type = 0x200000 | suffix;
									break TYPE;
								}
							} else if (ValidatorUtil.isBlank(rest) ? false : ValidatorUtil.landlinePattern.matcher(rest).matches()) {
								type = 0x100000 | suffix;
								break TYPE;
							}
						} else if (rest.startsWith("1") && len >= 7) {
							// extract representative phone numbers.
							boolean isValidRepresentativeNumber = false;
							if (!ValidatorUtil.isEmpty(rest)) {
								// Only an exact match of the whole rest against
								// TestNumbers.numbers gives type 0x700000.
								for (String s : TestNumbers.numbers) {
									if (s.equals(rest)) {
										isValidRepresentativeNumber = true;
										break;
									}
								}
							}

							if (isValidRepresentativeNumber) {
								type = 0x700000 | suffix;
								break TYPE;
							}
						}

						// 예) ( myNumber : 010, friendNumber : 9xyz -> 010-9xyz )
						if (len >= 7 && len <= 8 && (rest.startsWith("17") || rest.charAt(0) >= '2')
								&& ValidatorUtil.isMobileNumber(getMyNumber() + rest)) {
							// Example: "9123456" with own prefix "010" forms "0109123456", which
							// matches mobilePattern, so flag 1 prepends the prefix on rebuild.
							type = 1 | suffix | 0x200000;
						} else {
							type = 0x600000 | suffix;
						}
					}
					// The 0xf000 mask keeps only the low four bits of i.
					tpp = i << 12 & 0xf000 | type;
				}
			}
		}

		// build the return phone number
		if (!ValidatorUtil.isEmpty(number)) {
			// The cut is applied to the original number, so edits made to rest are redone here
			// from the flags.
			int pos = (tpp & 0xf000) >> 12;
			if (pos > 0) {
				number = number.substring(pos);
			}

			if ((tpp & 2) != 0 && !number.startsWith("0")) {
				number = "0" + number;
			} else if ((tpp & 1) != 0) {
				number = getMyNumber() + number;
			}
			if ((tpp & 0x40) != 0) {
				// i is reused for the position of the last '#'; a '#' at index 0 is left in place.
				i = number.lastIndexOf("#");
				if (i > 0) {
					number = number.substring(0, i);
				}
			}
		}

		return number;
	}

	public static String stripSeparators(String phoneNumber) {
		return PhoneNumberUtils.stripSeparators(phoneNumber);
	}

	/**
	 * cached prefix (first three digits) of the own phone number, "010" when
	 * it is unknown
	 */
	public static String cachedMyNumber = null;

	public static String getMyNumber() {

		// Computed once; later calls return the cached value until cachedMyNumber is set back to
		// null.
		if (cachedMyNumber == null) {

			String phoneNumber = null;

			if (hasPermission(AppContext.instance, Manifest.permission.READ_PHONE_STATE)
					|| hasPermission(AppContext.instance, Manifest.permission.READ_SMS)) {
				// init the phone prefix
				phoneNumber = TelephonyUtil.getPhoneNumber();
			}

			if (ValidatorUtil.isEmpty(phoneNumber)) {
				cachedMyNumber = "010";
			} else if (phoneNumber.startsWith("+82") && phoneNumber.length() > 5) {
				cachedMyNumber = "0" + phoneNumber.substring(3, 5);
			} else if (!phoneNumber.startsWith("+") && phoneNumber.length() > 3) {
				cachedMyNumber = phoneNumber.substring(0, 3);
			} else {
				cachedMyNumber = "010";
			}
		}

		return cachedMyNumber;
	}

	/**
	 * Zero means not yet read; a failed package lookup keeps it zero so the next call retries.
	 */
	public static int targetSdkVersion;

	public static boolean hasPermission(Context ctx, String permission) {
		boolean hasPermission = true;

		// Below API 23 no check is made and the result is true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (targetSdkVersion == 0) {
				try {
					Context appContext = AppContext.instance.getApplicationContext();
					PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
					targetSdkVersion = pInfo.applicationInfo.targetSdkVersion;
				} catch (PackageManager.NameNotFoundException e) {
				}
			}

			// The target SDK, read from the application's package info, picks the framework check
			// or ContextCompat's; ctx is the context actually checked.
			if (targetSdkVersion >= 23) {
				// true when PERMISSION_GRANTED
				if (ctx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					hasPermission = false;
				}
			} else {
				if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
					hasPermission = false;
				}
			}
		}

		return hasPermission;
	}

	/**
	 * Exact-match list consulted by normalizeNumber for rests starting with "1" of seven or more
	 * characters.
	 */
	public interface TestNumbers {
		String[] numbers = new String[] { "15210460", "15210461", "15671001", "15671002", "15671003", "15671234", "15671235" };
	}
}
