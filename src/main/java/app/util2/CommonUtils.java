package app.util2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.base.AppContext;
import e.a.a.b.a.device.SystemServices;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Random;

public class CommonUtils {

	/**
	 * -1 = not yet computed, 1 = emulator, 0 = not an emulator. Only isEmulator() writes it.
	 */
	public static int cachedEmulatorState = -1;
	public static String cachedDeviceKey;

	/**
	 * 키보드를 숨김
	 */
	public static void hideKeyboard(final View view) {
		if (view == null) return;
		final SystemServices sys = SystemServices.INSTANCE;
		// The InputMethodManager is looked up once and kept on the shared SystemServices instance.
		if(sys.inputMethodManager == null) sys.inputMethodManager = (InputMethodManager) sys.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		sys.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 키보드를 보여줌
	 */
	public static void showKeyboard(final View view) {
		if (view == null) return;
		final SystemServices sys = SystemServices.INSTANCE;
		if(sys.inputMethodManager == null) sys.inputMethodManager = (InputMethodManager) sys.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		sys.inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 디피 -> 픽셀 수로 변환
	 */
	public static int dpToPx(float iDps) {
		// DP 수치를 화면의 픽셀 밀도에 맞게 계산해줌
		final Resources r = AppContext.instance.getApplicationContext().getResources();
		// The float result is truncated. For example, 3 dp at density 1.5 gives 4.5, which becomes
		// 4 px.
		final int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, iDps,
				r.getDisplayMetrics()
				);
		return px;
	}

	/**
	 * Closeable을 닫는다. null이면 아무것도 하지 않고, IOException은 로그만 남긴다.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("e.a.a.b.a.g.b", "closeCloseable", e);
			}
		}
	}
	
	/**
	 * Cursor를 unconditionally하게 닫는다.
	 *
	 * @param cursor the {cursor} object to be closed, or null,
	 *                     in which case do nothing.
	 *
	 */
	public static void closeQuietly(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		// Unlike the Closeable overload, any Exception from close() is caught here, not only
		// IOException.
		try {
			cursor.close();
		} catch (Exception e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error("e.a.a.b.a.g.b", "closeCloseable", e);
			}
		}
	}
	
	/**
	 * 에러발생시 예외처리를 하지 않고 그냥 닫는다.
	 */
	public static void dismissQuietly(DialogInterface dialog) {
		// Both a null dialog and any dismiss failure are silently ignored.
		try {
			if(dialog != null) dialog.dismiss();
		} catch(Exception e) {
		}
	}

	/**
	 * Calculate Md5
	 */
	public static String md5(String text) {
		// Returns null if hashing fails, for example when text is null.
		String hex = null;

		try {
			// Uses the platform default charset.
			byte[] bytes = text.getBytes();
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(bytes);
			bytes = messageDigest.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// & binds tighter than |. Setting bit 0x100 keeps the leading zero: byte 0x0A
				// gives "10a", then "0a". The result is 32 lowercase hex characters.
				String s = Integer.toHexString(0xFF & bytes[i] | 0x100)
						.substring(1, 3);
				sb.append(s);
			}
			hex = sb.toString();
		} catch (Exception e) {

		}

		return hex;

	}

	/**
	 * Seeded from the current time, so two calls in the same millisecond return the same hash. The
	 * constant is returned only when md5 yields null.
	 */
	public static String randomHash() {
		int randomValue = 2147471302;
		try {
			randomValue = new Random(System
					.currentTimeMillis()).nextInt(Integer.MAX_VALUE);
		} catch (Exception e) {
		}

		String randomHash = CommonUtils.md5(String.valueOf(randomValue));
		return randomHash == null ? "4980ff5ccd1a4ebd4d45817861bf37fc" : randomHash;
	}

	public static boolean isEmulator(boolean refresh) {
		// The cached answer is reused unless refresh is true.
		if (CommonUtils.cachedEmulatorState == -1 || refresh) {
			final String netOpeator = TelephonyUtil.getNetworkOperatorCode();
			final String SIMOperator = TelephonyUtil.getSimOperatorCode();
			// Counts as an emulator only when both operator strings are non-empty and their first
			// three characters differ.
			if(!ValidatorUtil.isEmpty(netOpeator) && !ValidatorUtil.isEmpty(SIMOperator) && !ValidatorUtil.equalsNullSafe(netOpeator.substring(0, 3), SIMOperator.substring(0, 3))) {
				CommonUtils.cachedEmulatorState = 1;
			} else {
				CommonUtils.cachedEmulatorState = 0;
			}
		}
		
		return CommonUtils.cachedEmulatorState==1?true:false;
	}

	/** Closes the cursor, ignoring a null one and any failure; the same as closeQuietly. */
	public static void closeCursor(Cursor cursor) {
		closeQuietly(cursor);
	}

	/** Dismisses the dialog, ignoring a null one and any failure; the same as dismissQuietly. */
	public static void dismissDialog(DialogInterface dialog) {
		dismissQuietly(dialog);
	}

	/**
	 * True when the battery is at 15% or below and, unless ignoreCharging, not charging. A
	 * missing or unreadable battery state counts as not low.
	 */
	public static boolean isBatteryLow(boolean ignoreCharging) {
		try {
			android.content.Intent battery = AppContext.getInstance().registerReceiver(null,
					new android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
			if (battery == null) {
				return false;
			}
			int level = battery.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, 0);
			int scale = battery.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
			int status = battery.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_UNKNOWN);
			int percent = scale == 0 ? 0 : (level * 100) / scale;
			boolean charging = status == android.os.BatteryManager.BATTERY_STATUS_CHARGING;
			return percent <= 15 && (ignoreCharging || !charging);
		} catch (Exception e) {
			return false;
		}
	}
}
