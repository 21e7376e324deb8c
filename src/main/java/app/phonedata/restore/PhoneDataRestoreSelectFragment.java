/*
 * Shows the items of one phone backup as a checkable list and drives the restore flow from
 * selection to launch. Rows are split into normal rows and rows whose item has permission but no
 * support; those sit under a section header and are not selectable. The same split is rebuilt
 * whenever PermissionStateTask refreshes the flags. The restore button leads through
 * confirmRestore, a RestoreCheckTask, the confirmation dialog, optional default-SMS and permission
 * requests returning via onActivityResult, checkPermissions and the write-settings step, to
 * startRestore. pendingItems and smsItem carry the selection across these asynchronous steps.
 */
package app.phonedata.restore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysanix.clink.api.ClinkAPIConst;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.message.ComposeSmsActivity;
import com.skt.prod.cloud.activities.phone.AppRestoreActivity;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.model.PhoneData;
import com.skt.prod.cloud.receiver.MmsReceiver;
import com.skt.prod.cloud.receiver.SmsReceiver;
import com.skt.prod.cloud.service.HeadlessSmsSendService;
import com.skt.prod.lib.stat.StatManager;

import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.backup.phone.PhoneItem;
import app.backup.apps.TransferError;
import app.phonedata.list.holder.SelectSizedHolder;
import app.phonedata.list.holder.SelectCheckClickListener;
import app.phonedata.list.holder.SelectItemHolder.SelectActionListener;
import app.base.activity.BaseActivity;
import app.ui.base.list.RecyclerListFragment;
import app.recycler.decor.ListDividerDecoration;
import app.ui.dialog.CloudDialog;
import app.toast.CloudToast;
import app.cloud.launch.CloudLaunchManager;
import app.permission2.PermissionManager;
import app.backup.module.ModuleEvents;
import app.network.NetworkStatusManager;
import app.backup.module.PhoneDataManager;
import app.util.Utilities;
import app.util2.DateTimeUtils;
import app.util2.Logger;
import e.a.a.b.a.support.DebouncedClickListener;
import app.base.AppContext;
import app.startup.BaseCloudApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PhoneDataRestoreSelectFragment extends RecyclerListFragment<Object, RecyclerView.ViewHolder> {
  public PhoneData phoneData;
  public CheckedTextView checkAllView;
  public TextView restoreButton;

  /**
   * Holds the selection gathered by confirmRestore, minus the type 13 item. The permission tasks
   * and showRestoreConfirm read it, and startRestore nulls it when nothing is restorable or free
   * space is short.
   */
  public ArrayList<PhoneData.Item> pendingItems;
  /**
   * Holds the selected type 13 item, kept apart from pendingItems; null means none was selected.
   * launchSmsRestore and startRestore both depend on it.
   */
  public PhoneData.Item smsItem;

  public ListDividerDecoration divider;
  /**
   * normalRows and unsupportedRows hold the same PhoneItem objects as the displayed rows;
   * applyPermissionStates moves rows from the first list to the second.
   */
  public ArrayList<PhoneItem> normalRows = new ArrayList<>();
  public ArrayList<PhoneItem> unsupportedRows = new ArrayList<>();

  /**
   * Clears the index that ContactsLoadTask stored on PhoneDataManager, so it is released together
   * with this screen.
   */
  @Override public void onDestroy() {
    ((PhoneDataManager) CloudApplication.getInstance().getComponent().getPhoneDataManager())
        .listener = null;
    super.onDestroy();
  }

  /**
   * The PhoneData travels as a parcelable argument and is read back in onCreate. onViewCreated
   * dereferences phoneData, so the argument is required.
   */
  public static PhoneDataRestoreSelectFragment newInstance(PhoneData phoneData) {
    Bundle b = new Bundle();
    b.putParcelable("arg_phone_data", phoneData);

    PhoneDataRestoreSelectFragment f = new PhoneDataRestoreSelectFragment();
    f.setArguments(b);

    return f;
  }

  public static void showDialog(PhoneDataRestoreSelectFragment fragment, int messageRes, int buttonRes,
      View.OnClickListener buttonListener, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    fragment.showAlert(messageRes, buttonRes, buttonListener, cancelable, cancelListener);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle b = getArguments();

    if (b != null) {
      this.phoneData = b.getParcelable("arg_phone_data");
    }

    this.useHeader = true;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // 리스트의 전체 배경 지정
    contentFrame.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));

    // 백업 데이터 정보 설정
    LayoutInflater.from(getContext()).inflate(R.layout.view_phonedata_select_list_header, headerContainer);

    // These views come from the header layout inflated just above, so the lookups only work after
    // that inflate call.
    TextView nameView = view.findViewById(R.id.tv_backup_pet_name);
    TextView dateView = view.findViewById(R.id.tv_backup_date);
    dateView.setVisibility(View.VISIBLE);
    nameView.setText(phoneData.getDisplayName());

    // 전체 선택
    TextView checkAllTitleView = view.findViewById(R.id.tv_phonedata_check_all_title);
    checkAllTitleView.setText(R.string.phonedata_restore_select_desc);
    checkAllView = view.findViewById(R.id.ctv_phonedata_select_list_header_check_all);
    checkAllView.setOnClickListener(new SelectAllClickListener(this));

    // 날짜 포맷은 특수하게 처리
    dateView.setText(DateTimeUtils.format(new Date(phoneData.lastUploadDate),
        getString(R.string.phonedata_backup_data_date_format_and), Locale.KOREA));

    // Restore Button
    LayoutInflater.from(getContext()).inflate(R.layout.view_phonedata_bottom_button, contentFrame);
    // The bottom button layout was inflated into contentFrame first, which is why bottom_button
    // can be found here.
    restoreButton = view.findViewById(R.id.bottom_button);
    restoreButton.setText(R.string.phonedata_restore_start);
    // The debounced listener logs the tap and then calls confirmRestore.
    restoreButton.setOnClickListener(new DebouncedClickListener() {
      @Override public void onDebouncedClick(View v) {
        ((StatManager) CloudApplication.getInstance().getNetworkService())
            .sendEvent(getStatName(), "restore", "tap");
        confirmRestore();
      }
    });

    // 행 설정
    // 데이터를 백업 데이터로부터 생성
    final List<PhoneData.Item> items = phoneData.items;

    for (int i = 0; i < items.size(); ++i) {
      PhoneData.Item item = items.get(i);

      // An item that has permission but no support goes to unsupportedRows; every other
      // combination, including no permission, becomes a normal row.
      if (item.hasPermission && !item.isSupport) {
        unsupportedRows.add(new PhoneItem(item));
      } else {
        normalRows.add(new PhoneItem(item));
      }
    }

    Collections.sort(normalRows, PhoneItem.COMPARATOR);
    Collections.sort(unsupportedRows, PhoneItem.COMPARATOR);

    // Rows are ordered as the sorted normal rows, then, only if any exist, a SectionHeaderRow
    // followed by the sorted unsupported rows.
    ArrayList<Object> rows = new ArrayList<>();
    rows.addAll(normalRows);

    if (!unsupportedRows.isEmpty()) {
      rows.add(new SectionHeaderRow());
      rows.addAll(unsupportedRows);
    }

    setRows(rows, true);

    // 롱구분선 설정
    int[] skipList = new int [] {-1};

    // With unsupported rows present, the skipped positions are the header index and the row just
    // above it. For example, 4 normal and 2 unsupported rows give rows [n0..n3, header, u0, u1]
    // and skipList {-1, 4, 3}.
    if (!unsupportedRows.isEmpty()) {
      skipList = new int[3];
      skipList[0] = -1;
      skipList[1] = normalRows.size();
      skipList[2] = skipList[1] - 1;
    }

    // The divider is removed before its skipped positions change and added back afterwards; it
    // must already exist from setupRecyclerView.
    recyclerView.removeItemDecoration(divider);
    divider.setSkippedPositions(skipList);
    recyclerView.addItemDecoration(divider);

    // All selectable rows start selected, and updateCheckAllState then syncs the check-all box and
    // the restore button.
    setAllSelected(true);

    updateCheckAllState();
  }

  /**
   * Type 0 builds a SelectSizedHolder. Any other type is the section header, whose message text is
   * set once here because bindRow skips it.
   */
  @Override public RecyclerView.ViewHolder createRowViewHolder(View v, int viewType) {
    RecyclerView.ViewHolder result = null;

    if (viewType == 0) {
      result = new SelectSizedHolder(v);
    } else {
      TextView messageView = v.findViewById(R.id.tv_phonedata_backup_restore_list_message);
      messageView.setText(R.string.phonedata_restore_unsupport_device_desc_and);

      result = new RecyclerView.ViewHolder(v) {};
    }

    return result;
  }

  /**
   * PhoneItem rows are type 0 and everything else, the SectionHeaderRow, is type 1; getLayoutRes
   * and createRowViewHolder rely on the same numbering.
   */
  @Override public int getRowType(Object row) {
    if (row instanceof PhoneItem) {
      return 0;
    }

    return 1;
  }

  @Override public void bindRow(RecyclerView.ViewHolder holder, Object row) {
    if (row instanceof PhoneItem) {
      final PhoneItem itemRow = (PhoneItem) row;
      AddressClickListener addressListener = null;

      // Only item type 0 gets an address listener, which shows the go view and makes the whole row
      // open the contacts preview.
      if (itemRow.data.itemType == 0) {
        addressListener = new AddressClickListener(this, itemRow.data);
      }

      final SelectSizedHolder itemHolder = (SelectSizedHolder) holder;

      // Tapping the check box flips the row's hidden flag, which is the flag confirmRestore
      // collects, then refreshes the selection and the check-all state.
      SelectActionListener action = new SelectActionListener() {
        @Override public void onAction() {
          itemRow.hidden = !itemRow.hidden;
          resetSelection();
          updateCheckAllState();
        }
      };

      // Selector 설정
      itemHolder.checkView.setChecked(itemRow.hidden);

      // Item 설정
      PhoneData.Item pdi = itemRow.data;
      // Uses the same rule as isSelectable: a row is enabled unless its item has permission and is
      // not supported.
      boolean permitted = !pdi.hasPermission || pdi.isSupport;

      itemHolder.itemView.setEnabled(permitted);

      itemHolder.checkView.setOnClickListener(new SelectCheckClickListener(action));

      itemHolder.goView.setVisibility(addressListener != null ? View.VISIBLE : View.GONE);
      // setOnClickListener makes the view clickable even when given null, so setClickable must
      // come after it to leave rows without a listener unclickable.
      itemHolder.itemView.setOnClickListener(addressListener);
      itemHolder.itemView.setClickable(addressListener != null);

      itemHolder.iconView.setImageResource(app.common.CollectionUtil.getIconResource(itemRow.data));
      itemHolder.nameView.setText(app.common.CollectionUtil.getItemName(itemRow.data));
      itemHolder.sizeView.setText(Utilities.formatFileSize(itemRow.data.fileSize));

      // Enabled rows show their count, while disabled rows show the unsupported label instead.
      if (permitted) {
        itemHolder.countView.setText(itemHolder.itemView.getContext().getString(R.string.search_result_format,
              itemRow.data.count));
      } else {
        itemHolder.countView.setText(itemHolder.itemView.getContext().getString(R.string.common_unsupport));
      }

      // The child views copy the row's enabled state so that a disabled row looks disabled
      // throughout.
      itemHolder.checkView.setEnabled(itemHolder.itemView.isEnabled());
      itemHolder.iconView.setEnabled(itemHolder.itemView.isEnabled());
      itemHolder.nameView.setEnabled(itemHolder.itemView.isEnabled());
      itemHolder.countView.setEnabled(itemHolder.itemView.isEnabled());
    }
  }

  @Override public RecyclerView.LayoutManager createLayoutManager() {
    return new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
  }

  @Override public void setupRecyclerView(RecyclerView recycler) {
    recycler.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));

    // The divider starts with -1 as its only skipped position; onViewCreated and
    // applyPermissionStates later replace that list.
    divider = new ListDividerDecoration(R.drawable.list_select_mode_divider_gray_2_with_white_bg,
        1, new int[] {-1});

    recycler.addItemDecoration(divider);

    Resources res = getResources();
    // Bottom padding equal to the bottom button's height keeps the last row reachable above the
    // button.
    recycler.setPadding(0, 0, 0, res.getDimensionPixelSize(R.dimen.phonedata_bottom_button_height));
  }

  @Override public int getHeaderLayoutRes() {
    return 0;
  }

  @Override public int getFooterLayoutRes() {
    return 0;
  }

  @Override public String getStatName() {
    return "phonedata.restore.selectmode";
  }

  @Override public int getLayoutRes(int rowType) {
    return rowType == 0 ? R.layout.view_phonedata_select_list_item : R.layout.view_phonedata_backup_restore_list_message;
  }

  /**
   * Sets the hidden flag only on selectable rows, so unsupported rows keep whatever flag they had.
   * It does not update the check-all view; callers do that afterwards.
   */
  public final void setAllSelected(boolean all) {
    List<Object> rows = getRows();

    for (Object row : rows) {
      if (row instanceof PhoneItem) {
        // checkbox 업데이트
        PhoneItem phonedataItem = (PhoneItem) row;

        if (isSelectable(phonedataItem)) {
          phonedataItem.hidden = all;
        }
      }
    }

    resetSelection();
  }

  public final boolean isSelectable(PhoneItem row) {
    PhoneData.Item pdi = row.data;

    return !pdi.hasPermission || pdi.isSupport;
  }

  /**
   * Counts the selectable rows and how many of them are selected. For example, 3 selectable rows
   * with 2 selected leave the box unchecked but enabled, and the restore button enabled. With 0
   * selectable rows the box is checked (0 == 0) yet disabled, and the restore button is disabled.
   */
  public final void updateCheckAllState() {
    List<Object> rows = getRows();
    int displaySize = 0;

    for (Object row : rows) {
      if (row instanceof PhoneItem && isSelectable((PhoneItem) row)) {
        displaySize += 1;
      }
    }

    int itemSize = 0;

    for (Object row : rows) {
      if ((row instanceof PhoneItem) && isSelectable((PhoneItem) row) && ((PhoneItem) row).hidden) {
        itemSize += 1;
      }
    }

    checkAllView.setChecked(displaySize == itemSize);
    checkAllView.setEnabled(displaySize > 0);
    restoreButton.setEnabled(itemSize > 0);
  }

  /**
   * Without network, only a toast is shown. Otherwise it builds the selection from the current
   * rows and hands off to RestoreCheckTask.
   */
  public final void confirmRestore() {
    if (NetworkStatusManager.INSTANCE.isUnavailable()) {
      CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT);
      return;
    }

    ArrayList<PhoneData.Item> f = new ArrayList<>();
    List<Object> rows = getRows();

    for (Object row : rows) {
      if (row instanceof PhoneItem) {
        PhoneItem item = (PhoneItem) row;

        if (item.hidden) {
          f.add(item.data);
        }
      }
    }

    // 13번 항목은 별도로 처리한다.
    PhoneData.Item smsItem = findItemByType(f, 13);

    // Only the first type 13 item is split off. It is stored in the smsItem field so that
    // startRestore handles it apart from the others.
    if (smsItem != null) {
      f.remove(smsItem);
      this.smsItem = smsItem;
    } else {
      this.smsItem = null;
    }

    // pendingItems must be set before the task starts because RestoreCheckTask reads it in
    // onPostExecute.
    pendingItems = f;

    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
    CancelableTask task = new RestoreCheckTask(this);
    task.stopAndReturn();
    group.addTask(task);
  }

  /**
   * On API 23 and up, collects the runtime permissions needed by items lacking permission, chosen
   * by item type, and whether write-settings access is missing, then picks the next step. Below
   * API 23 it restores directly.
   */
  public final void checkPermissions(final ArrayList<PhoneData.Item> f) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Set<PermissionManager.Permission> perms = new HashSet<PermissionManager.Permission>();
      boolean settings = false;

      for (PhoneData.Item item : f) {
        if (item.hasPermission) {
          continue;
        }

        switch (item.itemType) {
          case 0:
            perms.add(PermissionManager.Permission.CONTACTS);
            break;
          case 1:
            // Type 1 asks for the SMS permission only when this app is already the default SMS
            // app.
            if (Utilities.isDefaultSmsApp()) {
              perms.add(PermissionManager.Permission.SMS);
            }

            break;
          case 2:
            perms.add(PermissionManager.Permission.PHONE);
            break;
          case 10:
            perms.add(PermissionManager.Permission.CALENDAR);
            break;
          case 21:
            if (!PermissionManager.isGranted(PermissionManager.storagePermissions)) {
              perms.add(PermissionManager.Permission.STORAGE);
            }

            // Each type 21 or 23 item assigns settings, so the last such item in f decides its
            // final value.
            settings = !Settings.System.canWrite(CloudApplication.getInstance());

            break;
          case 23:
            settings = !Settings.System.canWrite(CloudApplication.getInstance());

            break;
        }
      }

      // If no runtime permission is needed, the write-settings step opens when required, otherwise
      // the restore starts now. If permissions are needed, they are requested and
      // PhoneDataRestoreAction receives f and the settings flag.
      if (app.common.CollectionUtil.isEmpty(perms)) {
        if (settings) {
          openWriteSettings(f);
        } else {
          startRestore(f);
        }
      } else {
        PermissionManager.Permission[] permissionArr =
            perms.toArray(new PermissionManager.Permission[perms.size()]);

        // When the host is not a BaseActivity, no request is made and the flow stops here.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
          ((BaseActivity) getActivity()).requestAppPermissions(permissionArr,
              new PhoneDataRestoreAction(this, f, settings));
        }
      }
    } else {
      startRestore(f);
    }
  }

  /**
   * Opens the system write-settings screen for this package with request code 3; onActivityResult
   * answers that code by starting RestoreStartTask.
   */
  public final void requestWriteSettings(ArrayList<PhoneData.Item> f) {
    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
    intent.setData(Uri.parse("package:" + CloudApplication.getInstance().getAppPackageName()));

    try {
      startActivityForResult(intent, 3);
      Activity activity = getActivity();

      if (activity != null) {
        CloudLaunchManager.instance.markExternalLaunch(activity.getIntent());
      }
    } catch (Exception e) {
      // 설정 화면을 열 수 없으면 바로 복원을 진행한다.
      startRestore(f);
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  public final void openWriteSettings(final ArrayList<PhoneData.Item> f) {
    if (!Settings.System.canWrite(getContext())) {
      TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
      CancelableDialog dialog = CloudDialog.buildTwoChoiceResDialog(getContext(),
          R.string.phonedata_permission_default_and,
          R.string.phonedata_permission_default_desc_and,
          R.string.common_setting, R.string.common_cancel,
          new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int which) {
              requestWriteSettings(f);
            }
          }, null, new ProgressCallback() {
            @Override public void onProgress(int progress) {
              if (progress != 1) {
                startRestore(f);
              }
            }
          });

      group.addTask(dialog);
      dialog.showDialog();
    } else {
      startRestore(f);
    }
  }

  /**
   * smsChange is true on KitKat and up when pendingItems holds a type 1 item and this app is not
   * the default SMS app. It selects the dialog texts and decides what Yes does.
   */
  public final CloudDialog showRestoreConfirm(final ArrayList<PhoneData.Item> f) {
    final boolean smsChange = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        && findItemByType(pendingItems, 1) != null
        && !Utilities.isDefaultSmsApp();

    DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        if (smsChange) {
          // On Android 10 and up, the SMS, contacts, phone and storage permissions must all be
          // granted before enableSmsComponents. If they are not, they are requested, and a denial
          // ends the flow with a toast.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionManager.Permission[] permArr = new PermissionManager.Permission[]{
                PermissionManager.Permission.SMS, PermissionManager.Permission.CONTACTS,
                PermissionManager.Permission.PHONE, PermissionManager.Permission.STORAGE};

            if (!PermissionManager.isGranted(permArr)) {
              getBaseActivity().requestAppPermissions(permArr, new BaseActivity.PermissionCallback() {
                @Override public void onGranted() {
                  enableSmsComponents();
                }

                @Override public void onDenied() {
                  CloudToast.showResource(R.string.toast_message_cannot_default_sms_permission, Toast.LENGTH_SHORT);
                }
              });

              return;
            }
          }

          enableSmsComponents();
        } else {
          // Without an SMS change, Yes goes straight to the permission check for the selection.
          checkPermissions(f);
        }
      }
    };

    CloudDialog dialog = CloudDialog.buildTwoChoiceResDialog(getContext(),
        smsChange? R.string.phonedata_restore_change_sms_question_and
            : R.string.phonedata_restore_question,
        smsChange? R.string.phonedata_restore_network_change_sms_question_and
            : R.string.phonedata_restore_network_question,
          R.string.common_yes, R.string.common_no, yesListener, null, null);

    // The dialog is shown here and also returned, so that RestoreCheckTask can add it to the task
    // group.
    dialog.show();

    return dialog;
  }

  /**
   * Request code 1 comes back from the default-SMS request in enableSmsComponents, code 2 from the
   * request in checkDefaultSmsApp, and code 3 from the write-settings screen opened by
   * requestWriteSettings.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (1 == requestCode) {
      // If this app did not become the default SMS app, its SMS components are enabled anyway; the
      // flow continues through PermissionCheckTask only while a selection is pending.
      if (!Utilities.isDefaultSmsApp()) {
        Utilities.enableSmsComponents();
      }

      if (pendingItems != null) {
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
        CancelableTask task = new PermissionCheckTask(this);
        task.stopAndReturn();
        group.addTask(task);
      }
    } else if (2 == requestCode) {
      if ((Activity.RESULT_OK == resultCode || Activity.RESULT_CANCELED == resultCode)
          && !Utilities.isDefaultSmsApp()) {
        Utilities.enableSmsComponents();
      }

      // launchSmsRestore runs for every result code, so the flow continues even if the user backs
      // out.
      launchSmsRestore();
    } else if (3 == requestCode) {
      TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
      CancelableTask task = new RestoreStartTask(this);
      task.stopAndReturn();
      group.addTask(task);
    }
  }

  /**
   * Returns the first item of the given type, or null for a null or empty list or when there is no
   * match.
   */
  public final PhoneData.Item findItemByType(ArrayList<PhoneData.Item> f, int type) {
    if (app.common.CollectionUtil.isEmpty(f)) {
      return null;
    }

    for (PhoneData.Item item : f) {
      if (item.itemType == type) {
        return item;
      }
    }

    return null;
  }

  /**
   * Reads the stored default message app. If that app is still installed, it asks to make it the
   * default again, through a callback on Android 10 and up or with request code 2 below that.
   * Otherwise it goes straight to launchSmsRestore.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT) public final void checkDefaultSmsApp() {
    final String originalApp =
        ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getDefaultMessageApp();

    if (Logger.isLoggable(Log.INFO)) {
      Logger.info("PhoneDataRestoreSelectFragment", "default message application: "  + " " + originalApp);
    }

    // 설치된 앱인지 살펴봐야 한다. 제거된 경우가 있을 수 있다.
    final String installedApp = Utilities.findInstalledSmsPackage(originalApp);

    if (installedApp != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        Utilities.restoreDefaultSmsApp(getActivity(), result -> launchSmsRestore());
      } else {
        Utilities.requestDefaultSmsApp(this, installedApp, 2);
      }
    } else {
      launchSmsRestore();
    }
  }

  /**
   * Does nothing when smsItem is null; otherwise it opens AppRestoreActivity for that item and
   * finishes the host activity.
   */
  public final void launchSmsRestore() {
    PhoneData.Item item = smsItem;

    if (item != null) {
      AppRestoreActivity.start(getActivity(), item);
      finishHostActivity();
    }
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  public final void enableSmsComponents() {
    // The current default SMS package is saved before this app enables its four SMS components and
    // asks to become the default with request code 1.
    Utilities.saveDefaultSmsPackage();

    Context context = CloudApplication.getInstance();
    PackageManager packageManager = context.getPackageManager();

    packageManager.setComponentEnabledSetting(new ComponentName(context.getPackageName(), SmsReceiver.class.getName()), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    packageManager.setComponentEnabledSetting(new ComponentName(context.getPackageName(), MmsReceiver.class.getName()), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    packageManager.setComponentEnabledSetting(new ComponentName(context.getPackageName(), ComposeSmsActivity.class.getName()), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    packageManager.setComponentEnabledSetting(new ComponentName(context.getPackageName(), HeadlessSmsSendService.class.getName()), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    Utilities.requestDefaultSmsApp(this, ((BaseCloudApplication) AppContext.application).getPackageName(), 1);
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  public final void showSmsChangeWarning() {
    // The warning dialog's callback calls checkDefaultSmsApp for any progress value.
    ProgressCallback onClickListener = new ProgressCallback() {
      @Override public void onProgress(int progress) {
        checkDefaultSmsApp();
      }
    };

    // On Android 10 and up, the SMS components are enabled before the dialog is shown.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      Utilities.enableSmsComponents();
    }

    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
    CancelableDialog cancelableDialog = CloudDialog.showTextMessage(getActivity(),
        getString(R.string.phonedata_reset_sms_change_desc_and),
        getString(R.string.phonedata_reset_sms_warning_desc_and),
        onClickListener);

    group.addTask(cancelableDialog);
    cancelableDialog.showDialog();
  }

  /**
   * Splits f into restorable items and TransferErrors, then picks one outcome. It shows a failure
   * dialog when nothing is left and there is no smsItem, or a storage dialog when free space is
   * short. It launches AppRestoreActivity for smsItem alone when f is empty, and otherwise hands
   * the selection to a RestoreRequestListener host.
   */
  public final void startRestore(final ArrayList<PhoneData.Item> f) {
    ArrayList<PhoneData.Item> list = new ArrayList<>();
    ArrayList<TransferError> errors = new ArrayList<>();

    for (PhoneData.Item item : f) {
      // && binds tighter than ||. An item therefore gets error 100010 when it lacks permission, or
      // when it is type 1 on KitKat and up while this app is not the default SMS app.
      if (!item.hasPermission || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
          && item.itemType == 1 && !Utilities.isDefaultSmsApp()) {
        errors.add(new TransferError(true, item.itemType, 100010, null));
        continue;
      }

      if (!item.isSupport) {
        errors.add(new TransferError(true, item.itemType, 100011, null));
        continue;
      }

      list.add(item);
    }

    // With nothing restorable and no smsItem, the selection is dropped and the collected errors
    // are described in a failure dialog.
    if (smsItem == null && app.common.CollectionUtil.isEmpty(list)) {
      pendingItems = null;

      String errorDetail = TransferError.describeAll(errors);

      ProgressCallback listener = new ProgressCallback() {
        @Override public void onProgress(int progress) {
          // 메시지가 있고, 기본 메시지 앱이며, 메시지 권한이 있으면 기본 앱 복원을 안내한다.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
              && findItemByType(f, 1) != null
              && Utilities.isDefaultSmsApp()
              && PermissionManager.isGranted(new PermissionManager.Permission[] {
                  PermissionManager.Permission.SMS}
          )) {
            showSmsChangeWarning();
          }
        }
      };

      TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
      CancelableDialog dialog = FailureDetailDialog.build(getActivity(),
          getString(R.string.phonedata_restore_fail),
          getString(R.string.phonedata_restore_complete_part_desc),
          errorDetail, null, null, listener, null);

      group.addTask(dialog);
      dialog.showDialog();
      return;
    }

    // The required size is the sum of all restorable items plus smsItem.
    PhoneData.Item restoreItem = smsItem;
    long fileSize = 0;

    if (!app.common.CollectionUtil.isEmpty(list)) {
      for (PhoneData.Item item : list) {
        fileSize += item.fileSize;
      }
    }

    if (restoreItem != null) {
      fileSize += restoreItem.fileSize;
    }

    // Free space must be at least three times that total. For example, items of 100 MB and 50 MB
    // plus a 20 MB smsItem total 170 MB, so 510 MB of cache space is needed; below that, both
    // pending fields are cleared and the storage dialog is shown.
    long freeSpace = Utilities.getCacheFreeSpace();

    // 메모리의 3배 영역이 필요하다고 쳐보자.
    if (freeSpace < fileSize * 3) {
      this.pendingItems = null;
      this.smsItem = null;

      TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
      CancelableDialog dialog = CloudDialog.showTextMessage(getActivity(),
          getString(R.string.phonedata_restore_fail_storage),
          getString(R.string.phonedata_restore_fail_storage_over_desc),
          new ImportProgressListener(this, list));

      group.addTask(dialog);
      dialog.showDialog();
    } else if (app.common.CollectionUtil.isEmpty(f)) {
      if (restoreItem != null) {
        launchAppRestore(restoreItem);
      }
    } else if (getActivity() instanceof RestoreRequestListener) {
      ((RestoreRequestListener) getActivity()).onRestoreRequested(phoneData.getDisplayName(), phoneData.totalSize, phoneData.lastUploadDate, f, restoreItem);
    }
  }

  public final void launchAppRestore(PhoneData.Item restoreItem) {
    AppRestoreActivity.start(getActivity(), restoreItem);
    finishHostActivity();
  }

  /**
   * startRestore hands the final selection to the host activity through this interface when the
   * activity implements it.
   */
  public interface RestoreRequestListener {
    void onRestoreRequested(String userName, long fileSize, long targetDate,
        ArrayList<PhoneData.Item> selectedItems, PhoneData.Item smsItem);
  }

  /**
   * Marker row placed between the normal and unsupported rows; getRowType maps it to type 1.
   */
  public static class SectionHeaderRow {}

  /**
   * Base class for RestoreCheckTask, PermissionCheckTask and RestoreStartTask. It shows the
   * fragment's loading view, then computes a permission state per item type in the background.
   * Subclasses implement onPostExecute and pass the result to applyPermissionStates.
   */
  public class PermissionStateTask extends CancelableTask {
    @Override public Object doInBackground(Object... params) {
      PhoneDataManager mgr = (PhoneDataManager) PhoneDataManager.getInstance();
      // The map is keyed by item type. first records whether the runtime permission is granted,
      // and for type 21 also system-settings access. second is PhoneDataManager's own check and is
      // forced to false whenever first is false. Types outside the switch get no entry.
      SparseArray<Pair<Boolean, Boolean>> map = new SparseArray<>();
      List<PhoneData.Item> itemList = phoneData.items;

      if (!app.common.CollectionUtil.isEmpty(itemList)) {
        for (int i = 0, len = itemList.size(); i < len; ++i) {
          PhoneData.Item itemRow = itemList.get(i);

          switch (itemRow.itemType) {
            case 0:
              if (PermissionManager.isGranted(new PermissionManager.Permission[] {
                  PermissionManager.Permission.CONTACTS})) {
                map.put(itemRow.itemType, new Pair<>(true,
                    mgr.isPermissionGranted(ClinkAPIConst.API_ID.CONTACTS)));
              } else {
                map.put(itemRow.itemType, new Pair<>(false, false));
              }

              break;
            case 1:
              if (PermissionManager.isGranted(new PermissionManager.Permission[] {
                  PermissionManager.Permission.SMS})) {
                map.put(itemRow.itemType, new Pair<>(true, mgr.isPermissionGranted(ClinkAPIConst.API_ID.SMS)
                    && mgr.isPermissionGranted(ClinkAPIConst.API_ID.MMS)));
              } else {
                map.put(itemRow.itemType, new Pair<>(false, false));
              }

              break;
            case 2:
              if (PermissionManager.isGranted(new PermissionManager.Permission[] {
                  PermissionManager.Permission.PHONE})) {
                map.put(itemRow.itemType, new Pair<>(true,
                    mgr.isPermissionGranted(ClinkAPIConst.API_ID.CALLLOG)));
              } else {
                map.put(itemRow.itemType, new Pair<>(false, false));
              }

              break;
            case 10:
              if (PermissionManager.isGranted(new PermissionManager.Permission[] {
                  PermissionManager.Permission.CALENDAR})) {
                map.put(itemRow.itemType, new Pair<>(true,
                    mgr.isPermissionGranted(ClinkAPIConst.API_ID.CALENDAR)));
              } else {
                map.put(itemRow.itemType, new Pair<>(false, false));
              }

              break;
            case 21:
              if (PermissionManager.isGranted(new PermissionManager.Permission[] {
                  PermissionManager.Permission.STORAGE})
                  && Utilities.canModifySystemSettings()) {
                map.put(itemRow.itemType, new Pair<>(true,
                    mgr.isPermissionGranted(ClinkAPIConst.API_ID.RINGTONE)));
              } else {
                map.put(itemRow.itemType, new Pair<>(false, false));
              }

              break;
            case 23:
              if (Utilities.canModifySystemSettings()) {
                map.put(itemRow.itemType, new Pair<>(true,
                    mgr.isPermissionGranted(ClinkAPIConst.API_ID.SYSTEM_SETTING)));
              } else {
                map.put(itemRow.itemType, new Pair<>(false, false));
              }

              break;
          }
        }
      }

      return map;
    }

    /**
     * Only normalRows are re-checked. A row whose type has an entry gets both flags copied, and if
     * it now has permission without support it moves to unsupportedRows. Rows that are already
     * unsupported are never moved back.
     */
    public void applyPermissionStates(SparseArray<Pair<Boolean, Boolean>> permissions) {
      Iterator<PhoneItem> itemListIterator = normalRows.iterator();

      // 처리하고 리스트를 분리해서 보여준다.
      while (itemListIterator.hasNext()) {
        PhoneItem itemRow = itemListIterator.next();
        PhoneData.Item item = itemRow.data;
        Pair<Boolean, Boolean> permState = permissions.get(item.itemType);

        if (permState != null) {
          item.hasPermission = permState.first;
          item.isSupport = permState.second;

          if (item.hasPermission && !item.isSupport) {
            unsupportedRows.add(itemRow);
          }
        }
      }

      // Moved rows are removed after the loop because changing normalRows during iteration would
      // break the iterator.
      normalRows.removeAll(unsupportedRows);

      Collections.sort(normalRows, PhoneItem.COMPARATOR);
      Collections.sort(unsupportedRows, PhoneItem.COMPARATOR);

      ArrayList<Object> rows = new ArrayList<>();
      rows.addAll(normalRows);

      if (!unsupportedRows.isEmpty()) {
        rows.add(new SectionHeaderRow());
        rows.addAll(unsupportedRows);
      }

      setRows(rows, true);
      // The rebuilt rows keep their existing hidden flags; only the check-all view and the restore
      // button are recomputed.
      updateCheckAllState();

      // 롱구분선 설정
      int[] skipList = new int [] {-1};

      // Uses the same skip rule as onViewCreated, based on the new size of normalRows.
      if (!unsupportedRows.isEmpty()) {
        skipList = new int[3];
        skipList[0] = -1;
        skipList[1] = normalRows.size();
        skipList[2] = skipList[1] - 1;
      }

      recyclerView.removeItemDecoration(divider);
      divider.setSkippedPositions(skipList);
      recyclerView.addItemDecoration(divider);
    }

    @Override public void onPreExecute() {
      PhoneDataRestoreSelectFragment.this.showLoading();
    }
  }
}
