/*
 * Keeps an in-memory map from package name to item, backed by the "tstore" table. The map is
 * filled from the table on first access, while the lock is held. putItem updates the map at once
 * and queues the matching row insert on a single low-priority worker thread. Each item is either a
 * plain PackageItem or a TStoreItem that also carries a product id, and the tstore_app column
 * records which kind it is.
 */
package app.backup.module;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.cloud.dao.BaseDao;
import app.cloud.db.OneStoreDatabaseHelper;
import app.db.columns.AppInfoColumns;
import app.util2.CommonUtils;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppCacheManager {

	/**
	 * The base item carries only a package name and always reports isTStoreApp as false.
	 */
	public static class PackageItem {
		public String packageName;

		public PackageItem(String packageName) {
			this.packageName = packageName;
		}

		public boolean isTStoreApp() {
			return false;
		}
	}

	/**
	 * Adds a product id and reports isTStoreApp as true, which is how InsertTask and loadItems
	 * tell the two kinds apart.
	 */
	public static class TStoreItem extends PackageItem {

		public String productId;

		public TStoreItem(String packageName,String productId) {
			super(packageName);
			this.productId = productId;
		}

		public String getProductId() {
			return this.productId;
		}

		@Override
		public boolean isTStoreApp() {
			return true;
		}
	}


	/**
	 * Writes one item as a row. A TStoreItem gets tstore_app 1 and its product_id; any other item
	 * gets tstore_app 2 and no product_id. loadItems reads back only the value 1 as a TStoreItem.
	 */
	public static class InsertTask implements Runnable {

		public PackageItem item;

		public InsertTask(PackageItem appItem) {
			this.item = appItem;
		}

		@Override
		public void run() {
			PackageItem item = this.item;
			SQLiteDatabase database = OneStoreDatabaseHelper.getInstance().getDatabase(true);
			ContentValues values = new ContentValues();
			values.put("package", item.packageName);
			// The cast depends on TStoreItem being the only shown class whose isTStoreApp returns
			// true.
			if (item.isTStoreApp()) {
				values.put("tstore_app", 1);
				values.put("product_id", ((TStoreItem) item).getProductId());
			} else {
				values.put("tstore_app", 2);
			}
			BaseDao.insert(database, "tstore", values);
		}
	}

	/**
	 * Guards itemsByKey; getItem and putItem hold it around every load, read and write.
	 */
	public final Object lock = new Object();

	/**
	 * A single thread runs the InsertTasks one at a time, in the order putItem queued them.
	 */
	public final ExecutorService executor;

	/**
	 * Stays null until the first loadItems call; a null value means the table has not been read
	 * yet.
	 */
	public HashMap<String, PackageItem> itemsByKey = null;


	public AppCacheManager() {
		app.concurrent.ThreadFactoryBuilder threadFactoryBuilder = new app.concurrent.ThreadFactoryBuilder();
		threadFactoryBuilder.setNameFormat("appCache-%d");
		threadFactoryBuilder.setDaemon(false);
		threadFactoryBuilder.setPriority(Thread.MIN_PRIORITY);
		this.executor = Executors.newSingleThreadExecutor(threadFactoryBuilder.build());
	}


	/**
	 * Returns null when no item with that package name was loaded or put.
	 */
	public PackageItem getItem(String packageName) {
		PackageItem item;
		synchronized (this.lock) {
			loadItems();
			item = this.itemsByKey.get(packageName);
		}
		return item;
	}

	/**
	 * The map changes at once but the row is written later, so getItem already sees the new item
	 * before its insert finishes. Putting the same package twice replaces the map entry but queues
	 * a second insert.
	 */
	public void putItem(PackageItem item) {
		synchronized (this.lock) {
			loadItems();
			this.itemsByKey.put(item.packageName, item);
			// Queuing under the lock keeps the insert order the same as the order of map updates.
			this.executor.execute(new InsertTask(item));
		}
	}

	/**
	 * Both callers call this with the lock held. The map is assigned before the query runs, so a
	 * failed or empty query leaves an empty map and the load is not tried again.
	 */
	public final void loadItems() {
		Cursor cursor = null;
		if (this.itemsByKey == null) {
			this.itemsByKey = new HashMap<>();
			ArrayList<PackageItem> items = new ArrayList<>();
			try {
				cursor = BaseDao.query(OneStoreDatabaseHelper.getInstance().getDatabase(false), "tstore", AppInfoColumns.columns, null, null, null, null);
				// A null cursor or an empty table leaves the list empty.
				if (cursor != null && cursor.getCount() > 0) {
					int packageColumnIndex = cursor.getColumnIndex("package");
					int tstoreColumnIndex = cursor.getColumnIndex("tstore_app");
					int productColumnIndex = cursor.getColumnIndex("product_id");

					while (cursor.moveToNext()) {
						String packageName = cursor.getString(packageColumnIndex);
						// Only the value 1 makes a TStoreItem; 2 or any other value gives a plain
						// PackageItem.
						boolean isTStoreApp = 1  == cursor.getInt(tstoreColumnIndex);
						String productId = cursor.getString(productColumnIndex);
						items.add(isTStoreApp ? new TStoreItem(packageName,productId):  new PackageItem(packageName));
					}
				}
			} catch (Exception | Error e) {
				if (Logger.isLoggable(Log.ERROR)) {
					Logger.error("OneStoreDAO", "[getAllStoreItem]", e);
				}
			} finally {
				CommonUtils.closeQuietly(cursor);
			}

			// When package names repeat, a later row overwrites an earlier one; with rows A(1)
			// then A(2), A ends up as a plain PackageItem.
			Iterator i = items.iterator();
			while (i.hasNext()) {
				PackageItem packageItem = (PackageItem) i.next();
				this.itemsByKey.put(packageItem.packageName, packageItem);
			}
		}
	}
}
