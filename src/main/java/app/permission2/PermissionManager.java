/*
 * Tracks permission groups and the callbacks that want to hear when they change. Each Permission
 * constant holds its manifest permission strings and a shared granted flag. refreshGrantedState
 * recomputes that flag, while filterNotGranted only reads the cached value, so resolvePermissions
 * refreshes first. Without runtime permission support, checks report granted, filterNotGranted
 * returns null and describePermissions returns an empty string. Callbacks are stored in lists
 * keyed by enum ordinal, and notifyCallbacks runs each matching callback once, outside the lock.
 */
package app.permission2;

import android.os.Build;
import android.util.SparseArray;

import com.skt.prod.cloud.R;

import app.base.AppContext;
import app.util.PermissionUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class PermissionManager implements PermissionObserver {

	public static final Permission[] phonePermissions = new Permission[]{Permission.PHONE};

	public static final Permission[] storagePermissions = new Permission[]{Permission.STORAGE};

	public static final Permission[] contactsPermissions = new Permission[]{Permission.CONTACTS};

	/**
	 * Guards observers during register, unregister and the copy made in notifyCallbacks.
	 */
	public final Object lock = new Object();

	/**
	 * The key is Permission.ordinal(). A callback registered twice for the same permission appears
	 * twice in the list, and each unregister removes one occurrence.
	 */
	public SparseArray<ArrayList<PermissionCallback>> observers = new SparseArray();

	public static PermissionManager getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * A null result means nothing is left to ask for: runtime permissions are unsupported, the
	 * input is null or empty, or every cached flag is set. For example, STORAGE granted and PHONE
	 * not gives an array holding only PHONE.
	 */
	public static Permission[] filterNotGranted(Permission[] permissions) {
		if (!PermissionUtil.supportsRuntimePermissions()) {
			return null;
		}
		if (permissions == null) {
			return null;
		}
		ArrayList<Permission> notGranted = new ArrayList();
		for (Permission permission : permissions) {
			if (!permission.granted) {
				notGranted.add(permission);
			}
		}
		if (notGranted.isEmpty()) {
			return null;
		}
		return notGranted.toArray(new Permission[0]);
	}

	/**
	 * Joins the localized group names with ", ". On API 28 and later, STORAGE plus PHONE gives the
	 * storage name, then ", ", then the phone and call log names joined by "/".
	 */
	public static String describePermissions(Permission[] permissions) {
		if (!PermissionUtil.supportsRuntimePermissions()) {
			return "";
		}
		if (permissions == null) {
			return "";
		}
		if (permissions.length == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (Permission permission : permissions) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			String permissionName = "";
			switch (permission) {
				case STORAGE:
					permissionName = AppContext.application.getApplicationContext().getResources().getString(R.string.permission_storage);
					break;

				case CONTACTS:
					permissionName = AppContext.application.getApplicationContext().getResources().getString(R.string.permission_contacts);
					break;

				case SMS:
					permissionName = AppContext.application.getApplicationContext().getResources().getString(R.string.permission_sms);
					break;

				case PHONE:
					permissionName = AppContext.application.getApplicationContext().getResources().getString(R.string.permission_phone);
					// From API 28 on, the call log permission is described together with the phone permission
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						permissionName += "/" + AppContext.application.getApplicationContext().getResources().getString(R.string.permission_calllog);
					}
					break;

				case CALENDAR:
					permissionName = AppContext.application.getApplicationContext().getResources().getString(R.string.permission_calendar);
					break;
			}
			builder.append(permissionName);
		}
		return builder.toString();
	}


	/**
	 * Private, so the only instance is the one created in Holder.
	 */
	private PermissionManager() {
	}

	/**
	 * Permissions with no list are skipped. A list left empty stays in the map.
	 */
	public void unregister(Permission[] permissions, PermissionCallback callback) {
		synchronized (this.lock) {
			for (Permission permission : permissions) {
				ArrayList<PermissionCallback> callbacks = this.observers.get(permission.ordinal());
				if (callbacks == null) {
					continue;
				}
				callbacks.remove(callback);
				this.observers.put(permission.ordinal(), callbacks);
			}
		}
	}

	/**
	 * Creates the list the first time a permission gets a callback. The same callback is added
	 * again if it was already present.
	 */
	public void register(Permission[] permissions, PermissionCallback callback) {
		synchronized (this.lock) {
			for (Permission permission : permissions) {
				ArrayList<PermissionCallback> callbacks = this.observers.get(permission.ordinal());
				if (callbacks == null) {
					callbacks = new ArrayList();
				}
				callbacks.add(callback);
				this.observers.put(permission.ordinal(), callbacks);
			}
		}
	}

	/**
	 * Updates every permission's flag even after one is found denied, so all flags end up current.
	 * A null or empty array returns true.
	 */
	public static boolean refreshGrantedState(Permission[] permissions) {
		if (!PermissionUtil.supportsRuntimePermissions()) {
			return true;
		}
		if (permissions == null) {
			return true;
		}
		boolean result = true;
		for (Permission permission : permissions) {
			permission.granted = PermissionUtil.hasPermissions(permission.manifestPermissions);
			if (!permission.granted) {
				result = false;
			}
		}
		return result;
	}

	/** True when all of the permissions are granted (refreshes their granted flags). */
	public static boolean hasPermissions(Permission[] permissions) {
		return refreshGrantedState(permissions);
	}

	/** Same as hasPermissions. */
	public static boolean isGranted(Permission[] permissions) {
		return refreshGrantedState(permissions);
	}

	/**
	 * The map is copied under the lock and the callbacks are collected under the lock. Callbacks
	 * then run after the lock is released, from a separate set. A callback registered for both
	 * STORAGE and PHONE runs once, in no fixed order.
	 */
	public void notifyCallbacks(Permission[] permissions) {
		if (permissions == null) {
			return;
		}
		SparseArray<ArrayList<PermissionCallback>> observers;
		synchronized (this.lock) {
			observers = this.observers.clone();
		}
		HashSet<PermissionCallback> set = new HashSet();
		synchronized (this.lock) {
			for (Permission permission : permissions) {
				ArrayList<PermissionCallback> callbacks = observers.get(permission.ordinal());
				if (callbacks != null) {
					set.addAll(callbacks);
				}
			}
		}
		// Because the set is a separate copy, a callback that registers or unregisters does not
		// disturb this loop.
		for (PermissionCallback callback : set) {
			callback.onPermissionChanged();
		}
	}


	public interface PermissionCallback {
		void onPermissionChanged();
	}

	/** A permission callback under the name some callers use. */
	public interface OnPermissionChangedListener extends PermissionCallback {
	}

	/** The same as register. */
	public void addListener(Permission[] permissions, PermissionCallback callback) {
		register(permissions, callback);
	}

	/** The same as unregister. */
	public void removeListener(Permission[] permissions, PermissionCallback callback) {
		unregister(permissions, callback);
	}

	/** True when every permission is granted; the same as isGranted. */
	public static boolean allGranted(Permission[] permissions) {
		return isGranted(permissions);
	}

	/** The localized names of the permissions joined with ", "; the same as describePermissions. */
	public static String getGroupNames(Permission[] permissions) {
		return describePermissions(permissions);
	}

	/**
	 * INSTANCE is created when Holder is first initialized, which happens on the first getInstance
	 * call.
	 */
	public static class Holder {
		public static PermissionManager INSTANCE = new PermissionManager();

	}

	/**
	 * Enum constants are single shared objects, so a granted flag set by one caller is seen by
	 * all. In the shown code, only refreshGrantedState changes it.
	 */
	public enum Permission {
		STORAGE(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}),
		CONTACTS(new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"}),
		SMS(new String[]{"android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.RECEIVE_MMS", "android.permission.RECEIVE_WAP_PUSH"}),
		PHONE(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"}),
		CALENDAR(new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"});

		public final String[] manifestPermissions;

		/**
		 * Starts as false until refreshGrantedState runs for this permission.
		 */
		public boolean granted = false;

		Permission(String[] manifestPermissions) {
			this.manifestPermissions = manifestPermissions;
		}
	}

	/** The permissions still to ask for: refreshes the granted flags, then filterNotGranted. */
	public static Permission[] resolvePermissions(Permission[] permissions) {
		refreshGrantedState(permissions);
		return filterNotGranted(permissions);
	}
}
