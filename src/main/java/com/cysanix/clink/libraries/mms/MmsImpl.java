/*
 * Backs up and restores MMS messages through a messaging content provider whose base URI is found
 * at run time. A backup counts the messages, has the manager write them under backupPath, and
 * keeps the returned part names, which writeStreamItems then saves as a JSON list. A restore needs
 * readStreamItems to record the stream file first. setRestoreItems then checks support and the
 * default SMS app, reads the count from the backup header, optionally wipes existing messages, and
 * lets restoreItems insert the items batch by batch. The static cancelled flag, set by canceled,
 * is shared by every instance and polled for each item.
 */
package com.cysanix.clink.libraries.mms;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.util.Pair;

import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.communication.ClinkPathConfig;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ClinkSupportConst;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.HeaderIO;
import com.cysanix.clink.libraries.HeaderInfo;
import com.cysanix.clink.libraries.IBaseComponent;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.mms.ansimmms.JsonToData;
import com.cysanix.clink.libraries.mms.ansimmms.ShacoUtil;
import com.cysanix.clink.libraries.mms.ansimmms.mms.MMSAddrItem;
import com.cysanix.clink.libraries.mms.ansimmms.mms.MMSData;
import com.cysanix.clink.libraries.mms.ansimmms.mms.MMSItem;
import com.cysanix.clink.libraries.mms.ansimmms.mms.MMSManager;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.GsonUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import app.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MmsImpl extends BaseImpl implements IBaseComponent {

	private static final String TAG = "MmsImpl";

	/**
	 * Stream file that restoreItems reads from; only readStreamItems sets it, so that call must
	 * come before a restore.
	 */
	public String streamItemsPath = null;
	public String backupPath = null;
	/**
	 * Number of items already taken from the stream file; restoreItems advances it by each batch
	 * size and keeps looping while it is below the total.
	 */
	public int nextReadPosition = 0;
	/**
	 * Static, so a cancel reaches every instance; the constructor clears it, and restoreItems
	 * clears it again when it stops because of it.
	 */
	public static boolean cancelled = false;

	/**
	 * Part names returned by the last getBackupItems call, which writeStreamItems later saves.
	 */
	public List<String> partNames = new ArrayList<>();


	public MmsImpl(Context context, ComponentOptions options) {
		super(context, options);

		cancelled = false;

		listType = new TypeToken<List<MmsItem>>() {
		}.getType();

	}

	/**
	 * Returns false only when cancelled mid-run, and true otherwise, even if some inserts failed.
	 * An item whose insert throws is reported and skipped. Only restored items and detected
	 * duplicates count toward progress, so currentCount can end below totalCount.
	 */
	public final boolean restoreItems(boolean isBackupDuplication, String uri, ProgressNotifier progressNotifier, int totalCount) throws SecurityException, SQLiteException {
		List<MmsItem> itemList = null;
		int currentCount = 0;

		while (totalCount > nextReadPosition) {
			// Asks for the batch at nextReadPosition; a null or empty batch ends the restore even
			// if fewer than totalCount items were read.
			itemList = GsonUtil.mmsJsonReader(streamItemsPath, 0, nextReadPosition);

			if (itemList == null || itemList.size() == 0) {
				break;
			}

			nextReadPosition += itemList.size();

			for (MmsItem item : itemList) {

				if (cancelled) {

					cancelled = false;
					// cancelled was just cleared, so this returns false, and the caller stops
					// without completing or deleting the backup folder.
					return cancelled;
				}

				JsonToData jtd = new JsonToData(item.jsonString);
				boolean duplicated = false;

				if (isBackupDuplication) {
					MLog.d("++ checkDuplication");

					// Column names come from the header map for this provider URI, so the same
					// item JSON can be matched against different providers.
					String dateField = ShacoUtil.getFieldNameFromHeaderName(MMSItem.ITEMHEADER, uri, "date",
							5, MMSItem.DEVICEITEMDATA);
					String dateValue = jtd.getString(dateField, null);

					String addressField = ShacoUtil.getFieldNameFromHeaderName(MMSItem.ITEMHEADER, uri, "address",
							5, MMSItem.DEVICEITEMDATA);

					String boxField = ShacoUtil.getFieldNameFromHeaderName(MMSItem.ITEMHEADER, uri, "msg_box",
							5, MMSItem.DEVICEITEMDATA);
					String boxValue = jtd.getString(boxField, null);

					if (boxValue != null) {
						int typeIdx;

						// The stored box value is mapped from its position in TYPE_OMA to the
						// entry at the same index in TYPE_CONVERT_OMA; an unknown value falls back
						// to entry 0.
						typeIdx = ShacoUtil.getDataIndex(MMSData.TYPE_OMA, boxValue);

						if (typeIdx == -1)
							boxValue = MMSData.TYPE_CONVERT_OMA[0];
						else
							boxValue = MMSData.TYPE_CONVERT_OMA[typeIdx];

						// The other two providers number their boxes one lower or one higher than
						// the converted value: a converted 2 becomes 1 for the first and 3 for the
						// second. The value must be numeric at this point.
						if (!uri.equals("content://mms/")) {
							if (uri.equals("content://com.sec.mms.provider/mms/")) {
								boxValue = String.valueOf(Integer.valueOf(boxValue) - 1);
							} else if (uri.equals("content://sec.message.mms/")) {
								boxValue = String.valueOf(Integer.valueOf(boxValue) + 1);
							}
						}
					}

					if (addressField == null || addressField.equals("null")) {
						// the message table has no address column: compare against the addr table of each candidate
						ArrayList<String> itemAddrStr = new ArrayList<String>();

						String addrUri = uri;

						addrUri += "addr/";

						// The address column of the addr table is looked up under the addr
						// sub-URI, with its own header map.
						String addrAddress = ShacoUtil.getFieldNameFromHeaderName(MMSAddrItem.ITEMHEADER, addrUri, "address",
								2, MMSAddrItem.DEVICEITEMDATA);

						JSONArray addrArray = jtd.openArray("mmsaddr");

						if (null != addrArray) {
							try {
								for (int i = 0; i < addrArray.length(); i++) {
									JSONObject addrObj;
									addrObj = addrArray.getJSONObject(i);

									String tempAddr = addrObj.getString(addrAddress);
									// Placeholder insert-address-token entries are dropped. An
									// item that has only that token leaves itemAddrStr empty and
									// is restored without a duplicate check.
									if (StringUtil.isNotNull(tempAddr) && tempAddr.compareToIgnoreCase("insert-address-token") != 0) {
										itemAddrStr.add(tempAddr);
									}
								}
							} catch (JSONException e) {
								// unreadable addresses: skip the duplicate check and restore the item
								itemAddrStr.clear();
							}
						}

						// A candidate message must share the date and box values; it then counts
						// as a duplicate if any one of the item's addresses appears among its own
						// addr rows.
						if (dateValue != null && itemAddrStr.size() > 0) {
							String selection = dateField + " = ? AND " + boxField + " = ?";
							String selectArgs[] = new String[] {dateValue, boxValue};
							Cursor cursor = null;
							Cursor cursor2 = null;
							try {
								cursor = context.getContentResolver().query(Uri.parse(uri), null, selection, selectArgs, null);
								if (cursor != null && cursor.getCount() > 0) {
									cursor.moveToFirst();

									ArrayList<String> addrValue = new ArrayList<String>();
									// Builds one OR clause with a placeholder per address. Two
									// addresses give "col = ? OR col = ? ", with both addresses as
									// arguments.
									StringBuilder selection2 = new StringBuilder();
									for (int i = 0; i < itemAddrStr.size(); i++)
										if (itemAddrStr.get(i).compareToIgnoreCase("insert-address-token") != 0) {

											if (selection2.length() > 0)
												selection2.append(" OR ");

											selection2.append(addrAddress);
											selection2.append(" = ? ");
											addrValue.add(itemAddrStr.get(i));
										}

									do {
										ArrayList<String> selArgs = new ArrayList<String>();
										selArgs.addAll(addrValue);

										String mmsid = cursor.getString(cursor.getColumnIndex("_id"));

										try {
											// The previous candidate's addr cursor is closed
											// before the next query; the finally block closes the
											// last one.
											if (cursor2 != null && !cursor2.isClosed()) {
												cursor2.close();
												cursor2 = null;
											}

											cursor2 = context.getContentResolver().query(Uri.parse(uri + mmsid + "/addr/"), null, selection2.toString(),
													selArgs.toArray(new String[selArgs.size()]), null);
											if (cursor2 != null && cursor2.getCount() > 0) {
												duplicated = true;
												break;
											}

										} catch (Exception e) {
											// A failing addr query is logged, and the next
											// candidate message is tried.
											MLog.e(e);
										}

									} while (cursor.moveToNext());
								}

							} catch (Exception e) {
								MLog.e(e);
							} finally {
								if (cursor != null && !cursor.isClosed()) {
									cursor.close();
									cursor = null;
								}

								if (cursor2 != null && !cursor2.isClosed()) {
									cursor2.close();
									cursor2 = null;
								}
							}
						}
					} else {
						// With an address column, a single query matching date, address and box
						// marks the item as a duplicate. If any of the three values is missing,
						// the item is restored.
						String addressValue = jtd.getString(addressField, null);
						if (dateValue != null && addressValue != null && boxValue != null) {
							String selection = dateField + " = ?" + " AND " + addressField + " = ?"
									+ " AND " + boxField + " = ?";
							String[] selectionArgs = new String[] {dateValue, addressValue, boxValue};

							Cursor cursor = null;
							try {
								cursor = context
										.getContentResolver()
										.query(Uri.parse(uri), null, selection,
												selectionArgs, null);
								if (cursor != null && cursor.getCount() > 0) {
									duplicated = true;
								}
							} catch (Exception e) {
								MLog.e(e);
							} finally {
								if (cursor != null && !cursor.isClosed()) {
									cursor.close();
									cursor = null;
								}
							}
						}
					}

				}

				// Each listed insert exception is reported as ERROR_DB_INSERT, and the item is
				// skipped without advancing progress.
				if (!duplicated) {
					try {
						MMSManager.getInstance(context).setDataIndex(jtd, progressNotifier);
					} catch (SQLiteException e) {
						MLog.e(e);
						progressNotifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage());
						continue;
					} catch (UnsupportedOperationException e) {
						MLog.e(e);
						progressNotifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage());
						continue;
					} catch (IllegalStateException e) {
						MLog.e(e);
						progressNotifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage());
						continue;
					} catch (IllegalArgumentException e) {
						MLog.e(e);
						progressNotifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage());
						continue;
					} catch (NullPointerException e) {
						MLog.e(e);
						progressNotifier.error(UDM.RESULT_CODE.ERROR_DB_INSERT, e.getMessage());
						continue;
					}
				}

				currentCount++;
				progressNotifier.progress(currentCount, totalCount);
				MLog.d(TAG, "totalCount:" + totalCount
						+ ", currentCount:" + currentCount
						+ ", nextReadPosition:" + nextReadPosition);
			}

		}
		return true;
	}

	/**
	 * Deletes the tree under the backup root plus path depth-first, because a directory can only
	 * be removed once it is empty. The recursive call passes the relative path, so it resolves
	 * against the same root.
	 */
	public final void deleteBackupFolder(String path) {
		String backupPath = ShacoUtil.getBackupPath() + path;
		File file = new File(backupPath);
		File[] filelist = file.listFiles();
		if (filelist != null) {
			for (File i : filelist) {
				if (i.isDirectory()) {
					deleteBackupFolder(path + File.separator + i.getName());
				} else {
					i.delete();
				}

			}
		}
		file.delete();
	}

	@Override
	public void canceled() {

		MMSManager.getInstance(context).cancel();
		cancelled = true;
	}

	@Override
	public long getBackupSize() {
		return 0;
	}

	@Override
	public int getBackupItemCount() {
		MLog.d(TAG, " ++ getBackupItemCount()");
		int retCnt = MMSManager.getInstance(context).getCount();
		MLog.d(TAG, " backup ItemCount : " + retCnt);
		return retCnt;
	}

	@Override
	public ComponentItems getBackupItems(IProgressListener listener) {
		MLog.d(TAG, " ++ getBackupItems()");

		ProgressNotifier progressNotifier = new ProgressNotifier(UDM.COMPONENT_ID.MMS, UDM.PROGRESS_TYPE.BACKUP, listener);

		ComponentItems ret = null;

		int totalSize = getBackupItemCount();

		if (totalSize == 0) {
			// get nothing
			progressNotifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
			progressNotifier.complete(null);
			return null;
		}

		try {
			MMSManager manager = MMSManager.getInstance(context);
			// Clears any earlier backup cancel before the manager starts writing to backupPath.
			manager.setBackupCancelFlag(false);

			MmsItems mmsItems = new MmsItems();
			Pair<Integer, List<String>> mmsDatas = manager.getData(progressNotifier, backupPath);
			mmsItems.setTotalCount(mmsDatas.first);
			// Kept so that writeStreamItems can save them after the backup.
			partNames = mmsDatas.second;

			MLog.e("MmsImpl backup totalSize : " + mmsItems.getTotalCount());
			if (mmsItems == null || mmsItems.getMmsItems() == null) {
			} else if (cancelled) {
			} else {
				progressNotifier.progress(mmsItems.getTotalCount(), mmsItems.getTotalCount(), 100);
				progressNotifier.complete(mmsItems);

			}
			ret = mmsItems;

		} catch (SecurityException e) {
			progressNotifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
			progressNotifier.complete(null);
			return null;
		}
		return ret;
	}

	@Override
	public Integer getBackupSupportCode() {

		int maker = super.getSupportCodeForManufacturerAndDevice();
		if (maker != 0) {
			return maker;
		}

		if (!isSupportedDevice()) {
			return 3000;
		}

		return 0;
	}

	public String getDefaultSmsApp() {
		// The default SMS package API exists only from KitKat on; earlier releases get an empty
		// string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return StringUtil.replaceNull(Telephony.Sms.getDefaultSmsPackage(context));
		} else {
			return "";
		}
	}

	@Override
	public Integer getRestoreSupportCode() {

		int maker = super.getSupportCodeForManufacturerAndDevice();
		if (maker != 0) {
			return maker;
		}

		if (ClinkSupportConst.NOT_SUPPORTED_RESTORE_ITEM.MODEL.MMS.containsKey(Build.MODEL.toLowerCase())) {
			return 3000;
		}

		if (!isSupportedDevice()) {
			return 3000;
		}

		return 0;
	}

	@Override
	public boolean isSupportedDevice() {
		// Support depends only on whether a main MMS provider URI resolves.
		String uri = ShacoUtil.getMainUriString(context.getContentResolver(), MMSItem.URI);

		if (uri == null) {
			// uri null than not support
			return false;
		}
		return true;
	}

	@Override
	public ComponentItems readStreamItems(String path) {
		MLog.d(TAG, "++ readStreamItems()");
		streamItemsPath = path;

		ComponentItems items = new MmsItems();

		return items;
	}

	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}

	@Override
	public void setRestoreItems(ComponentItems items, IProgressListener listener) throws InterruptedException {
		MLog.d(TAG, "++ setRestoreItems()");

		ProgressNotifier progressNotifier = new ProgressNotifier(UDM.COMPONENT_ID.MMS, UDM.PROGRESS_TYPE.RESTORE, listener);
		String uri = ShacoUtil.getMainUriString(context.getContentResolver(), MMSItem.URI);

		if (uri == null) {
			deleteBackupFolder(MMSConstants.FOLDER_NAME_MMS);
			progressNotifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
			progressNotifier.complete(null);
		} else if (!Utilities.isDefaultSmsApp()) {
			MLog.d(TAG, " MMS default app(" + getDefaultSmsApp() + ") is not Clink invoke (Post Kitkat version eror).");
			deleteBackupFolder(MMSConstants.FOLDER_NAME_MMS);
			progressNotifier.error(UDM.RESULT_CODE.ERROR_NOT_DEFAULT_SMS_APP);
			progressNotifier.complete(null);
		} else {

			// The total comes from the backup header, not from the stream file.
			int totalSize = getBackupTotalCount();
			MLog.d(TAG, "totalSize : " + totalSize);

			if (totalSize == 0) {
				deleteBackupFolder(MMSConstants.FOLDER_NAME_MMS);
				progressNotifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
				progressNotifier.complete(null);
			} else {
				try {

					boolean isBackupDuplication = false;

					if (options != null && options.isSkipDubplicateItems()) {
						isBackupDuplication = true;
					}

					// Without duplicate skipping, existing messages are wiped first. Only the two
					// URIs handled in deleteMmsForUri are cleared; any other provider keeps its
					// data.
					if (!isBackupDuplication) {
						deleteMmsForUri(uri);
					}

					progressNotifier.progress(0L, totalSize, 0);
					if (!restoreItems(isBackupDuplication, uri, progressNotifier, totalSize)) {
						return;
					}

					deleteBackupFolder(MMSConstants.FOLDER_NAME_MMS);
					progressNotifier.complete(items);

				} catch (SecurityException e) {
					deleteBackupFolder(MMSConstants.FOLDER_NAME_MMS);
					progressNotifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
					progressNotifier.complete(null);
					return;
				} catch (SQLiteException e) {
					deleteBackupFolder(MMSConstants.FOLDER_NAME_MMS);
					progressNotifier.error(UDM.RESULT_CODE.ERROR_WRITE_DATA_FAILED);
					progressNotifier.complete(null);
					return;
				}

				MLog.d(TAG, "getTotalCount:" + getBackupTotalCount());
			}
		}
	}

	@Override
	public UDM.RESULT_CODE writeStreamItems(String path, ComponentItems items) {
		MLog.d(TAG, " ++ writeStreamItems()");

		if (partNames != null && partNames.size() >= 1) {
			try {
                String filename = ClinkPathConfig.getBaseDirectory()
						+ MMSConstants.FOLDER_NAME_MMS + ClinkPathConfig.getMmsPartListFileName();
				FileUtil.removeFile(filename);
				GsonUtil.jsonWriter(TAG, partNames, new TypeToken<List<String>>() {
				}.getType(), filename, true);
			} catch (Exception e) {
				MLog.e(TAG, e.getMessage());
			}
		}

		return UDM.RESULT_CODE.SUCCESS;
	}

	public final int getBackupTotalCount() {

		int totalCount = 0;

		String headerPath = ShacoUtil.getBackupPath() + File.separator + ShacoUtil.getBackupFileName();

		HeaderInfo info = HeaderIO.readHeader(headerPath);
		if (info != null && info.data != null) {
			totalCount = info.data.count;
		}

		return totalCount;
	}

	public final void deleteMmsForUri(String uri) {
		// Only the two listed URIs have a delete routine, so nothing is deleted for any other URI.
		// Failures are logged rather than thrown.
		try {
			if (uri.equals("content://sec.message.mms/")) {
				MMSManager.getInstance(context).deleteMMS5();
			} else if (uri.equals("content://mms/")) {
				MMSManager.getInstance(context).deleteOMA();
			}
		} catch (Exception e) {
			MLog.e(e);
		}
	}
}
