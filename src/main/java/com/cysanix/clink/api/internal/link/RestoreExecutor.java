/*
 * Restores backed-up data one component at a time and reports each step through eventNotifier,
 * with sendStarted at the start of run and sendStopped at its end. For each component id in
 * restoreValues, run checks the file and storage permission, builds a component through
 * ComponentFactory and registers its ApiProcessContext in apiProcessMap. When the id is marked for
 * encryption, it decrypts the file into app-private storage. It then hands the parsed items to the
 * component along with progressListener, which finds the same context again by id. For SMS and MMS
 * with the default-SMS popup option on, run blocks on smsDefaultLatch until
 * RestoreSmsChooserActivity reports back through defaultSmsReceiver.
 */
package com.cysanix.clink.api.internal.link;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.ResultReceiver;

import com.cysanix.clink.api.ClinkAPIConst;
import com.cysanix.clink.api.ClinkUtils;
import com.cysanix.clink.api.defaultsms.ClinkMMSReceiver;
import com.cysanix.clink.api.defaultsms.ClinkMessageUtils;
import com.cysanix.clink.api.defaultsms.ClinkSMSReceiver;
import com.cysanix.clink.api.defaultsms.ClinkSendResponseViaMessage;
import com.cysanix.clink.api.defaultsms.RestoreSmsChooserActivity;
import com.cysanix.clink.api.defaultsms.kitkat.message.google.android.mms.util.DownloadManager;
import com.cysanix.clink.api.defaultsms.kitkat.message.packages.message.mms.Contact;
import com.cysanix.clink.api.defaultsms.kitkat.message.packages.message.mms.MmsConfig;
import com.cysanix.clink.api.info.RestoreValues;
import com.cysanix.clink.libraries.ComponentFactory;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.HeaderIO;
import com.cysanix.clink.libraries.HeaderInfo;
import com.cysanix.clink.libraries.IBaseComponent;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.mms.ansimmms.ShacoUtil;
import com.cysanix.clink.libraries.utils.FileEncryptor;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class RestoreExecutor extends BaseExecutor implements Runnable {

	private static final String TAG = "RestoreExecutor";

	/**
	 * Receives callbacks from the component during setRestoreItems and turns them into events.
	 * Each callback looks up the context by componentId.getId() in apiProcessMap, which run fills
	 * before the restore starts.
	 */
	public IProgressListener progressListener = new IProgressListener() {

		@Override
		public void onError(UDM.COMPONENT_ID componentId, UDM.PROGRESS_TYPE progressType, UDM.RESULT_CODE resultCode, String message) {
			// The four-argument form counts as a single failure.
			onError(componentId, progressType, resultCode, message,  1);
		}// end - method - onError

		@Override
		public void onProcess(UDM.COMPONENT_ID componentId, UDM.PROGRESS_TYPE progressType, long curentCount, long totalCount, int percent) {
			MLog.d(TAG, "++ onProcess " + percent + "%");
			ApiProcessContext ctx = apiProcessMap.get(componentId.getId());
			if (ctx != null) {
				
				// A cancel shows up as an interrupt on the restoring thread. It is checked on
				// every progress callback, and the component is told to cancel while this update
				// is still recorded.
				if (Thread.currentThread().isInterrupted()) {
					MLog.e(TAG + " Thread interrupted because Recv. cancel ");
					ctx.getComponent().canceled();
				}
				
				ctx.setCurrentCount(curentCount);
				ctx.setTotalCount(totalCount);
				int oldPercent = ctx.getPercent();
				ctx.setPercent(percent);
				
				// An event goes out only when the integer percent changes, so ten callbacks all at
				// 42% send one event. A clone is sent, not the live context that later callbacks
				// keep updating.
				if (oldPercent != percent) {
					eventNotifier.sendProgress((ApiProcessContext) ctx.clone());
				}
			} else {
				MLog.e(TAG + " Not found 'ApiContext' value");
			}// end - if - else
		}// end - method - onProcess

		@Override
		public void onError(UDM.COMPONENT_ID componentId, UDM.PROGRESS_TYPE progressType, UDM.RESULT_CODE resultCode, String message, int failCount) {
			ApiProcessContext ctx = apiProcessMap.get(componentId.getId());
			if (ctx != null) {
				// Records failCount under this result code, then overwrites the code and message
				// with this latest error before sending the live context.
				ctx.addErrorMessage(resultCode.getId(), failCount);
				
				ctx.setResultCode(resultCode.getId());
				ctx.setResultMessage(message);
				
				eventNotifier.sendError(ctx);
			} else {
				MLog.e(TAG + " Not found 'ApiContext'");
			}// end - if - else
		}// end - method - onError

		@Override
		public void onComplete(UDM.COMPONENT_ID componentId, UDM.PROGRESS_TYPE progressType, ComponentItems componentItems) {
			MLog.d(TAG, "++ onComplete");
			ApiProcessContext ctx = (ApiProcessContext) apiProcessMap.get(componentId.getId()).clone();
			if (ctx != null) {
				
				// A null item set leaves the result code untouched, so the completion event
				// carries whatever code an earlier error set.
				if (componentItems != null) {
					ctx.setResultCode(UDM.RESULT_CODE.SUCCESS.getId());
				} else {
					MLog.i(TAG + "componentItems is null");
				}//end - if - else
				eventNotifier.sendComplete(ctx);
			} else {
				MLog.e(TAG + " Not found 'ApiContext'");
			}// end - if - else

		}// end - method - onComplete

	};

	/**
	 * Maps each component id to the path of its backup file.
	 */
	public RestoreValues restoreValues;
	
	/**
	 * May be null, in which case the SMS chooser path is never taken.
	 */
	public ComponentOptions componentOptions;
	
	/**
	 * A new latch is made before each chooser is shown, and it counts down once when that
	 * chooser reports back.
	 */
	public CountDownLatch smsDefaultLatch = new CountDownLatch(1);
	
	/**
	 * Holds the "result" boolean from the last chooser report; run resets it to false before each
	 * chooser starts.
	 */
	public AtomicBoolean defaultSmsResult = new AtomicBoolean(false);

	/**
	 * Built on a Handler with no explicit Looper, so the constructing thread must have one and
	 * replies run there. run blocks on smsDefaultLatch, so it must not run on that same thread, or
	 * the reply could never arrive.
	 */
	public ResultReceiver defaultSmsReceiver = new ResultReceiver(new Handler()) {
		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			defaultSmsResult.set(resultData.getBoolean("result"));
			// Checking the count makes a second report after the latch has opened do nothing.
			if (smsDefaultLatch != null && smsDefaultLatch.getCount() >= 1) {
				smsDefaultLatch.countDown();
			}
		}
	};

	public RestoreExecutor(Context context, EventNotifier eventNotifier, RestoreValues restoreValues, ComponentOptions componentOptions) {
		super(context, eventNotifier);
		this.restoreValues = restoreValues;
		this.componentOptions = componentOptions;

		// When SMS or MMS is to be restored with the popup option, the chooser activity and the
		// message receiver and response components are enabled up front; DONT_KILL_APP keeps the
		// running process alive through the change.
		List<Integer> restoreList = new ArrayList<Integer>(this.restoreValues.getRestoreList().keySet());
		if( (restoreList.contains(UDM.COMPONENT_ID.SMS.getId()) || restoreList.contains(UDM.COMPONENT_ID.MMS.getId())) && componentOptions != null && componentOptions.isUseDefaultSMSPopup()) {
			PackageManager pm = this.context.getPackageManager();
			Class<?>[] classes = { 
								   RestoreSmsChooserActivity.class,
								   ClinkSMSReceiver.class,
								   ClinkMMSReceiver.class,
								   ClinkSendResponseViaMessage.class,
								 };

			for( Class<?> cls : classes ) {
				pm.setComponentEnabledSetting(new ComponentName(this.context, cls), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			}
		}	
	}

	/**
	 * Callers must set a fresh smsDefaultLatch first. The activity gets the receiver in the
	 * "receiver" extra, and its reply must carry a "result" boolean.
	 */
	public final void startSmsChooserActivity() {
		MLog.d(TAG, "++ startSmsChooserActivity()");
		
		Intent intent = new Intent(this.context, RestoreSmsChooserActivity.class);
		// NEW_TASK is required because context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		// pass a plain ResultReceiver rebuilt from a parcel instead of the anonymous subclass
		Parcel parcel = Parcel.obtain();
		// The parcel carries the receiver's binder, so replies sent to the rebuilt copy still
		// reach onReceiveResult here. setDataPosition(0) rewinds the parcel so createFromParcel
		// reads from its start.
		defaultSmsReceiver.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ResultReceiver receiverForSending = ResultReceiver.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		
		intent.putExtra("receiver", receiverForSending);
		this.context.startActivity(intent);
	}

	@Override
	public void run() {
		eventNotifier.sendStarted(restoreValues);
		if (restoreValues != null) {
			Map<Integer, String> restoreList = restoreValues.getRestoreList();
			List<Integer> restoreApis = new ArrayList<Integer>(restoreList.keySet());
			// Ids are processed in the map's key order. A failure reports only for that id and
			// moves on, except an interrupt, which stops the loop.
			for (int api : restoreApis) {
				String decryptedFilePath = null;
				try {
					String filePath = restoreList.get(api);
					ApiProcessContext ctx = new ApiProcessContext(api, ClinkAPIConst.PROGRESS_TYPE.RESTORE,  restoreValues);
					ctx.setRestoreFilePath(filePath);

					// Each early exit sends an error, then a completion for this id, before going
					// on to the next one.
					if (!FileUtil.checkFile(filePath)) {
						MLog.e(TAG + " Not found restore file:" + filePath);
						ctx.setResultCode(UDM.RESULT_CODE.ERROR_NO_FILE.getId());
						eventNotifier.sendError(ctx);
						eventNotifier.sendComplete(ctx);
						continue;
					}

					if(ClinkUtils.checkRuntimePermissionCondition() && !ClinkUtils.checkPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
						MLog.e(TAG + "READ_EXTERNAL_STORAGE Permission Denied");
						ctx.setResultCode(UDM.RESULT_CODE.ERROR_PERMISSION_DENIED.getId());
						eventNotifier.sendError(ctx);
						eventNotifier.sendComplete(ctx);
						continue;
					}
					
					UDM.COMPONENT_ID componentId = UDM.COMPONENT_ID.getEnumById(api);
					File file = new File(filePath);

					// The result of this calendar request is ignored here; the per-component
					// permission check further down decides whether to continue.
					if(ClinkUtils.checkRuntimePermissionCondition() && api == UDM.COMPONENT_ID.CALENDAR.getId()) {
						List<String> requestMulplePermissions = ClinkUtils.getNeedPermission(UDM.COMPONENT_ID.CALENDAR);	        
						ClinkUtils.requestPermissions(context, new ArrayList<>(requestMulplePermissions));		
					}//end - if

					// Splits at the last separator, so "/sdcard/bk/mms.dat" gives path
					// "/sdcard/bk" and name "mms.dat". A path with no separator makes substring(0,
					// -1) throw, which the generic handler reports as ERROR_SYSTEM.
					if(api == UDM.COMPONENT_ID.MMS.getId()) {
						ShacoUtil.setBackupPath(filePath.substring(0, filePath.lastIndexOf(File.separator)));
						ShacoUtil.setBackupFileName(filePath.substring(filePath.lastIndexOf(File.separator)+1));
					}//end - if

					IBaseComponent component = ComponentFactory.newInstant(this.context, componentId, componentOptions);
					if (component != null) {
						ctx.setComponent(component);

						// Registered before restoring so progressListener can find this context.
						apiProcessMap.put(api, ctx);

						// -- crypto & read items
						decryptedFilePath = this.context.getFilesDir() + File.separator + file.getName() + ".crypto";
						// Clears any leftover from an earlier run. A backup named "sms.bk"
						// decrypts to "<filesDir>/sms.bk.crypto".
						FileUtil.removeFile(decryptedFilePath);

						String encrytedFilePath = filePath;
						if (UDM.CRYTO.isCryto(componentId.getId())) {

							// Decryption skips the header when readHeader finds one; otherwise it
							// starts at byte 0.
							int offset = 0;
							HeaderInfo headerInfo = HeaderIO.readHeader(encrytedFilePath);
							if (headerInfo != null && headerInfo.data != null) {
								offset = headerInfo.getHeaderSize();
							} else {
								MLog.i(TAG + " No CLK header ID:" + componentId);
							}
							crytoHelper.generate();
							FileEncryptor.decryption(
									crytoHelper.spec,
									crytoHelper.algorithm, 
									crytoHelper.key,
									crytoHelper.iv, 
									filePath,
									offset,
									decryptedFilePath);
							// Later reads use the decrypted copy; ids that are not encrypted read
							// the original file directly.
							filePath = decryptedFilePath;
						}else {
							MLog.i(TAG + " No Cryption ID:" + componentId);
						}//end - if - else

						// Any continue from here on still passes through finally, which deletes
						// the decrypted copy.
						if(ClinkUtils.checkRuntimePermissionCondition() && !ClinkUtils.requestPermissions(context, ClinkUtils.getNeedPermission(componentId))) {
							ctx.setResultCode(UDM.RESULT_CODE.ERROR_PERMISSION_DENIED.getId());
							eventNotifier.sendError(ctx);
							eventNotifier.sendComplete(ctx);
							continue;
						}

						// The chooser runs only while this app is not yet the default SMS app.
						if( (componentId == UDM.COMPONENT_ID.SMS || componentId == UDM.COMPONENT_ID.MMS) && componentOptions != null && componentOptions.isUseDefaultSMSPopup() && !ClinkMessageUtils.isDefaultSMSApplication(this.context) ) {
							// The message helpers are initialised only when all SMS permissions
							// are already granted.
							if(ClinkUtils.checkPermissionsGranted(this.context, ClinkUtils.getNeedPermission(UDM.COMPONENT_ID.SMS))) {
								MmsConfig.init(this.context);
								Contact.init(this.context);
								DownloadManager.init(this.context);
							}
							
							// The result is reset and a new latch is made before the chooser
							// starts, so its report cannot hit a stale latch or leave an old true
							// value.
							this.setSmsChooserEnabled(true);
							defaultSmsResult.set(false);
							smsDefaultLatch = new CountDownLatch(1);
							this.startSmsChooserActivity();

							// wait for the chooser activity to report back
							smsDefaultLatch.await();

							Thread.sleep(2000);

							// The item goes ahead if either the chooser reported true or the
							// system now lists this app as the default.
							if( !defaultSmsResult.get() && !ClinkMessageUtils.isDefaultSMSApplication(this.context) ) {
								ctx.setResultCode(UDM.RESULT_CODE.ERROR_NOT_DEFAULT_SMS_APP.getId());
								eventNotifier.sendError(ctx);
								eventNotifier.sendComplete(ctx);
								continue;
							}
						}

						ComponentItems cp = null;
						// A null result tells an empty backup (count 0 gives ERROR_NO_DATA) apart
						// from an unreadable one (ERROR_INVALID_DATA).
						cp = component.readStreamItems(filePath);
						if (cp != null) {
							// On this path, success and progress events come only through
							// progressListener callbacks.
							component.setRestoreItems(cp, progressListener);
						} else {
							if (component.getBackupItemCount() == 0) {
								ctx.setResultCode(UDM.RESULT_CODE.ERROR_NO_DATA.getId());
							} else {
								MLog.e(TAG + " Restore file read stream failed API:" + api + ", path:" + filePath);
								ctx.setResultCode(UDM.RESULT_CODE.ERROR_INVALID_DATA.getId());
							}// end - if - else
							eventNotifier.sendError(ctx);
							eventNotifier.sendComplete(ctx);
						}// end - if - else
						
						// The chooser activity is disabled again only once this app is the
						// default.
						if( (componentId == UDM.COMPONENT_ID.SMS || componentId == UDM.COMPONENT_ID.MMS) && componentOptions != null && componentOptions.isUseDefaultSMSPopup()  && ClinkMessageUtils.isDefaultSMSApplication(this.context) ) {
							this.setSmsChooserEnabled(false);
						}

						FileUtil.removeFile(decryptedFilePath);
					} else {
						MLog.e(TAG + " Unknown API:" + api);
						ctx.setResultCode(UDM.RESULT_CODE.ERROR_INVALID_DATA.getId());
						eventNotifier.sendError(ctx);
						eventNotifier.sendComplete(ctx);
					}// end - if - else

					// Pauses 100 ms between ids.
					Thread.sleep(100);
					
				} catch(InterruptedException e) {
					
					// An interrupt ends the whole loop without a completion for the current id;
					// sendStopped is still sent after the loop.
					MLog.e(e);
					
					break;
				} catch(SecurityException se) {
					// The handlers build a fresh context instead of the one in apiProcessMap and
					// put the stack trace in as the result message.
					MLog.e(se);
					ApiProcessContext ctx = new ApiProcessContext(api, ClinkAPIConst.PROGRESS_TYPE.RESTORE,  restoreValues);
					ctx.setResultCode(UDM.RESULT_CODE.ERROR_PERMISSION_DENIED.getId());
					ctx.setResultMessage(StringUtil.getStacktrace(se));
					eventNotifier.sendError(ctx);
					eventNotifier.sendComplete(ctx);
				} catch(NumberFormatException ne) {
					MLog.e(ne);
					ApiProcessContext ctx = new ApiProcessContext(api, ClinkAPIConst.PROGRESS_TYPE.RESTORE,  restoreValues);
					ctx.setResultCode(UDM.RESULT_CODE.ERROR_INVALID_DATA.getId());
					ctx.setResultMessage(StringUtil.getStacktrace(ne));
					eventNotifier.sendError(ctx);
					eventNotifier.sendComplete(ctx);
				} catch(Exception e) {
					MLog.e(e);

					ApiProcessContext ctx = new ApiProcessContext(api, ClinkAPIConst.PROGRESS_TYPE.RESTORE,  restoreValues);
					// I/O failures map to ERROR_READ_DATA_FAILED; every other exception reaching
					// here maps to ERROR_SYSTEM.
					if(e instanceof IOException) {
						ctx.setResultCode(UDM.RESULT_CODE.ERROR_READ_DATA_FAILED.getId());
					} else {
						ctx.setResultCode(UDM.RESULT_CODE.ERROR_SYSTEM.getId());
					}//end - if - else
					ctx.setResultMessage(StringUtil.getStacktrace(e));
					eventNotifier.sendError(ctx);
					eventNotifier.sendComplete(ctx);
				} finally {
					// Runs after continue, exceptions and normal ends alike, so a decrypted copy
					// never outlives its id's turn.
					if (decryptedFilePath != null) {
						FileUtil.removeFile(decryptedFilePath);
					}
				}// end - try - catch
			}// end - for
		} else {
			MLog.e(TAG + " Invaild param - APIs is null or empty in 'RestoreValues' ");
		}// end - if - else
		eventNotifier.sendStopped(restoreValues);
	}// end - method - run

	/**
	 * Does nothing below KitKat, where Android has no default SMS app role.
	 */
	public final void setSmsChooserEnabled(boolean on) {
		MLog.d(TAG, "++ composeClinkSmsDefaultAppEnabled()");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			PackageManager pm = this.context.getPackageManager();
			ComponentName cmptName = new ComponentName(this.context, RestoreSmsChooserActivity.class);
			if( on ) {
				pm.setComponentEnabledSetting(cmptName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			} else {
				pm.setComponentEnabledSetting(cmptName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			}
		}// end - if
	}// end - method - setSmsChooserEnabled
}// end - class
