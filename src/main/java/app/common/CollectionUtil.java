package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;
import android.util.Pair;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.model.SettingPageInfo;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.PhoneData;
import com.cysanix.clink.api.ClinkAPIConst;
import com.cysanix.clink.api.internal.link.ClinkApiMgr;
import com.cysanix.clink.libraries.UDM;

import app.auth4.ApiResponse;
import app.api.ApiModule;
import app.base.AppContext;
import app.base.activity.BaseActivity;
import app.club.upload.PermissionGrantCallback;
import app.cloud.files.api.TrashResults;
import app.content.model.PhotoMetadata;
import app.permission2.PermissionManager;
import app.story.feed.OpenStoryAction;
import com.skt.prod.cloud.model.MediaData;
import media.streaming.StreamingCallables;
import app.filter2.FilterFactory;
import app.image.rotate.mapping.GestureState;
import app.story.collage.create.FilterRepositoryImpl;
import app.tiles.ShapeLayout;
import app.club.api.ClubService;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util3.TaskRegistry;
import app.network.api.ApiClient;
import sso.auth.SsoAuthApi;
import sso.auth.SsoAuthenticator;
import app.cloud.dao.DocumentDao;
import app.db.provider.DaoProvider;
import app.devicesetting.DeviceSettingModule;
import app.collage.render.CollageRenderer;
import app.media.payloads.CollageRequest;
import app.net.task.ApiResult;
import app.story.model.CollageCreateRequest;
import app.story.model.CreationKind;
import com.skt.prod.cloud.model.story.BaseProperty;
import com.skt.prod.cloud.model.story.CollageProperty;
import com.skt.prod.cloud.model.story.AlbumDesc;
import com.skt.prod.cloud.model.story.CollageDesc;
import com.skt.prod.cloud.model.story.CreateDesc;
import app.album.model.AlbumImageSource;
import e.a.a.a.config.StoragePaths;
import app.cloud.files.CloudEntry;
import app.content.model.MediaCategory;
import app.util.CollectionUtils;
import app.util2.DateTimeUtils;
import com.skt.prod.cloud.model.FileData;
import org.json.JSONException;
import org.json.JSONObject;
import support.collection.ItemIndex;
import app.backup.module.ClinkBackupApi;
import app.backup.module.FileHashList;
import app.backup.module.ModuleObserver;
import app.backup.module.PhoneDataManager;
import app.util.Utilities;
import app.base.activity.PagerFragment;
import app.ui.popup.DismissListener;
import app.ui.popup.PopupType;
import app.util.CameraFileNameFormat;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import maps.ipc.delegates.BitmapDescriptorFactoryDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Null-safe emptiness and size checks of collections, maps and arrays: null counts as empty.
 */
public final class CollectionUtil {

    /** Set while a shared popup is on screen; cleared when it is dismissed. */
    public static boolean isPopupShowing = false;

    private CollectionUtil() {
    }

