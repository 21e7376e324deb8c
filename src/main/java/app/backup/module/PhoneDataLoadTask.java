package app.backup.module;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.PhoneData;

import app.api.request.OperationResult;
import app.cloud.dao.BaseDao;
import app.cloud.phone.PhoneApiImpl;
import app.common.CollectionUtil;
import app.base.AppContext;
import app.net.task.ApiResult;
import app.startup.BaseCloudApplication;
import app.util.ResultTask;

/**
 * Handles one PhoneDataModule item. In the background it sends a phone log request for the item's
 * type and owner using the stored disk id. On success it deletes the local rows of that type and
 * marks the phone data state as changed. Success, status and cancel callbacks each call
 * module.nextItem, so the module's queue always moves on. Listener notifications are skipped once
 * the module is cancelled.
 */
public class PhoneDataLoadTask extends ResultTask<OperationResult> {

	public final PhoneDataModule module;

	public final PhoneData.Item item;


	public PhoneDataLoadTask(PhoneDataModule module, PhoneData.Item item) {
		super();
		this.module = module;
		this.item = item;
	}

	@Override
	public OperationResult doInBackground(Void... args) {
		OperationResult response = ((PhoneApiImpl) module.api).sendPhoneLog(((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDiskId(), CollectionUtil.mapType(item.itemType), item.itemType, item.ownerUdid);
		// 61001 is handled as a success
		if (response.result.code == 61001) {
			response.result.code = 0;
		}

		if (response.result.code == 0) {
			int type = item.itemType;
			SQLiteDatabase database = ((SQLiteOpenHelper) module.databaseHelper.helper).getWritableDatabase();
			// Every row whose type equals this item's type is deleted, not only rows for this
			// item's owner.
			BaseDao.delete(database, "t_phone_data", "type" + " =? ", new String[]{String.valueOf(type)});
			((BaseCloudApplication) AppContext.application).appComponent.getPhoneDataState().setChanged(true);
		}

		return response;
	}

	@Override
	public void onSuccess(OperationResult result) {
		if (!module.cancelled) {
			module.listener.notifyRemoved(item);
		}
		// Called even after cancellation. Because execute cleared the queue, this call then ends
		// the module.
		module.nextItem();
	}

	@Override
	public void onStatus(ApiResult result) {
		if (!module.cancelled) {
			module.listener.notifyMessage(item,result.code, result.message);
		}
		// Error or status replies still advance to the next item, so one failure does not stall
		// the rest.
		module.nextItem();
	}

	@Override
	public void onCancelled() {
		// No listener message is sent here, but the queue still advances.
		super.onCancelled();
		module.nextItem();
	}
}
