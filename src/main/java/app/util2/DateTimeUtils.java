/*
 * Date helpers built on SimpleDateFormat: formatting with either a pattern or a formatter, ISO
 * 8601 formatting and parsing in the US locale, and Calendar-based year and date construction.
 * Pattern-based calls go through getFormatter, which reuses a cached formatter or has
 * createFormatter build and store one. A null date, pattern or formatter makes the format methods
 * return null instead of throwing.
 */
package app.util2;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 날짜 관련 정적메소드
 */
public final class DateTimeUtils {
	/**
	 * The key combines thread id, pattern and ISO3 country, so each cached formatter is used by
	 * only one thread. Entries hold soft references, which the collector may clear under memory
	 * pressure.
	 */
	public static Map<String, SoftReference<SimpleDateFormat>> formatCache = new ConcurrentHashMap<String, SoftReference<SimpleDateFormat>>();

	/**
	 * 지금 시간을 밀리초 단위로 반환
	 */
	public static long nowMillis() {
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * 접미사가 붙은 타임스탬프를 반환
	 */
	public static String timestampWithSuffix(String suffix) {
		// Produces a 17-digit timestamp down to milliseconds; a suffix "log" gives the timestamp
		// followed by ".log", while a null or empty suffix gives the bare timestamp.
		final String ts = DateTimeUtils.format(Calendar.getInstance().getTime(),
				DateTimeUtils.getFormatter("yyyyMMddHHmmssSSS", Locale.US));
		return !ValidatorUtil.isEmpty(suffix) ? ts + "." + suffix : ts;
	}

	/**
	 * 날짜 포맷터를 사용해 날짜를 문자열로 반환
	 */
	public static String format(Date date, DateFormat formatter) {
		if (date == null) {
			return null;
		}
		if (formatter == null) {
			return null;
		}
		return formatter.format(date);
	}
	
	/**
	 * 날짜 포맷터를 사용해 날짤를 문자열로 반환
	 */
	public static String format(Date date, String format, Locale locale) {
		// A null pattern returns before any cache lookup, so no cache entry is created for it.
		if(format == null) {	// no formatting, so return null
			return null;
		}
		return DateTimeUtils.format(date, DateTimeUtils.getFormatter(format, locale));
	}
	
	/**
	 * 날짜 포맷터를 사용해 날짜를 문자열로 반환
	 */
	public static String format(long millis, DateFormat formatter) {
		if (formatter == null) {
			return null;
		}
		return formatter.format(new Date(millis));
	}

	/**
	 * 표준 시간대로 변환
	 */
	public static String formatIso8601(long time, boolean hasZone) {
		// Zero means the current time rather than the epoch.
		if (time == 0)
			time = System.currentTimeMillis();

		// Both patterns end in an RFC 822 offset such as +0000; true adds milliseconds after the
		// seconds.
		if (hasZone) {
			String timeString = DateTimeUtils.format(
					time,
					DateTimeUtils.getFormatter("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
							Locale.US));
			return timeString;

		} else {
			return DateTimeUtils.format(
					time,
					DateTimeUtils.getFormatter("yyyy-MM-dd'T'HH:mm:ssZ",
							Locale.US));
		}
	}

	/**
	 * 날짜를 문자열로 반환
	 */
	public static String format(long millis, String format) {
		if(format == null) {	// no formatting, so return null
			return null;
		}
		// A null locale builds the formatter with the default locale and caches it under an empty
		// country.
		return DateTimeUtils.format(millis, DateTimeUtils.getFormatter(format,
				null));
	}

	/**
	 * 날짜를 문자열로 반환
	 */
	public static String format(Date date, String format) {
		if(format == null) {	// no formatting, so return null
			return null;
		}
		return DateTimeUtils.format(date,
				DateTimeUtils.getFormatter(format, null));
	}

	/**
	 * 날짜 포맷 가져옴
	 */
	public static SimpleDateFormat getFormatter(String format, Locale locale) {
		String countryISO3;
		try {
			// getISO3Country throws MissingResourceException for countries with no ISO3 code;
			// those fall back to "" and share the cache key of a null locale.
			countryISO3 = locale == null ? "" : locale.getISO3Country();
		} catch (MissingResourceException ex) {
			countryISO3 = "";
		}
		final String cacheKey = Thread.currentThread().getId() + "/" + format
				+ "/" + countryISO3;

		SoftReference<SimpleDateFormat> sdfReference = formatCache
				.get(cacheKey);
		// A cleared soft reference leaves a null formatter, so a new one is built and replaces the
		// stale entry.
		if (sdfReference != null) {
			final SimpleDateFormat formatter = sdfReference.get();
			if (formatter != null) {
				return formatter;
			}
			return DateTimeUtils
					.createFormatter(cacheKey, format, locale);
		} else {
			return DateTimeUtils
					.createFormatter(cacheKey, format, locale);
		}

	}

	/**
	 * formatter 생성
	 */
	public static SimpleDateFormat createFormatter(String cacheKey,
			String format, Locale locale) {
		final SimpleDateFormat formatter;
		if (locale == null) {
			formatter = new SimpleDateFormat(format);
		} else {
			formatter = new SimpleDateFormat(format, locale);
		}
		final SoftReference<SimpleDateFormat> newSDFReference = new SoftReference<SimpleDateFormat>(
				formatter);

		// put replaces any earlier entry for the same key.
		formatCache.put(cacheKey, newSDFReference);

		return formatter;
	}

	/**
	 * 표준시 정보를 날짜로 바꿔줌
	 */
	public static Date parseIso8601(String s_day) {

		Date newDate = null;

		try {
			// Uses the pattern without milliseconds, so text such as "…T10:00:00.123+0000" from
			// formatIso8601(…, true) fails to parse and yields null.
			newDate = DateTimeUtils.getFormatter(
					"yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(s_day);
		} catch (ParseException e) {
		}

		return newDate;
	}

	/**
	 * 날짜의 연도를 반환
	 */
	public static int getYear(Date date) {
		// The year is taken in the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * year, month, day를 가진 date 반환
	 */
	public static Date buildDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		
		// month is 1-based here and shifted to Calendar's 0-based month: month 3 selects March.
		// The time is set to 00:00:00.000 in the default time zone.
		calendar.set(year, month - 1, day, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}

}