    /** Underlines the text, marking it as a link the user can tap. */
    public static CharSequence toDisplayText(String text) {
        if (text == null) {
            return "";
        }
        android.text.SpannableString span = new android.text.SpannableString(text);
        span.setSpan(new android.text.style.UnderlineSpan(), 0, text.length(), 0);
        return span;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    /** The number of elements; 0 for null. */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** The number of entries; 0 for null. */
    public static int size(Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }

    /** The length; 0 for null. */
    public static int size(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * The four manual transfer broadcasts that TransferNotificationReceiver handles: upload finished
     * or paused, download finished or paused.
     */
    public static IntentFilter getTransferFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.skt.prod.cloud.ACTION_MANUAL_UPLOAD_FINISHED");
        filter.addAction("com.skt.prod.cloud.ACTION_MANUAL_UPLOAD_PAUSED");
        filter.addAction("com.skt.prod.cloud.ACTION_MANUAL_DOWNLOAD_FINISHED");
        filter.addAction("com.skt.prod.cloud.ACTION_MANUAL_DOWNLOAD_PAUSED");
        return filter;
    }

    /** Puts the fragment into the container, replacing whatever fragment it held. */
    public static void replaceFragment(FragmentActivity activity, Fragment fragment, int containerId) {
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }
    /** Marks a value as deliberately unused; does nothing with it. */
    public static void ignore(Object value) {
    }

    // region null checks and threads

    /** The value itself; throws NullPointerException when it is null. */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    /** The value itself; throws NullPointerException with this message when it is null. */
    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    /** Throws IllegalStateException with this message when not called on the main thread. */
    public static void checkMainThread(String message) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(message);
        }
    }

    // endregion

    // region collections

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return isEmpty(collection);
    }

    /** The number of elements; 0 for null. */
    public static int sizeOf(Collection<?> collection) {
        return size(collection);
    }

    // endregion

    // region text, views and intents

    /** The HTML text as styled text. */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /** The HTML text as styled text. */
    public static Spanned fromHtmlString(String html) {
        return fromHtml(html);
    }

    /** Stops the listener from getting further global layout calls of the view's tree. */
    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /** Stops the listener from getting further global layout calls of the view's tree. */
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        removeGlobalLayoutListener(view, listener);
    }

    /** True when some activity on the device handles the intent. */
    public static boolean canResolve(Intent intent) {
        return intent != null && intent.resolveActivity(AppContext.getInstance().getPackageManager()) != null;
    }

    /** True when some activity on the device handles the intent. */
    public static boolean isResolvable(Intent intent) {
        return canResolve(intent);
    }

    /** True when some activity on the device handles the intent. */
    public static boolean canHandle(Intent intent) {
        return canResolve(intent);
    }

    /** Free blocks the app may use on the file system. */
    public static long getAvailableBlocks(StatFs statFs) {
        return statFs.getAvailableBlocksLong();
    }

    /** Size of one block of the file system, in bytes. */
    public static long getBlockSize(StatFs statFs) {
        return statFs.getBlockSizeLong();
    }

    /** The same transfer broadcasts as getTransferFilter, for the quota snackbar receiver. */
    public static IntentFilter createFilter() {
        return getTransferFilter();
    }

    /** The same transfer broadcasts as getTransferFilter, for a screen's transfer event listener. */
    public static IntentFilter defaultEventFilter() {
        return getTransferFilter();
    }

    /** Queries the content provider; null when it cannot be queried. */
    public static app.media.cursor.WrappedCursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        return cursor == null ? null : new app.media.cursor.WrappedCursor(cursor);
    }

    // endregion

    // region SQL chunks

    /** Ids per IN clause, below SQLite's limit of terms in one statement. */
    public static final int CHUNK_SIZE = 500;

    /** How many chunks of CHUNK_SIZE ids hold this many ids. */
    public static int chunkCount(int size) {
        return (size + CHUNK_SIZE - 1) / CHUNK_SIZE;
    }

    /** "column IN (id,id,...)" for the ids of chunk i among the first size ids. */
    public static String buildInClause(int chunk, int size, String column, List<Long> ids) {
        int start = chunk * CHUNK_SIZE;
        int end = Math.min(size, start + CHUNK_SIZE);
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = start; i < end; i++) {
            if (i > start) {
                sb.append(',');
            }
            sb.append(ids.get(i).longValue());
        }
        return sb.append(')').toString();
    }

    // endregion

    /**
     * The burst group of a camera file name (the part its burst frames share), or null when the
     * name is not a burst frame of a known camera.
     */
    public static String burstGroupPattern(String fileName) {
        if (fileName == null) {
            return null;
        }
        for (CameraFileNameFormat format : CameraFileNameFormat.values()) {
            Matcher matcher = format.pattern.matcher(fileName);
            if (matcher.matches()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    // region error codes and messages

    /** SSO codes after which the login is reset and the user signs in again. */
    public static boolean isRecoverableError(int code) {
        switch (code) {
            case 4101:
            case 5318:
            case 5320:
            case 5322:
            case 5323:
            case 5324:
            case 5328:
                return true;
            default:
                return false;
        }
    }

    /** SSO codes after which the token check resets the login. */
    public static boolean isRetryableError(int code) {
        return isRecoverableError(code);
    }

    /** SSO SDK codes (four digits), whose message the user is shown. */
    public static boolean isSsoError(int code) {
        return code >= 1000 && code <= 9999;
    }

    /** The server's message when it sent one, else the app's text for the code. */
    public static String getErrorMessage(int code, String message) {
        if (message != null && !message.isEmpty()) {
            return message;
        }
        Context context = AppContext.getInstance();
        switch (code) {
            case 99:
                return context.getString(R.string.error_server_99);
            case 51101:
                return context.getString(R.string.error_server_51101);
            case 51211:
                return context.getString(R.string.error_server_51211);
            case 63102:
                return context.getString(R.string.common_permission_denied_desc);
            case 101010:
                return context.getString(R.string.error_server_101010);
            default:
                return context.getString(R.string.error_server_default_and);
        }
    }

    /** The same as getErrorMessage. */
    public static String getMessage(int code, String message) {
        return getErrorMessage(code, message);
    }

    /** The same as getErrorMessage. */
    public static String errorMessage(int code, String message) {
        return getErrorMessage(code, message);
    }

    // endregion

    /** Opens this settings page as the next page of the fragment's settings activity. */
    @SuppressWarnings("unchecked")
    public static void openSettingPage(Fragment fragment, SettingPageInfo info) {
        Activity activity = fragment.getActivity();
        if (activity instanceof PagerFragment) {
            ((PagerFragment<SettingPageInfo>) activity).addItem(info);
        }
    }

    // region review popup

    /**
     * Shows the app review popup for this occasion once (none while another is on screen or after
     * it was shown). The callback gets true when the popup closes, or false at once when none is
     * shown; returns whether one is shown.
     */
    public static boolean showReviewPopup(Activity activity, PopupType type, Function1<? super Boolean, Unit> callback) {
        CloudPreferenceManager preferences = (CloudPreferenceManager) CloudPreferenceManager.getInstance();
        if (activity == null || activity.isFinishing() || type == null || type == PopupType.NONE || isPopupShowing
                || preferences.isReviewPopupShown()) {
            if (callback != null) {
                callback.invoke(false);
            }
            return false;
        }
        isPopupShowing = true;
        preferences.setReviewPopupShown(true);
        final String packageName = activity.getPackageName();
        final Activity host = activity;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.review_popup_message)
                .setPositiveButton(R.string.review_popup_rate, (d, which) -> {
                    try {
                        host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        host.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                })
                .setNegativeButton(R.string.review_popup_later, null)
                .create();
        dialog.setOnDismissListener(new DismissListener(callback));
        dialog.show();
        return true;
    }

    /** Shows the review popup for this occasion, if due; the callback follows either way. */
    public static void showPopup(Activity activity, PopupType type, Function1<? super Boolean, Unit> callback) {
        showReviewPopup(activity, type, callback);
    }

    /** Shows the review popup for this occasion, if due; the callback follows either way. */
    public static void showPopupThen(Activity activity, PopupType type, Function1<? super Boolean, Unit> callback) {
        showReviewPopup(activity, type, callback);
    }

    /** Shows the review popup for this occasion, if due; the callback follows either way. */
    public static void runAfterPopup(Activity activity, PopupType type, Function1<? super Boolean, Unit> callback) {
        showReviewPopup(activity, type, callback);
    }

    // endregion

    // region tagged parcel fields (maps options)

    /**
     * The map's camera update factory (a maps.fragment.internal.CameraUpdateFactoryDelegate), once
     * the maps library is loaded.
     */
    public static Object cameraUpdateFactory;
    /** The map's bitmap descriptor factory, once the maps library is loaded. */
    public static BitmapDescriptorFactoryDelegate bitmapDescriptorFactory;

    private static final int OBJECT_HEADER = 20293;

    /** The size of the field with this header: in its high 16 bits, or in the next int when they are all set. */
    private static int fieldSize(Parcel in, int header) {
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : in.readInt();
    }

    private static void checkFieldSize(Parcel in, int header, int expected) {
        int size = fieldSize(in, header);
        if (size != expected) {
            throw new BadParcelableException("Expected size " + expected + " got " + size + " (0x" + Integer.toHexString(size) + ")");
        }
    }

    /** Reads the object header; returns the data position where the object ends. */
    public static int readHeader(Parcel in) {
        int header = in.readInt();
        int size = fieldSize(in, header);
        int start = in.dataPosition();
        if ((header & 0xFFFF) != OBJECT_HEADER) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        if (end < start || end > in.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    /** Throws when reading did not stop exactly at the object's end. */
    public static void checkHeaderEnd(Parcel in, int end) {
        if (in.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    public static byte readByte(Parcel in, int header) {
        checkFieldSize(in, header, 4);
        return (byte) in.readInt();
    }

    public static int readInt(Parcel in, int header) {
        checkFieldSize(in, header, 4);
        return in.readInt();
    }

    /** The float field, or null when the field is empty. */
    public static Float readFloat(Parcel in, int header) {
        int size = fieldSize(in, header);
        if (size == 0) {
            return null;
        }
        if (size != 4) {
            throw new BadParcelableException("Expected size 4 got " + size);
        }
        return in.readFloat();
    }

    /** The parcelable field made by the creator, or null when the field is empty. */
    public static <T extends Parcelable> T readParcelable(Parcel in, int header, Parcelable.Creator<T> creator) {
        int size = fieldSize(in, header);
        int position = in.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(in);
        in.setDataPosition(position + size);
        return value;
    }

    /** Moves past a field that is not read. */
    public static void skipUnknownField(Parcel in, int header) {
        int size = fieldSize(in, header);
        in.setDataPosition(in.dataPosition() + size);
    }

    // endregion

    // region phone data types

    /**
     * The phone data item types, in the order the app lists them: 0 contacts, 1 messages (SMS and
     * MMS), 2 call log, 10 calendar, 20 alarm, 21 ringtone, 22 wallpaper, 23 system settings,
     * 13 apps.
     */
    private static final int[] PHONE_DATA_TYPES = {0, 1, 2, 10, 20, 21, 22, 23, 13};

    /** The backup library's id of the item type (for messages, the SMS id). */
    public static int toApiId(int itemType) {
        switch (itemType) {
            case 0:
                return ClinkAPIConst.API_ID.CONTACTS;
            case 1:
                return ClinkAPIConst.API_ID.SMS;
            case 2:
                return ClinkAPIConst.API_ID.CALLLOG;
            case 10:
                return ClinkAPIConst.API_ID.CALENDAR;
            case 13:
                return ClinkAPIConst.API_ID.APPLICATION;
            case 20:
                return ClinkAPIConst.API_ID.ALARM;
            case 21:
                return ClinkAPIConst.API_ID.RINGTONE;
            case 22:
                return ClinkAPIConst.API_ID.WALLPAPER;
            case 23:
                return ClinkAPIConst.API_ID.SYSTEM_SETTING;
            default:
                throw new IllegalArgumentException("Unknown phone data type " + itemType);
        }
    }

    /**
     * The server's data group of the item type: the type's tens, so 0 for contacts, messages and
     * call log, 1 for calendar and apps, 2 for the device settings.
     */
    public static int toDataType(int itemType) {
        return itemType / 10;
    }

    /** The server's data group of the item type; the same as toDataType. */
    public static int mapType(int itemType) {
        return toDataType(itemType);
    }

    /** The position of the item's type in the app's listing order. */
    public static int sortOrder(PhoneData.Item item) {
        for (int i = 0; i < PHONE_DATA_TYPES.length; i++) {
            if (PHONE_DATA_TYPES[i] == item.itemType) {
                return i;
            }
        }
        return PHONE_DATA_TYPES.length;
    }

    /** The name of the item type. */
    public static int typeTitleResId(int itemType) {
        switch (itemType) {
            case 0:
                return R.string.phonedata_type_contacts;
            case 1:
                return R.string.phonedata_type_messages;
            case 2:
                return R.string.phonedata_type_call_log;
            case 10:
                return R.string.phonedata_type_calendar;
            case 13:
                return R.string.phonedata_type_apps;
            case 20:
                return R.string.phonedata_type_alarm;
            case 21:
                return R.string.phonedata_type_ringtone;
            case 22:
                return R.string.phonedata_type_wallpaper;
            case 23:
                return R.string.phonedata_type_system_settings;
            default:
                return R.string.phonedata_type_other;
        }
    }

    /** The name of the item's type. */
    public static String getItemName(PhoneData.Item item) {
        return AppContext.getInstance().getString(typeTitleResId(item.itemType));
    }

    /** The name of the item's type. */
    public static String getName(PhoneData.Item item) {
        return getItemName(item);
    }

    /** The icon of the item's type. */
    public static int getIconResource(PhoneData.Item item) {
        return item.itemType == 13 ? R.drawable.icon_phonedata_applist : R.drawable.icon_40_data_phonedata;
    }

    /** The icon of the item's type. */
    public static int getIconRes(PhoneData.Item item) {
        return getIconResource(item);
    }

    /**
     * True when the app holds every runtime permission the backup library needs for this id. The
     * library's lists also name permissions of other makers' providers and ones the platform no longer
     * grants (WRITE_SMS); only those that the app requests can be held, and only they are checked.
     */
    public static boolean hasPermission(ModuleObserver api, int apiId) {
        List<String> permissions = UDM.PERMISSON.permissionsByComponent.get(apiId);
        if (permissions == null) {
            return true;
        }
        Context context = AppContext.getInstance();
        List<String> requested;
        try {
            String[] names = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            requested = names == null ? new ArrayList<>() : Arrays.asList(names);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        for (String permission : permissions) {
            if (requested.contains(permission) && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** How many entries of this id the phone holds, as the backup library counts them. */
    public static int getItemCount(ModuleObserver api, int apiId) {
        return ClinkApiMgr.getInstance().getBackupCount(apiId);
    }

    // endregion

    // region server file entries (JSON)

    /** Milliseconds of a server time (ISO 8601); 0 when absent or not readable. */
    private static long parseTime(JSONObject json, String key) {
        String value = json.optString(key, null);
        if (value == null || value.isEmpty()) {
            return 0L;
        }
        Date date = DateTimeUtils.parseIso8601(value);
        return date == null ? 0L : date.getTime();
    }

    private static boolean yes(JSONObject json, String key) {
        return "Y".equals(json.optString(key, "N"));
    }

    /**
     * A file or folder of the server's list entry, in this category, under this parent folder: a
     * folder when the entry has no FILE_ID (or folder is true).
     */
    private static FileData parseServerEntry(int category, JSONObject json, long parentFolderId, Boolean folder) throws JSONException {
        boolean isFolder = folder != null ? folder : !json.has("FILE_ID");
        FileData data = new FileData(category);
        data.subType = isFolder ? 2 : 1;
        data.parentFolderId = json.has("PARENT_FOLDER_ID") ? json.optLong("PARENT_FOLDER_ID") : parentFolderId;
        data.folderId = isFolder ? json.getLong("FOLDER_ID") : json.optLong("FOLDER_ID", data.parentFolderId);
        data.fileId = isFolder ? json.optLong("FILE_ID") : json.getLong("FILE_ID");
        data.trashId = json.optLong("TRASH_ID");
        data.shareFolderId = json.optLong("SHARE_FOLDER_ID");
        data.fileName = json.optString(isFolder ? "FOLDER_NAME" : "FILE_NAME",
                json.optString(isFolder ? "FILE_NAME" : "FOLDER_NAME", null));
        data.fileSize = json.optLong("FILE_SIZE");
        data.fileStatus = json.optInt("FILE_STATUS");
        if (json.has("FILE_TYPE")) {
            data.fileType = MediaCategory.fromCode(json.optInt("FILE_TYPE"));
        }
        data.downloadUri = json.optString("DOWNLOAD_URI", json.optString("OBJECT_URI", null));
        data.thumbnailUri = json.optString("THUMBNAIL_URI", null);
        data.createdYmdt = parseTime(json, json.has("CREATED_YMDT") ? "CREATED_YMDT" : "REG_YMDT");
        data.modifiedYmdt = parseTime(json, "EDIT_YMDT");
        data.sortedYmdt = json.has("SORT_YMDT") ? parseTime(json, "SORT_YMDT") : data.createdYmdt;
        data.deletedYmdt = parseTime(json, "DELETED_YMDT");
        data.childFileCount = json.optLong("CHILD_FILE_COUNT");
        data.childFolderCount = json.optLong("CHILD_FOLDER_COUNT");
        data.childFolderYn = yes(json, "CHILD_FOLDER_YN");
        data.sharedYn = yes(json, "SHARED_YN") || data.shareFolderId > 0;
        data.sharingYn = yes(json, "SHARING_YN");
        data.favoriteYn = yes(json, "FAVORITE_YN");
        data.encryptedYn = yes(json, "ENCRYPT_YN");
        data.shareFolderOwnerNickname = json.optString("OWNER_NICKNAME", null);
        return data;
    }

    /** The file or folder of the entry, in this category, under this parent folder. */
    public static FileData parseEntry(int category, JSONObject json, long parentFolderId) throws JSONException {
        return parseServerEntry(category, json, parentFolderId, null);
    }

    /** The file or folder of the entry, in this category, under this parent folder. */
    public static FileData fromJson(int category, JSONObject json, long parentFolderId) throws JSONException {
        return parseEntry(category, json, parentFolderId);
    }

    /** The file or folder of the entry, in this category, under this parent folder. */
    public static FileData fileDataFromJson(int category, JSONObject json, long parentFolderId) throws JSONException {
        return parseEntry(category, json, parentFolderId);
    }

    /** The file of the entry, in this category, under this parent folder. */
    public static FileData parseFile(int category, JSONObject json, long parentFolderId) throws JSONException {
        return parseServerEntry(category, json, parentFolderId, false);
    }

    /** The folder of the entry, in this category, under this parent folder. */
    public static FileData parseFolder(int category, JSONObject json, long parentFolderId) throws JSONException {
        return parseServerEntry(category, json, parentFolderId, true);
    }

    /** The file or folder of the entry, in this category, under this parent folder (a folder's answer has no FILE_ID). */
    public static FileData parseFileData(int category, JSONObject json, long parentFolderId) throws JSONException {
        return parseEntry(category, json, parentFolderId);
    }

    /** The folder of the entry, in this category, under this parent folder. */
    public static FileData parseFolderData(int category, JSONObject json, long parentFolderId) throws JSONException {
        return parseFolder(category, json, parentFolderId);
    }

    /** The file of a search result entry, in this category. */
    public static FileData parseFileObject(int category, JSONObject json) throws JSONException {
        return parseFile(category, json, 0L);
    }

    /** The folder of a search result entry, in this category. */
    public static FileData parseFolderObject(int category, JSONObject json) throws JSONException {
        return parseFolder(category, json, 0L);
    }

    /** The file of a shared folder's entry (category 8). */
    public static FileData parseFile(JSONObject json) throws JSONException {
        return parseFile(8, json, 0L);
    }

    /** The folder of a shared folder's entry (category 8). */
    public static FileData parseFolder(JSONObject json) throws JSONException {
        return parseFolder(8, json, 0L);
    }

    /**
     * The file or folder of the entry on its own: a trash entry (category 3) when it has a
     * TRASH_ID, else an entry of a shared folder (category 8).
     */
    public static FileData parseFileData(JSONObject json) throws JSONException {
        return parseEntry(json.has("TRASH_ID") ? 3 : 8, json, 0L);
    }

    /** A favorite's file or folder (category 5). */
    public static FileData fromJson(JSONObject json) throws JSONException {
        return parseEntry(5, json, 0L);
    }

    /** A folder others share with the user (category 8). */
    public static FileData parseSharedFolder(JSONObject json) throws JSONException {
        FileData folder = parseFolder(8, json, 0L);
        folder.sharedYn = true;
        return folder;
    }

    /** A folder the user shares with others (category 7). */
    public static FileData parseSharingFolder(JSONObject json) throws JSONException {
        FileData folder = parseFolder(7, json, 0L);
        folder.sharingYn = true;
        return folder;
    }

    /** The id a file or folder is known by: its folder id for a folder, else its file id. */
    private static long entryId(FileData data) {
        return data.subType == 2 ? data.folderId : data.fileId;
    }

    /** The files and folders by their ids (folder id for a folder, file id for a file). */
    public static ItemIndex<FileData> buildIndex(List<FileData> items) {
        ItemIndex<FileData> index = new ItemIndex<>(items == null ? 0 : items.size());
        if (items != null) {
            for (FileData item : items) {
                index.put(entryId(item), item);
            }
        }
        return index;
    }

    public static ItemIndex<FileData> indexById(List<FileData> items) {
        return buildIndex(items);
    }

    public static ItemIndex<FileData> toIndex(List<FileData> items) {
        return buildIndex(items);
    }

    /**
     * One entry of a check answer (a conflicting file or folder, with the name the server gives
     * it): the requested item with that id, or, without an index, one made from the entry. Null
     * when the index has no item with that id.
     */
    public static CloudEntry parseItem(JSONObject json, ItemIndex<FileData> index) throws JSONException {
        // An item the server refuses is no name clash (51200 a file's, 51300 a folder's): the
        // operation itself reports it.
        int code = json.optInt("RET_CODE", 51200);
        if (code != 51200 && code != 51300) {
            return null;
        }
        boolean isFile = json.has("FILE_ID");
        long id = isFile ? json.optLong("FILE_ID") : json.optLong("FOLDER_ID");
        FileData file;
        if (index != null) {
            file = index.get(id);
            if (file == null) {
                return null;
            }
        } else {
            file = parseServerEntry(1, json, 0L, !isFile);
        }
        String name = json.optString(isFile ? "FILE_NAME" : "FOLDER_NAME", file.fileName);
        return new CloudEntry(file, name, isFile);
    }

    public static CloudEntry parseEntry(JSONObject json, ItemIndex<FileData> index) throws JSONException {
        return parseItem(json, index);
    }

    public static CloudEntry parseResult(JSONObject json, ItemIndex<FileData> index) throws JSONException {
        return parseItem(json, index);
    }

    // endregion

    // region request items by id, for matching an answer's FOLDER_LIST and FILE_LIST

    /** Folders by folder id first, files by file id second. */
    public static Pair<LongSparseArray<FileData>, LongSparseArray<FileData>> toPair(List<FileData> items) {
        return CollectionUtils.toMapPair(items);
    }

    /** Folders by folder id first, files by file id second. */
    public static Pair<LongSparseArray<FileData>, LongSparseArray<FileData>> groupByType(List<FileData> items) {
        return CollectionUtils.toMapPair(items);
    }

    /** Folders by folder id first, files by file id second. */
    public static Pair<LongSparseArray<FileData>, LongSparseArray<FileData>> splitFiles(List<FileData> items) {
        return CollectionUtils.toMapPair(items);
    }

    /** Folders by folder id first, files by file id second. */
    public static Pair<LongSparseArray<FileData>, LongSparseArray<FileData>> toFileDataPair(List<FileData> items) {
        return CollectionUtils.toMapPair(items);
    }

    // endregion

    // region stories

    /** The outcome of a story server call: its result code, with the error body's message. */
    public static ApiResult toApiResult(ApiResponse<?> response) {
        return response.toApiResult();
    }

    /** The outcome of a story server call: its result code, with the error body's message. */
    public static ApiResult getCloudApiResult(ApiResponse<?> response) {
        return response.toApiResult();
    }

    /** The body the collage create and update calls send. */
    public static CollageRequest toRequestBody(CollageCreateRequest request) {
        return new CollageRequest(request);
    }

    /** Side of the square image a collage is rendered to when it is saved as a file. */
    private static final int COLLAGE_FILE_SIZE = 2048;

    /** True for a story the device makes its content for (a collage, drawn here), not the server. */
    public static boolean isLocalCreation(BaseProperty property) {
        return property != null && property.creationKind() == CreationKind.COLLAGE;
    }

    /** The file name of the story's content made at this time, e.g. "Collage_20200131_235959.jpg". */
    public static String createFileName(BaseProperty property, long time) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
        switch (property.creationKind()) {
            case ANIMATED_CLIP:
                return "Animation_" + stamp + ".gif";
            case MOVIE:
                return "Movie_" + stamp + ".mp4";
            case COLLAGE:
                return "Collage_" + stamp + ".jpg";
            default:
                return "Album_" + stamp + ".jpg";
        }
    }

    /**
     * The content file of a story made on the device (a collage drawn as a JPEG), in the temporary
     * download folder; null when it cannot be made.
     */
    public static File createLocalFile(BaseProperty property, long time) {
        if (!(property instanceof CollageProperty)) {
            return null;
        }
        Bitmap bitmap = CollageRenderer.Companion.renderCollage((CollageProperty) property, COLLAGE_FILE_SIZE);
        if (bitmap == null) {
            return null;
        }
        File dir = new File(StoragePaths.tempDownloadDir);
        if (!dir.exists() && !dir.mkdirs()) {
            bitmap.recycle();
            return null;
        }
        File file = new File(dir, createFileName(property, time));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file;
        } catch (IOException e) {
            file.delete();
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /** The message shown once the story is deleted. */
    public static int deleteMessageRes(BaseProperty property) {
        return R.string.delete_complete_desc;
    }

    /** The message shown when the viewer closes because its story is deleted. */
    public static int indexOf(BaseProperty property) {
        return deleteMessageRes(property);
    }

    // endregion

    // region story request items

    /** The collage's photos as the file ids a create or update request names. */
    public static List<CreateDesc> toCreateDescs(List<CollageDesc> descs) {
        List<CreateDesc> result = new ArrayList<>();
        if (descs != null) {
            for (CollageDesc desc : descs) {
                result.add(new CreateDesc(desc.getFileId()));
            }
        }
        return result;
    }

    /** The album's images as the file ids a create or update request names. */
    public static List<CreateDesc> toCreateDescList(List<AlbumImageSource> images) {
        List<CreateDesc> result = new ArrayList<>();
        if (images != null) {
            for (AlbumImageSource image : images) {
                result.add(new CreateDesc(image.getAlbumDesc().getFileId()));
            }
        }
        return result;
    }

    /** The album's images as thumbnail sources, in order. */
    public static List<AlbumImageSource> toImageSources(List<AlbumDesc> descs) {
        List<AlbumImageSource> result = new ArrayList<>();
        if (descs != null) {
            for (AlbumDesc desc : descs) {
                result.add(new AlbumImageSource(desc));
            }
        }
        return result;
    }

    // endregion

    // region component providers

    /** The club server API of the API module. */
    public static app.club.api.ClubService provideClubService(ApiModule module) {
        return module.createDataApi();
    }

    /** The file server API of the API module. */
    public static app.cloud.link.FileApi createFileApi(ApiModule module) {
        return module.createSyncApi();
    }

    /** The auto save dialog factory of the device setting module. */
    public static app.autosave.dialog.AutoSaveDialogFactory createDialogFactory(DeviceSettingModule module) {
        return module.createRequest();
    }

    /** The auto save dialog factory of the device setting module. */
    public static app.autosave.dialog.AutoSaveDialogFactory createFolderStore(DeviceSettingModule module) {
        return module.createRequest();
    }

    /** The document table access, on the document database. */
    public static DocumentDao provideDocumentDao(DaoProvider provider) {
        return new DocumentDao(provider.documentDbHelper);
    }

    // endregion

    // region SSO

    /**
     * The SSO (OpenID Connect) parameters of the profile answer: each entry of its PARAMS object
     * (or of the profile itself) under its lower-case name (client_id, client_secret, scope,
     * response_type, state, nonce), with this redirect uri.
     */
    public static HashMap<String, String> buildParams(ApiClient.AccountInfoResult result, String redirectUri) {
        HashMap<String, String> params = new HashMap<>();
        JSONObject profile = result.getProfile();
        if (profile != null) {
            JSONObject source = profile.optJSONObject("PARAMS");
            if (source == null) {
                source = profile;
            }
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = source.opt(key);
                if (value != null && !(value instanceof JSONObject) && value != JSONObject.NULL) {
                    params.put(key.toLowerCase(Locale.US), String.valueOf(value));
                }
            }
        }
        params.put("redirect_uri", redirectUri);
        return params;
    }

    public static HashMap<String, String> toParams(ApiClient.AccountInfoResult result, String redirectUri) {
        return buildParams(result, redirectUri);
    }

    public static HashMap<String, String> toParamMap(ApiClient.AccountInfoResult result, String redirectUri) {
        return buildParams(result, redirectUri);
    }

    /**
     * Signs in to SSO with the login id and waits for the answer; null when none comes within
     * the timeout.
     */
    public static Map<String, String> requestSsoToken(SsoAuthApi client, String loginId, boolean autoLogin,
            HashMap<String, String> params, int timeoutSeconds) {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<Map<String, String>> answer = new AtomicReference<>();
        ((SsoAuthenticator) client).autoLogin(AppContext.getInstance(), params, loginId, autoLogin, false, false, result -> {
            answer.set(result);
            latch.countDown();
        });
        try {
            latch.await(timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return answer.get();
    }

    /**
     * Logs the login id out of SSO, waiting at most the timeout for the answer. The SSO library
     * makes its handlers on the calling thread, so it is called on the main thread.
     */
    public static void autoLogin(SsoAuthApi client, String loginId, boolean rememberLogin, int timeoutSeconds) {
        final CountDownLatch latch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> ((SsoAuthenticator) client).logout(AppContext.getInstance(),
                new HashMap<>(), loginId, rememberLogin, result -> latch.countDown()));
        try {
            latch.await(timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // endregion

    /** The MIME type of the story's content file: a GIF, an MP4 movie or a JPEG picture. */
    public static String getMimeType(BaseProperty property) {
        switch (property.creationKind()) {
            case ANIMATED_CLIP:
                return "image/gif";
            case MOVIE:
                return "video/mp4";
            default:
                return "image/jpeg";
        }
    }

    /** True for a story whose content the device can write to a file to share (a collage). */
    public static boolean canDownloadAsFile(BaseProperty property) {
        return isLocalCreation(property);
    }

    /** The story's content as a file to share, made at this time; null when it cannot be made. */
    public static File downloadToFile(BaseProperty property, long time) {
        return createLocalFile(property, time);
    }

    /** The club cover pattern of this index (0 to 4). */
    public static int getCoverImageResource(int index) {
        switch (index) {
            case 1:
                return R.drawable.club_cover_pattern_1;
            case 2:
                return R.drawable.club_cover_pattern_2;
            case 3:
                return R.drawable.club_cover_pattern_3;
            case 4:
                return R.drawable.club_cover_pattern_4;
            default:
                return R.drawable.club_cover_pattern_0;
        }
    }

    /** The name of the phone data type, for a transfer error's message. */
    public static int toStringRes(int itemType) {
        return typeTitleResId(itemType);
    }

    /** Stops the player and frees it; its state and listeners are the caller's to update. */
    public static void releasePlayer(MediaPlayer player, boolean notify) {
        try {
            player.reset();
        } catch (IllegalStateException e) {
            // a player already released has nothing left to reset
        }
        player.release();
    }

    private static void showClubMessage(Activity activity, CharSequence message) {
        CloudDialog dialog = CloudDialog.showTextMessage(activity, null, message, null);
        if (activity instanceof TaskRegistry.TaskKey) {
            TaskRegistry.getOrCreateGroup((TaskRegistry.TaskKey) activity).addTask(dialog);
        }
        dialog.show();
    }

    /** Tells the user that the club of the invitation no longer exists. */
    public static void showClubNotExistDialog(Activity activity) {
        showClubMessage(activity, activity.getString(R.string.club_not_exist_desc));
    }

    /** Tells the user that the club of the invitation is full. */
    public static void showClubMemberLimitDialog(Activity activity) {
        showClubMessage(activity, activity.getString(R.string.club_member_limit_desc));
    }

    /** Tells how many of the club's files were saved to the user's cloud (result code 0 each). */
    public static void showDownloadResult(ClubService.ContentPairsFullResult result) {
        List<androidx.core.util.Pair<Long, Integer>> results = result.getResults();
        int total = results.size();
        int saved = 0;
        for (androidx.core.util.Pair<Long, Integer> entry : results) {
            if (entry.second != null && entry.second == 0) {
                saved++;
            }
        }
        Context context = AppContext.getInstance();
        String message = saved == total
                ? context.getString(R.string.club_download_to_cloud_complete_format, saved)
                : context.getString(R.string.club_download_to_cloud_partial_format, saved, total);
        CloudToast.showToast(message, android.widget.Toast.LENGTH_SHORT);
    }

    // region notification pending intents (the entries of app.notification.CollectionUtil)

    /** The pending intent that starts this activity intent, one per notification id. */
    public static android.app.PendingIntent createPendingIntent(Context context, int notificationId, Intent intent) {
        return app.notification.CollectionUtil.createPendingIntent(context, notificationId, intent);
    }

    /** Opens the app on its home screen, through the notification entry with this id. */
    public static android.app.PendingIntent createPendingIntent(Context context, int notificationId) {
        return app.notification.CollectionUtil.createAppPendingIntent(context, notificationId);
    }

    /** Opens the app on its home screen, through the notification entry with this id. */
    public static android.app.PendingIntent createAppPendingIntent(Context context, int notificationId) {
        return app.notification.CollectionUtil.createAppPendingIntent(context, notificationId);
    }

    /** Opens the app on its home screen, through the notification entry with this id. */
    public static android.app.PendingIntent buildContentIntent(Context context, int notificationId) {
        return app.notification.CollectionUtil.createAppPendingIntent(context, notificationId);
    }

    /** Opens the phone data screen, where backups are listed. */
    public static android.app.PendingIntent createBackupPendingIntent(Context context, int notificationId) {
        return app.notification.CollectionUtil.createBackupPendingIntent(context, notificationId);
    }

    /** Opens the phone data screen, where restores are started and followed. */
    public static android.app.PendingIntent createRestorePendingIntent(Context context, int notificationId) {
        return app.notification.CollectionUtil.createRestorePendingIntent(context, notificationId);
    }

    /** Opens the transfer screen on its download tab. */
    public static android.app.PendingIntent createDownloadPendingIntent(Context context, boolean resumeDownload, int notificationId) {
        return app.notification.CollectionUtil.createDownloadPendingIntent(context, resumeDownload, notificationId);
    }

    /** Opens the transfer screen on its manual upload tab. */
    public static android.app.PendingIntent createUploadPendingIntent(Context context, boolean resumeUpload, int notificationId) {
        return app.notification.CollectionUtil.createUploadPendingIntent(context, resumeUpload, notificationId);
    }

    // endregion

    // region collages

    /**
     * The collage filters in the order the filter picker lists them; a collage's filter type is
     * the position of its filter here (0, no filter).
     */
    private static FilterFactory[] collageFilters() {
        return new FilterFactory[]{
                new com.skt.prod.cloud.util.filter.EmptyFilter(), new com.skt.prod.cloud.util.filter.LemonFilter(),
                new com.skt.prod.cloud.util.filter.MelonFilter(), new com.skt.prod.cloud.util.filter.PeachFilter(),
                new com.skt.prod.cloud.util.filter.MangoFilter(), new com.skt.prod.cloud.util.filter.PlumFilter(),
                new com.skt.prod.cloud.util.filter.CoconutFilter(), new com.skt.prod.cloud.util.filter.GrapeFilter(),
                new com.skt.prod.cloud.util.filter.LimeFilter(), new com.skt.prod.cloud.util.filter.StrawberryFilter(),
                new com.skt.prod.cloud.util.filter.CharcoalFilter()};
    }

    /** The filter type of the filter (its position in the picker); 0 for none. */
    public static long getFilterId(FilterFactory filter) {
        if (filter == null) {
            return 0L;
        }
        FilterFactory[] filters = collageFilters();
        for (int i = 0; i < filters.length; i++) {
            if (filters[i].getClass() == filter.getClass()) {
                return i;
            }
        }
        return 0L;
    }

    /** A new filter of the collage's filter type; null for none or an unknown type. */
    public static FilterFactory toFilter(CollageProperty collage) {
        long type = collage.getFilterType();
        FilterFactory[] filters = collageFilters();
        return type > 0 && type < filters.length ? filters[(int) type] : null;
    }

    /**
     * The frame type of the layout: its number of cells times ten plus its 1-based position among
     * the layouts with that many cells (e.g. 21 for the first two-cell layout); 0 when unknown.
     */
    public static long getLayoutId(ShapeLayout layout) {
        List<ShapeLayout> group = FilterRepositoryImpl.Companion.getFilterGroups().get(Math.max(0, layout.getCount() - 2));
        for (int i = 0; i < group.size(); i++) {
            if (group.get(i).getClass() == layout.getClass()) {
                return layout.getCount() * 10L + i + 1;
            }
        }
        return 0L;
    }

    /** The layout the collage saved (see getLayoutId), or null when it saved none that is known. */
    public static ShapeLayout savedFrameOf(CollageProperty collage) {
        long frameType = collage.getFrameType();
        if (frameType <= 0) {
            return null;
        }
        int count = (int) ((frameType - 1) / 10);
        int position = (int) ((frameType - 1) % 10);
        List<ShapeLayout> group = new FilterRepositoryImpl().getFilterGroup(count);
        return group != null && position < group.size() ? group.get(position) : null;
    }

    /** The collage's layout: the saved one, else the first layout for its number of photos. */
    public static ShapeLayout toLayout(CollageProperty collage) {
        ShapeLayout layout = savedFrameOf(collage);
        if (layout == null) {
            List<ShapeLayout> group = new FilterRepositoryImpl().getFilterGroup(collage.getCollageList().size());
            if (group != null && !group.isEmpty()) {
                layout = group.get(0);
            }
        }
        return layout;
    }

    /** The photo as a server image file, for loading its picture. */
    public static FileData toFileProvider(CollageDesc photo) {
        FileData file = new FileData(1);
        file.subType = 1;
        file.fileId = photo.getFileId();
        file.fileType = MediaCategory.IMAGE;
        file.downloadUri = photo.getObjectUri();
        file.thumbnailUri = photo.getThumbnailUri();
        return file;
    }

    /**
     * How photo index of the collage lies in its cell: scaled to just cover the cell, moved by
     * the saved offsets (fractions of the scaled image size, as the editor stores them).
     */
    public static GestureState computeMatrix(CollageProperty collage, int index, float cellWidth, float cellHeight,
            float imageWidth, float imageHeight) {
        GestureState state = new GestureState();
        if (imageWidth <= 0 || imageHeight <= 0) {
            return state;
        }
        float scale = Math.max(cellWidth / imageWidth, cellHeight / imageHeight);
        float percentX = 0f;
        float percentY = 0f;
        List<CollageDesc> photos = collage.getCollageList();
        if (index >= 0 && index < photos.size()) {
            percentX = photos.get(index).getPercentX();
            percentY = photos.get(index).getPercentY();
        }
        state.set(-percentX * imageWidth * scale, -percentY * imageHeight * scale, scale);
        return state;
    }

    public static GestureState computeMatrix(CollageProperty collage, int index, float cellWidth, float cellHeight,
            int imageWidth, int imageHeight) {
        return computeMatrix(collage, index, cellWidth, cellHeight, (float) imageWidth, (float) imageHeight);
    }

    public static GestureState createState(CollageProperty collage, int index, int cellWidth, int cellHeight,
            int imageWidth, int imageHeight) {
        return computeMatrix(collage, index, (float) cellWidth, (float) cellHeight, (float) imageWidth, (float) imageHeight);
    }

    /** True when every cell of the collage editor has its picture. */
    public static boolean hasAllChildren(ViewGroup editor) {
        int count = editor.getChildCount();
        if (count == 0) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            View child = editor.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    // endregion

    /**
     * The picture's metadata read from its local file's EXIF, or for a cloud-only picture from the
     * server (gallery GetImageProperty, off the main thread); null when neither is readable.
     */
    public static PhotoMetadata toMetadata(MediaData media) {
        String path = media == null ? null : media.getLocalPath();
        if (path == null) {
            return media != null && media.hasServerFile() ? new api.gallery.FileRepositoryImpl().fetchFileDetails(
                    ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId(), media.getServerFileId()).detail : null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            PhotoMetadata metadata = PhotoMetadata.fromExif(new androidx.exifinterface.media.ExifInterface(path));
            if (metadata != null) {
                metadata.fileName = file.getName();
                metadata.fileSize = file.length();
                metadata.filePath = path;
            }
            return metadata;
        } catch (IOException e) {
            return null;
        }
    }

    /** The filter type an animated clip is created with: the filter's position (see getFilterId). */
    public static long getDuration(FilterFactory filter) {
        return getFilterId(filter);
    }

    /**
     * The request of the streaming address of the cloud file with this id; null when no user is
     * signed in to make it.
     */
    public static Callable<TrashResults.MessageResult> streamingCallable(long fileId) {
        if (!app.auth.CloudAuthManager.getInstance().hasUserNo()) {
            return null;
        }
        FileData file = new FileData(1);
        file.subType = 1;
        file.fileId = fileId;
        return StreamingCallables.streaming(file);
    }

    /** Opens the story in its viewer. */
    public static void openFeed(Activity activity, BaseProperty property) {
        new OpenStoryAction(property, activity).invoke();
    }

    /** Opens the story in its viewer. */
    public static void showFeed(Activity activity, BaseProperty property) {
        openFeed(activity, property);
    }

    /** Sends the file to another app, once the storage permission is granted. */
    public static void handleFileAction(BaseActivity activity, FileData file) {
        if (activity == null) {
            return;
        }
        ArrayList<FileData> files = new ArrayList<>();
        files.add(file);
        // requestAppPermissions asks only for missing permissions and calls back nothing when all
        // are granted: then the files are sent at once.
        PermissionGrantCallback callback = new PermissionGrantCallback(activity, files);
        if (PermissionManager.hasPermissions(PermissionManager.storagePermissions)) {
            callback.onGranted();
            return;
        }
        activity.requestAppPermissions(PermissionManager.storagePermissions, callback);
    }

    // region message backup archive (SMS and MMS)

    /**
     * The message backup's files (sms.clk, mms.clk and the MMS attachments) with one hash over
     * them: each export hashed from after its header, so exports that differ only in the header
     * hash the same.
     */
    public static FileHashList getFileHashList(ModuleObserver api) throws IOException, java.security.NoSuchAlgorithmException {
        ArrayList<String> files = new ArrayList<>();
        ArrayList<String> hashes = new ArrayList<>();
        for (String path : new String[]{PhoneDataManager.smsBackupFile, PhoneDataManager.mmsBackupFile}) {
            File file = new File(path);
            if (file.isFile()) {
                files.add(path);
                hashes.add(Utilities.getFileHashFromOffset(file, ((ClinkBackupApi) api).getHeaderSize(path)));
            }
        }
        File[] attachments = new File(PhoneDataManager.mmsDir).listFiles();
        if (attachments != null) {
            java.util.Arrays.sort(attachments);
            for (File attachment : attachments) {
                if (attachment.isFile()) {
                    files.add(attachment.getAbsolutePath());
                    hashes.add(Utilities.getFileHash(attachment));
                }
            }
        }
        return new FileHashList(Utilities.getMd5Hash(hashes), files);
    }

    /** The entry name of a backup file: its path under the backup folder. */
    private static String entryName(String path) {
        String base = new File(PhoneDataManager.backupDir).getAbsolutePath() + File.separator;
        String absolute = new File(path).getAbsolutePath();
        return absolute.startsWith(base) ? absolute.substring(base.length()) : new File(path).getName();
    }

    /** Writes the files into one zip archive, each under its path in the backup folder. */
    public static void zipPhoneData(List<String> files, String zipPath) throws IOException {
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String path : files) {
                out.putNextEntry(new ZipEntry(entryName(path)));
                try (InputStream in = new FileInputStream(path)) {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
        }
    }

    /** True when the archive holds at least one entry and every entry reads back whole. */
    public static boolean isValidZip(String zipPath) throws IOException {
        byte[] buffer = new byte[8192];
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                entries++;
                while (in.read(buffer) > 0) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new java.io.InterruptedIOException("zip check interrupted");
                    }
                }
                in.closeEntry();
            }
        } catch (java.util.zip.ZipException e) {
            return false;
        }
        return entries > 0;
    }

    /** Extracts the archive into the folder, keeping each entry's path under it. */
    public static void unzip(String zipPath, String targetDir) throws IOException {
        byte[] buffer = new byte[8192];
        File target = new File(targetDir);
        String targetPath = target.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("Failed to make dir " + parent);
                }
                try (FileOutputStream os = new FileOutputStream(out)) {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        os.write(buffer, 0, read);
                    }
                }
                in.closeEntry();
            }
        }
    }

    // endregion

    /** The module itself, checked to be present (the component's storage module must exist). */
    public static ApiModule bindStorage(ApiModule module) {
        return checkNotNull(module, "storageModule");
    }

    /** Gives the gallery picker the media table access it reads from. */
    public static void bindDao(com.skt.prod.cloud.activities.picker.GalleryPickerActivity activity, app.cloud.dao.MediaDao dao) {
        activity.mediaDao = dao;
    }

    /** True when the user turned on the second verification step for opening the app. */
    public static boolean requiresVerification() {
        return ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).isSecondStepVerificationEnabled();
    }

    /** Opens the share dialog with these media selected. */
    public static void shareMediaList(BaseActivity activity, List<MediaData> mediaList) {
        app.share.apps.FileShareDialog dialog = new app.share.apps.FileShareDialog(activity);
        dialog.selection.items.addAll(mediaList);
        dialog.show();
    }

    /**
     * Queues the download of the media that are only in the cloud into the app's folder on the
     * device; false when nothing is queued. Throws when the storage permission is missing.
     */
    public static boolean downloadMedia(BaseActivity activity, List<MediaData> mediaList)
            throws app.error.ValidationException {
        return app.util.MediaTransferUtil.download(mediaList, new File(StoragePaths.rootDir));
    }

    /**
     * Shares the items to the user's club: the items only on the device are uploaded first (with
     * a cancellable progress dialog), then ShareResultDispatcher adds the files to the club and
     * marks the media shared. The callback gets 0 when done, else the error code.
     */
    public static void processMedia(ClubService clubService, app.cloud.dao.MediaDao mediaDao, BaseActivity activity,
            List<MediaData> items, app.media.cache.ResultCallback<Integer> callback) {
        app.ui.dialog.UploadProgressDialog progress = showTransferProgress(activity);
        app.util.MediaTransferUtil.getInstance().transfer(items, false, false,
                new app.club.upload.ShareResultDispatcher(activity, progress, callback, clubService, mediaDao));
    }

    /**
     * Opens the link share settings for the items: the items only on the device are uploaded
     * first (with a cancellable progress dialog), then LinkShareResultHandler opens the screen.
     * The callback gets 0 when done, else the error code.
     */
    public static void processMediaList(BaseActivity activity, List<MediaData> items, app.media.cache.ResultCallback<Integer> callback) {
        app.ui.dialog.UploadProgressDialog progress = showTransferProgress(activity);
        app.util.MediaTransferUtil.getInstance().transfer(items, false, false,
                new app.club.upload.LinkShareResultHandler(activity, progress, callback));
    }

    /** The club service the gallery adds media to the user's club with. */
    public static ClubService provideMediaCopyManager(ApiModule module) {
        return module.createDataApi();
    }

    /** Adds the gallery items to the user's club (see processMedia); the callback gets 0 or the error code. */
    public static void copyMedia(ClubService clubService, app.cloud.dao.MediaDao mediaDao, BaseActivity activity,
            List<MediaData> items, app.widget.browser.OnResultCallback callback) {
        processMedia(clubService, mediaDao, activity, items, callback::onResult);
    }

    /** Opens the link share for the gallery items (see processMediaList); the callback gets 0 or the error code. */
    public static void shareMedia(BaseActivity activity, List<MediaData> items, app.widget.browser.OnResultCallback callback) {
        processMediaList(activity, items, callback::onResult);
    }

    /** The upload progress dialog, shown; its cancel button stops the running upload. */
    private static app.ui.dialog.UploadProgressDialog showTransferProgress(BaseActivity activity) {
        app.ui.dialog.UploadProgressDialog progress = new app.ui.dialog.UploadProgressDialog(activity,
                () -> app.story.download.FileUploader.UploaderHolder.INSTANCE.cancelUpload());
        progress.show();
        return progress;
    }

    /**
     * Asks, then moves the items to the trash: files that are in the cloud are deleted there
     * (the server keeps them in its trash); files only on the device are deleted from it. The
     * listener hears the answer, then, on the main thread, which items were moved.
     */
    public static void moveToTrash(app.cloud.dao.MediaDao mediaDao, final BaseActivity activity,
            final app.cloud.folder.inject.CloudFolderManager folderManager, app.sharefolder.ShareFolderManager shareFolderManager,
            image.listener.ImageListener hiddenFolderManager, final List<MediaData> items, boolean isSameCursor,
            final app.gallery.action.TrashMoveListener listener) {
        CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(activity).setBodyMode(100)
                .setMessageRes(R.string.trash_move_question)
                .setNegativeButton(R.string.common_cancel,
                        (dialog, which) -> listener.onConfirmResult(app.gallery.action.TrashMoveListener.Result.CANCEL))
                .setPositiveButtonRes(R.string.common_delete, (dialog, which) -> {
                    listener.onConfirmResult(app.gallery.action.TrashMoveListener.Result.OK);
                    new Thread(() -> {
                        List<MediaData> moved = moveToTrashNow(activity, folderManager, items);
                        activity.runOnUiThread(() -> listener.onMoveCompleted(items, moved));
                    }, "MoveToTrash").start();
                });
        CloudDialog dialog = builder.createAndShow();
        TaskRegistry.getOrCreateGroup(activity).addTask(dialog);
    }

    /** Moves the items to the trash now (off the main thread); returns those that were moved. */
    private static List<MediaData> moveToTrashNow(Context context, app.cloud.folder.inject.CloudFolderManager folderManager,
            List<MediaData> items) {
        List<MediaData> moved = new ArrayList<>();
        ArrayList<FileData> cloudFiles = new ArrayList<>();
        for (MediaData item : items) {
            if (item.hasServerFile()) {
                cloudFiles.add(item.toFileData());
            } else {
                File file = item.getLocalFile();
                long mediaStoreId = item.getMediaStoreId();
                boolean deleted = file != null && (!file.exists() || file.delete());
                if (deleted && mediaStoreId > 0) {
                    context.getContentResolver().delete(android.provider.MediaStore.Files.getContentUri("external"),
                            "_id=?", new String[]{String.valueOf(mediaStoreId)});
                }
                if (deleted) {
                    moved.add(item);
                }
            }
        }
        if (!cloudFiles.isEmpty() && folderManager instanceof app.cloud.folder.inject.CloudFolderManagerImpl) {
            TrashResults.ItemSplitResult result = ((app.cloud.folder.inject.CloudFolderManagerImpl) folderManager).delete(cloudFiles, false);
            if (result.result.code == 0) {
                java.util.HashSet<Long> deletedIds = new java.util.HashSet<>();
                for (FileData file : result.files) {
                    deletedIds.add(file.fileId);
                }
                for (MediaData item : items) {
                    if (item.hasServerFile() && deletedIds.contains(item.getServerFileId())) {
                        moved.add(item);
                    }
                }
            }
        }
        return moved;
    }

    /** Sends the files to another app, once the storage permission is granted. */
    public static void showSelectedFilesDialog(BaseActivity activity, ArrayList<FileData> files) {
        if (activity == null) {
            return;
        }
        activity.requestAppPermissions(PermissionManager.storagePermissions, new PermissionGrantCallback(activity, files));
    }

    // region device media store

    /** The media store columns a local media row is read from. */
    private static String[] mediaStoreProjection() {
        return new String[]{"_id", "_data", "_display_name", "date_added", "date_modified", "datetaken", "duration", "media_type"};
    }

    /** Pictures, music and videos of the device's media store, oldest row first; null when it cannot be queried. */
    public static app.media.cursor.WrappedCursor queryMediaStore() {
        return query(AppContext.getInstance(), android.provider.MediaStore.Files.getContentUri("external"), mediaStoreProjection(),
                "media_type IN (1,2,3)", null, "_id ASC");
    }

    /**
     * The newest picture, music or video row of the media store (date added, id) with the number
     * of such rows; null when the store cannot be read.
     */
    public static app.scan.media.MediaSummary getMediaSummary() {
        app.media.cursor.WrappedCursor cursor = null;
        try {
            cursor = query(AppContext.getInstance(), android.provider.MediaStore.Files.getContentUri("external"),
                    new String[]{"_id", "date_added", "count(*) as item_count"}, "media_type IN (1,2,3)", null,
                    "date_added DESC limit 1");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            long date = cursor.getLong(cursor.getColumnIndex("date_added")) * 1000L;
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            int count = cursor.getInt(cursor.getColumnIndex("item_count"));
            return new app.scan.media.MediaSummary(date, id, count);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static long longColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    /**
     * The local media item of the media store row at the cursor (its file, times and length);
     * null when the row has no file path.
     */
    public static app.content.model.SyncedMediaItem toMediaItem(app.media.cursor.WrappedCursor cursor) {
        int dataIndex = cursor.getColumnIndex("_data");
        String path = dataIndex < 0 ? null : cursor.getString(dataIndex);
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        MediaCategory type;
        switch ((int) longColumn(cursor, "media_type")) {
            case 1:
                type = MediaCategory.IMAGE;
                break;
            case 2:
                type = MediaCategory.MUSIC;
                break;
            case 3:
                type = MediaCategory.VIDEO;
                break;
            default:
                type = MediaCategory.fromExtension(file.getName());
                break;
        }
        app.content.model.SyncedMediaItem item = new app.content.model.SyncedMediaItem(type);
        item.localData.mediaStoreId = longColumn(cursor, "_id");
        item.localData.fileName = file.getName();
        item.localData.parentDirectory = file.getParent();
        item.localData.fileSize = file.length();
        item.localData.playtime = longColumn(cursor, "duration");
        item.localData.modifiedYmdt = longColumn(cursor, "date_modified") * 1000L;
        long taken = longColumn(cursor, "datetaken");
        item.localData.shootingYmdt = taken > 0 ? taken : item.localData.modifiedYmdt;
        return item;
    }

    /** The local media item of the media store row at the cursor; see toMediaItem. */
    public static app.content.model.SyncedMediaItem readMediaItem(app.media.cursor.WrappedCursor cursor) {
        return toMediaItem(cursor);
    }

    /** Sets the date taken of the media store row with this id; returns the number of rows changed. */
    public static int updateDateTaken(Context context, Uri uri, long dateTaken, long mediaStoreId) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("datetaken", dateTaken);
        return context.getContentResolver().update(uri, values, "_id=?", new String[]{String.valueOf(mediaStoreId)});
    }

    // endregion

    /**
     * The media as album images that can travel between screens: each one's cloud file id, name,
     * kind, where it is (its local path when on the device, else its download address), its
     * thumbnail, rotation, play time, shooting time and motion photo part.
     */
    public static ArrayList<AlbumImageSource> toSerializableList(List<MediaData> mediaList) {
        ArrayList<AlbumImageSource> result = new ArrayList<>();
        if (mediaList == null) {
            return result;
        }
        for (MediaData media : mediaList) {
            MediaCategory category = media.getCategory();
            int fileType = category == MediaCategory.VIDEO ? app.transfer.task.UploadItem.FileType.VIDEO.typeCode
                    : category == MediaCategory.IMAGE ? app.transfer.task.UploadItem.FileType.PHOTO.typeCode
                    : app.transfer.task.UploadItem.FileType.ETC.typeCode;
            String name = media.getFileName();
            String uri = media.hasLocalFile() ? media.getLocalPath() : media.getDownloadUri();
            long motionStart = media.getMotionPhotoStart();
            AlbumDesc desc = new AlbumDesc(media.getServerFileId(), name == null ? "" : name, fileType, uri,
                    media.getThumbnailUri(), 0, 0, media.getRotation(), media.getPlaytime(), 0.0, 0.0,
                    DateTimeUtils.formatIso8601(media.getTimestamp(), false), motionStart, motionStart + media.getMotionPhotoLength());
            result.add(new AlbumImageSource(desc));
        }
        return result;
    }

    // region hidden folder

    /** The request code the password screen answers moveToHidden's activity with. */
    public static final int REQUEST_MOVE_TO_HIDDEN = 256;

    /**
     * Moves the items into the hidden folder, after asking when confirm is set. When the hidden
     * folder is not open, its password screen is shown instead (answered to the activity with
     * request code 256, which then calls the form with the screen's result code).
     */
    public static void moveToHidden(final image.listener.ImageListener hiddenFolderManager, final app.files.results.FileApiImpl secretApi,
            final app.cloud.dao.MediaDao mediaDao, final BaseActivity activity, final List<MediaData> items, final boolean isSameCursor,
            boolean confirm, final app.gallery.action.HiddenMoveListener listener) {
        if (!(hiddenFolderManager instanceof com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager)
                || !((com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager) hiddenFolderManager).active) {
            com.skt.prod.cloud.activities.pass.HiddenPasswordInputActivity.startForResult(activity, REQUEST_MOVE_TO_HIDDEN);
            return;
        }
        if (!confirm) {
            moveToHiddenNow((com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager) hiddenFolderManager, secretApi, activity,
                    items, listener);
            return;
        }
        CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(activity).setBodyMode(100)
                .setMessageRes(R.string.hidden_move_question)
                .setNegativeButton(R.string.common_cancel, (dialog, which) -> listener.onMoveCompleted(items, null))
                .setPositiveButtonRes(R.string.common_confirm, (dialog, which) -> moveToHiddenNow(
                        (com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager) hiddenFolderManager, secretApi, activity, items, listener));
        CloudDialog dialog = builder.createAndShow();
        TaskRegistry.getOrCreateGroup(activity).addTask(dialog);
    }

    /**
     * The answer of the hidden folder's password screen: with 8000 (opened) the items are moved;
     * any other result moves nothing.
     */
    public static void moveToHidden(image.listener.ImageListener hiddenFolderManager, app.files.results.FileApiImpl secretApi,
            app.cloud.dao.MediaDao mediaDao, BaseActivity activity, int resultCode, List<MediaData> items, boolean isSameCursor,
            app.gallery.action.HiddenMoveListener listener) {
        if (resultCode == 8000 && hiddenFolderManager instanceof com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager) {
            moveToHiddenNow((com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager) hiddenFolderManager, secretApi, activity,
                    items, listener);
        } else {
            listener.onMoveCompleted(items, null);
        }
    }

    /**
     * Hides the items' cloud files into the open hidden folder, off the main thread; the listener
     * hears the start, then, on the main thread, which items were moved. Items only on the device
     * are not moved.
     */
    private static void moveToHiddenNow(final com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager hidden,
            final app.files.results.FileApiImpl secretApi, final BaseActivity activity, final List<MediaData> items,
            final app.gallery.action.HiddenMoveListener listener) {
        final ArrayList<MediaData> cloudItems = new ArrayList<>();
        final ArrayList<Long> fileIds = new ArrayList<>();
        for (MediaData item : items) {
            if (item.hasServerFile()) {
                cloudItems.add(item);
                fileIds.add(item.getServerFileId());
            }
        }
        listener.onMoveStarted(cloudItems);
        new Thread(() -> {
            List<MediaData> moved = new ArrayList<>();
            if (!fileIds.isEmpty()) {
                app.files.results.ApiResults.IdListsResult result =
                        secretApi.removeFilesWithResults(hidden.token, hidden.memberId, hidden.memberSeq, fileIds, true);
                if (result.result.code == 0 && result.ids != null) {
                    java.util.HashSet<Long> hiddenIds = new java.util.HashSet<>(result.ids);
                    for (MediaData item : cloudItems) {
                        if (hiddenIds.contains(item.getServerFileId())) {
                            moved.add(item);
                        }
                    }
                }
            }
            activity.runOnUiThread(() -> listener.onMoveCompleted(items, moved));
        }, "MoveToHidden").start();
    }

    // endregion

    // region hidden folder, delete and club flows of app.club.upload

    /** The items that are in the cloud, grouped by their server file id. */
    private static HashMap<Long, ArrayList<MediaData>> groupByServerFileId(List<MediaData> items) {
        HashMap<Long, ArrayList<MediaData>> keyed = new HashMap<>();
        if (items == null) {
            return keyed;
        }
        for (MediaData item : items) {
            if (item != null && item.hasServerFile()) {
                Long fileId = item.getServerFileId();
                ArrayList<MediaData> group = keyed.get(fileId);
                if (group == null) {
                    group = new ArrayList<>();
                    keyed.put(fileId, group);
                }
                group.add(item);
            }
        }
        return keyed;
    }

    /** True when the hidden folder manager has an open (unlocked) hidden folder. */
    private static boolean isHiddenFolderOpen(image.listener.ImageListener folderManager) {
        return folderManager instanceof com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager
                && ((com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager) folderManager).active;
    }

    /**
     * Moves the items that are in the cloud into the hidden folder. With checkLock set and the
     * hidden folder locked, its password screen is shown first (PasswordInputCallback comes back
     * through runPasswordOperation). Otherwise the server is asked whether the files can be hidden
     * (HiddenStorageCheckTask); when no item is in the cloud the listener gets the items at once.
     */
    public static void runOperation(image.listener.ImageListener folderManager, app.files.results.ApiResults repository,
            app.cloud.dao.MediaDao selection, BaseActivity activity, ArrayList<MediaData> items, boolean checkLock,
            app.club.upload.ItemCallback listener) {
        if (checkLock && !isHiddenFolderOpen(folderManager)) {
            com.skt.prod.cloud.activities.pass.HiddenPasswordInputActivity.startWithListener(activity,
                    new app.club.upload.PasswordInputCallback(folderManager, repository, selection, activity, items, listener));
            return;
        }
        HashMap<Long, ArrayList<MediaData>> keyed = groupByServerFileId(items);
        if (keyed.isEmpty()) {
            listener.onDone(items, null);
            return;
        }
        app.club.upload.HiddenStorageCheckTask task = new app.club.upload.HiddenStorageCheckTask(repository, keyed, listener, items,
                activity, folderManager, selection);
        TaskRegistry.getOrCreateGroup(activity).addTask(task);
        task.executeDefault();
    }

    /** The loaded media go to runOperation as given. */
    public static void runMediaOperation(image.listener.ImageListener folderManager, app.files.results.ApiResults repository,
            app.cloud.dao.MediaDao selection, BaseActivity activity, ArrayList<MediaData> items, boolean checkLock,
            app.club.upload.ItemCallback listener) {
        runOperation(folderManager, repository, selection, activity, items, checkLock, listener);
    }

    /** The selected media go to runOperation, which asks for the password when the hidden folder is locked. */
    public static void processMediaList(image.listener.ImageListener folderManager, app.files.results.ApiResults repository,
            app.cloud.dao.MediaDao selection, BaseActivity activity, ArrayList<MediaData> items,
            app.club.upload.ItemCallback listener) {
        runOperation(folderManager, repository, selection, activity, items, true, listener);
    }

    /**
     * The answer of the hidden folder's password screen: 8000 (unlocked) continues the move;
     * 8001-8003 (failed, cancelled, created) end it with nothing moved.
     */
    public static void runPasswordOperation(image.listener.ImageListener folderManager, app.files.results.ApiResults repository,
            app.cloud.dao.MediaDao selection, BaseActivity activity, int resultCode, ArrayList<MediaData> items,
            boolean checkLock, app.club.upload.ItemCallback listener) {
        if (resultCode == 8000) {
            runOperation(folderManager, repository, selection, activity, items, checkLock, listener);
        } else {
            listener.onDone(items, null);
        }
    }

    /** Hides the grouped files now (HideMediaTask), showing the progress; force overwrites duplicates. */
    public static void runKeyedOperation(image.listener.ImageListener folderManager, app.cloud.dao.MediaDao selection,
            BaseActivity activity, List<MediaData> items, HashMap keyedItems, boolean force, app.club.upload.ItemCallback listener) {
        activity.showLoading(R.string.hidden_progress, false, null);
        app.club.upload.HideMediaTask task = new app.club.upload.HideMediaTask(folderManager, keyedItems, force, listener,
                selection, activity, items);
        TaskRegistry.getOrCreateGroup(activity).addTask(task);
        task.executeDefault();
    }

    /**
     * Hides the grouped files. When the server named files that already are in the hidden folder,
     * the user is asked first: yes overwrites them (HiddenMoveDialogClick), no ends with nothing
     * hidden.
     */
    public static void runKeyedOperation(image.listener.ImageListener folderManager, app.cloud.dao.MediaDao selection,
            BaseActivity activity, List<MediaData> items, HashMap keyedItems, List<CloudEntry> entries,
            app.club.upload.ItemCallback listener) {
        if (isEmpty(entries)) {
            runKeyedOperation(folderManager, selection, activity, items, keyedItems, false, listener);
            return;
        }
        CloudDialog dialog = CloudDialog.buildDuplicateDialog(activity, activity.getString(R.string.hidden_duplicate_title),
                activity.getString(R.string.hidden_duplicate_overwrite_question), entries,
                new app.club.upload.HiddenMoveDialogClick(folderManager, selection, activity, items, keyedItems, listener),
                (d, which) -> listener.onDone(items, null), null);
        TaskRegistry.getOrCreateGroup(activity).addTask(dialog);
        dialog.show();
    }

    /**
     * Hides the selected cloud files into the hidden folder with this id (FolderFetchTask);
     * force overwrites files of the same name there. The callback gets the media list and the
     * media of the hidden files, or null when the server refused.
     */
    public static void hideMedia(final image.listener.ImageListener folderManager, final BaseActivity host, final List mediaList,
            ArrayList selected, long folderId, boolean force, final app.club.upload.MediaOperationListener callback) {
        host.showLoading(R.string.hidden_progress, false, null);
        app.club.upload.FolderFetchTask task = new app.club.upload.FolderFetchTask(selected, folderManager, folderId, force,
                new app.api.ResultListener() {
                    @Override
                    public void onCode(int code) {
                        host.dismissLoadingDialog();
                        CloudToast.showErrorCode(code, null);
                        if (callback != null) {
                            callback.onFinished(mediaList, null);
                        }
                    }

                    @Override
                    public void onData(Object data) {
                        host.dismissLoadingDialog();
                        java.util.HashSet<Long> hiddenIds = new java.util.HashSet<>();
                        for (Object file : (List) data) {
                            if (file instanceof FileData) {
                                hiddenIds.add(((FileData) file).fileId);
                            }
                        }
                        ArrayList<MediaData> hidden = new ArrayList<>();
                        for (Object media : mediaList) {
                            if (media instanceof MediaData && ((MediaData) media).hasServerFile()
                                    && hiddenIds.contains(((MediaData) media).getServerFileId())) {
                                hidden.add((MediaData) media);
                            }
                        }
                        CloudToast.showResource(R.string.hidden_move_complete_desc, Toast.LENGTH_SHORT);
                        if (callback != null) {
                            callback.onFinished(mediaList, hidden);
                        }
                    }
                });
        TaskRegistry.getOrCreateGroup(host).addTask(task);
        task.executeDefault();
    }

    /**
     * Hides the folder's selected files after the server's check: with duplicate entries the user
     * is asked first (yes overwrites, RetryClick; no ends with nothing hidden).
     */
    public static void hideFolderEntries(image.listener.ImageListener folderManager, BaseActivity host, final List mediaList,
            ArrayList<FileData> files, List<CloudEntry> entries, long folderId, final app.club.upload.MediaOperationListener callback) {
        if (isEmpty(entries)) {
            hideMedia(folderManager, host, mediaList, files, folderId, false, callback);
            return;
        }
        CloudDialog dialog = CloudDialog.buildDuplicateDialog(host, host.getString(R.string.hidden_duplicate_title),
                host.getString(R.string.hidden_duplicate_overwrite_question), entries,
                new app.club.upload.RetryClick(folderManager, host, mediaList, files, folderId, callback),
                (d, which) -> {
                    if (callback != null) {
                        callback.onFinished(mediaList, null);
                    }
                }, null);
        TaskRegistry.getOrCreateGroup(host).addTask(dialog);
        dialog.show();
    }

    /** Asks the server whether the loaded media can go into the hidden folder with this id (HideFolderTask). */
    public static void dispatchMediaLoaded(image.listener.ImageListener folderManager, app.files.results.ApiResults repository,
            BaseActivity activity, ArrayList<MediaData> mediaList, ArrayList<FileData> files, long folderId,
            app.club.upload.MediaOperationListener callback) {
        app.club.upload.HideFolderTask task = new app.club.upload.HideFolderTask(repository, folderManager, folderId, files,
                callback, mediaList, activity);
        TaskRegistry.getOrCreateGroup(activity).addTask(task);
        task.executeDefault();
    }

    /** True when the app itself cannot delete this device file (only the gallery app can). */
    private static boolean needsGalleryToDelete(MediaData item) {
        File file = item.hasLocalFile() ? item.getLocalFile() : null;
        return file != null && file.exists() && !file.canWrite();
    }

    /** Counts the batch's items: in the cloud (ok), device only (skip), deletable only in the gallery app (retry). */
    private static void countBatch(app.club.upload.MediaBatch batch) {
        for (MediaData item : batch.items) {
            if (item.hasServerFile()) {
                batch.okCount++;
            } else {
                batch.skipCount++;
            }
            if (needsGalleryToDelete(item)) {
                batch.retryCount++;
            }
            if (item.getListType() == app.imageviewer.ListType.HIDDEN_FOLDER) {
                batch.dirty = true;
            }
        }
    }

    /** A batch of the items, counted (see countBatch). */
    public static app.club.upload.MediaBatch toMediaBatch(ArrayList<MediaData> items) {
        app.club.upload.MediaBatch batch = new app.club.upload.MediaBatch(null);
        if (items != null) {
            batch.items.addAll(items);
        }
        countBatch(batch);
        return batch;
    }

    /**
     * A batch of only the items that are in the cloud (the device copies stay); the others count
     * as skipped.
     */
    public static app.club.upload.MediaBatch filterBatch(app.club.upload.MediaBatch batch) {
        app.club.upload.MediaBatch filtered = new app.club.upload.MediaBatch(null);
        for (MediaData item : batch.items) {
            if (item.hasServerFile()) {
                filtered.items.add(item);
                filtered.okCount++;
            } else {
                filtered.skipCount++;
            }
        }
        filtered.dirty = batch.dirty;
        return filtered;
    }

    /**
     * Asks to delete the batch; when some items are also on the device a check box offers to
     * delete those copies too. The answer goes to ShareOperation (CheckBoxConfirmCallback).
     */
    public static void runMediaTransfer(app.cloud.dao.MediaDao mediaDao, BaseActivity activity,
            app.cloud.folder.inject.CloudFolderManager folderManager, app.sharefolder.ShareFolder shareFolder,
            image.listener.ImageListener hiddenFolderManager, app.club.upload.MediaBatch batch,
            app.club.upload.MediaOperationListener listener) {
        app.club.upload.ShareOperation operation = new app.club.upload.ShareOperation(listener, batch, mediaDao, activity,
                folderManager, shareFolder, hiddenFolderManager);
        boolean anyOnDevice = false;
        for (MediaData item : batch.items) {
            if (item.hasLocalFile()) {
                anyOnDevice = true;
                break;
            }
        }
        android.widget.CheckBox checkBox = new android.widget.CheckBox(activity);
        checkBox.setText(R.string.delete_device_copy_too);
        askOnce(activity, activity.getString(batch.dirty ? R.string.hidden_delete_file_desc_and : R.string.delete_question),
                anyOnDevice ? checkBox : null, new app.club.upload.CheckBoxConfirmCallback(operation, checkBox));
    }

    /**
     * A yes/no dialog (with an optional extra view under the message) whose answer reaches the
     * callback exactly once: 1 for yes, 0 for no or a dismissal.
     */
    private static void askOnce(BaseActivity activity, CharSequence message, View extra,
            final app.util3.ProgressCallback callback) {
        final boolean[] answered = new boolean[1];
        CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(activity).setBodyMode(100).setMessage(message);
        if (extra != null) {
            builder.bodyLayout.addView(extra);
        }
        builder.setNegativeButton(R.string.common_no, (dialog, which) -> {
            if (!answered[0]) {
                answered[0] = true;
                callback.onProgress(0);
            }
        }).setPositiveButtonRes(R.string.common_yes, (dialog, which) -> {
            if (!answered[0]) {
                answered[0] = true;
                callback.onProgress(1);
            }
        }).setDismissCallback(result -> {
            if (!answered[0]) {
                answered[0] = true;
                callback.onProgress(0);
            }
        });
        CloudDialog dialog = builder.createAndShow();
        TaskRegistry.getOrCreateGroup(activity).addTask(dialog);
    }

    /**
     * Deletes the items' cloud files: hidden folder files through the hidden folder manager,
     * shared folder files through the share folder, the others through the cloud folder manager
     * (which also drops their cached media). The callback gets the items and the deleted media.
     */
    public static void processMedia(app.cloud.dao.MediaDao mediaDao, BaseActivity activity,
            app.cloud.folder.inject.CloudFolderManager folderManager, app.sharefolder.ShareFolder shareFolder,
            image.listener.ImageListener hiddenFolderManager, ArrayList<MediaData> items,
            app.club.upload.MediaOperationListener callback) {
        ArrayList<FileData> files = new ArrayList<>();
        app.imageviewer.ListType listType = null;
        for (MediaData item : items) {
            if (item.hasServerFile()) {
                files.add(item.toFileData());
                if (listType == null) {
                    listType = item.getListType();
                }
            }
        }
        if (files.isEmpty()) {
            if (callback != null) {
                callback.onFinished(items, new ArrayList<MediaData>());
            }
            return;
        }
        app.util.ResultTask task;
        if (listType == app.imageviewer.ListType.HIDDEN_FOLDER) {
            task = new app.club.upload.FolderDeleteTask(hiddenFolderManager, files, callback, items);
        } else if (listType == app.imageviewer.ListType.SHARED_FOLDER || listType == app.imageviewer.ListType.TRANSFER_RESULT_SHARED) {
            task = new app.club.upload.FolderMoveTask(shareFolder, files, callback, items);
        } else {
            task = new app.club.upload.FileScanTask(folderManager, files, mediaDao, callback, items);
        }
        TaskRegistry.getOrCreateGroup(activity).addTask(task);
        task.executeDefault();
    }

    /**
     * Deletes the device files of the items that the app may delete, off the main thread; the
     * callback gets, on the main thread, the items and the media whose device file was deleted.
     */
    public static void processLocalMedia(final app.cloud.dao.MediaDao mediaDao, final BaseActivity activity,
            final ArrayList<MediaData> items, final app.club.upload.MediaOperationListener callback) {
        new Thread(() -> {
            final ArrayList<MediaData> deleted = new ArrayList<>();
            try {
                for (MediaData item : items) {
                    if (item != null && item.hasLocalFile() && !needsGalleryToDelete(item)
                            && app.util.CloudUtils.deleteFileByUniqueId(mediaDao, item.getUniqueId())) {
                        deleted.add(item);
                    }
                }
            } catch (InterruptedException ignored) {
            }
            if (!deleted.isEmpty()) {
                app.receiver.ImageVideoReceiver.sendImageVideoChangedBroadcast();
            }
            activity.runOnUiThread(() -> {
                if (callback != null) {
                    callback.onFinished(items, deleted);
                }
            });
        }, "DeleteLocalMedia").start();
    }

    /** Deletes the device originals of the moved items; see processLocalMedia. */
    public static void deleteMedia(app.cloud.dao.MediaDao mediaDao, BaseActivity activity, ArrayList<MediaData> items,
            app.club.upload.MediaOperationListener callback) {
        processLocalMedia(mediaDao, activity, items, callback);
    }

    /**
     * The result of the batch: how many were deleted, and that the device copies the app may not
     * delete can be deleted in the gallery app; yes (open it) or no goes to the callback.
     */
    public static void showBatchDialog(BaseActivity activity, app.club.upload.MediaBatch batch,
            app.club.upload.OperationCallback callback) {
        askOnce(activity, activity.getString(R.string.delete_batch_result_format, batch.okCount, batch.retryCount), null,
                new app.club.upload.DialogResultCallback(callback));
    }

    /** Asks whether to delete the rest (the device copies only the gallery app may delete) there. */
    public static void confirmDelete(BaseActivity activity, app.club.upload.MediaBatch batch,
            app.club.upload.OperationCallback callback) {
        askOnce(activity, activity.getString(R.string.delete_in_gallery_question_format, batch.retryCount), null,
                new app.club.upload.ConfirmResultCallback(callback));
    }

    /**
     * Adds the cloud files to the user's club (CreateClubTask: finds the joined club, offers to
     * create one when there is none, then adds the files); the listener gets the added ids or an
     * error code.
     */
    public static void shareToClub(ClubService clubService, BaseActivity activity, ArrayList fileIds, app.api.ResultListener listener) {
        app.club.upload.CreateClubTask task = new app.club.upload.CreateClubTask(activity, clubService, listener, fileIds);
        TaskRegistry.getOrCreateGroup(activity).addTask(task);
        task.executeDefault();
    }

    /**
     * Takes over one finished clink export: its backup file is copied to target (ClinkResult
     * holds the outcome).
     */
    public static app.backup.module.ClinkResult getResource(app.backup.module.ModuleObserver api,
            com.cysanix.clink.api.IClinkApiEvent event, File target) {
        return new app.backup.module.ClinkResult(event, target);
    }

    // endregion
}
