/*
 * Shows the phone data categories that can be backed up and lets the user pick which ones to send.
 * onViewCreated seeds nine placeholder items, shows them, and starts PhoneDataLoadTask, which
 * queries counts plus support and permission flags in the background. onPostExecute fills each
 * item, moves unsupported ones below a divider row, and checks every selectable row. If nothing is
 * selectable, it offers a multimedia backup dialog instead. PhoneItem.hidden serves as the checked
 * flag shared by bindRow, setAllChecked, updateSelectionState and startBackup.
 * updateSelectionState needs checkAllBox and bottomButton, so it must run after onViewCreated has
 * assigned them.
 */
package app.phonedata.restore;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.PhoneData;
import com.skt.prod.lib.stat.StatManager;

import app.backup.module.PhoneDataManager;
import app.backup.phone.PhoneItem;
import app.base.activity.SelectableItem;
import app.network.NetworkStatus;
import app.network.NetworkStatusManager;
import app.phonedata.list.holder.SelectDefaultHolder;
import app.phonedata.list.holder.SelectItemClickListener;
import app.phonedata.list.holder.SelectItemHolder;
import app.recycler.decor.ListDividerDecoration;
import e.a.a.b.a.support.DebouncedClickListener;
import e.a.a.b.a.support.ExecutableTask;
import app.toast.CloudToast;
import app.ui.base.list.RecyclerListFragment;
import app.ui.dialog.CloudDialog;
import app.common.CollectionUtil;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;
import app.util3.TaskResult;

import java.util.ArrayList;
import java.util.Collections;

public class PhoneDataBackupSelectFragment extends RecyclerListFragment<Object, RecyclerView.ViewHolder> {

	/**
	 * Implemented by the hosting activity; startBackup calls it with the display name and a
	 * non-empty list of the checked items' data.
	 */
	public interface BackupStartListener {
		void onBackupRequested(String petName, ArrayList<PhoneData.Item> selectedItems);
	}

	/**
	 * The argument key must match the one read back in onCreate.
	 */
	public static PhoneDataBackupSelectFragment newInstance(String petName) {
		// The name becomes displayName, which fills the header title and is forwarded to the
		// backup listener.
		Bundle arg = new Bundle();
		arg.putString("arg_display_name", petName);

		PhoneDataBackupSelectFragment f = new PhoneDataBackupSelectFragment();
		f.setArguments(arg);
		return f;
	}

	/**
	 * Marker row placed between supported and unsupported items. As a non-PhoneItem row it gets
	 * view type 1, which shows the unsupported-device message.
	 */
	public static class DividerRow { }

	public String displayName;

	/**
	 * Seeded in onViewCreated; after loading it keeps only the supported rows, since unsupported
	 * ones are removed into the list below.
	 */
	public ArrayList<PhoneItem> items = new ArrayList<PhoneItem>();
	/**
	 * Filled by onPostExecute with items that have permission but no support; it is never cleared
	 * here.
	 */
	public ArrayList<PhoneItem> unsupportedItems = new ArrayList<PhoneItem>();

	public PhoneDataLoadTask loadTask;
	public ListDividerDecoration itemDecoration;

	public CheckedTextView checkAllBox;
	public TextView bottomButton;
	/**
	 * Uses the same count > 0 test as isSelectable, so rows without permission or support (count
	 * left at 0) are not counted.
	 */
	public final int getSelectablePositionCount() {
		int count = 0;
		for (Object row : getRows()) {
			if (row instanceof PhoneItem) {
				PhoneItem item = ((PhoneItem)row);
				if (item.data.count > 0) {
					count++;
				}
			}
		}

		return count;
	}

	@Override
	public void onDestroyView() {
		// Cancelling lets doInBackground stop at its next isCancelled check instead of finishing
		// after the view is gone.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			displayName = args.getString("arg_display_name");
		}

		useHeader = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 상단 영역
		contentFrame.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_1));
		LayoutInflater.from(getContext()).inflate(R.layout.view_phonedata_select_list_header, headerContainer);
		((TextView) view.findViewById(R.id.tv_backup_pet_name)).setText(displayName);
		view.findViewById(R.id.tv_backup_date).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_phonedata_check_all_title)).setText(R.string.phonedata_backup_select_desc);
		((ImageView) view.findViewById(R.id.iv_backup_icon)).setImageResource(R.drawable.icon_60_phonedata_backup);

		checkAllBox = (CheckedTextView) view.findViewById(R.id.ctv_phonedata_select_list_header_check_all);
		checkAllBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((StatManager) CloudApplication.getInstance().getStatManager()).logEvent(getStatName(), "selectall", "tap");

				// The box reflects the state before this click, so a checked box unchecks every
				// selectable row and an unchecked one checks them.
				if (checkAllBox.isChecked()) {
					setAllChecked(PhoneDataBackupSelectFragment.this, false);
				} else {
					setAllChecked(PhoneDataBackupSelectFragment.this, true);
				}

				// The box state is recomputed from row counts rather than simply toggled.
				updateSelectionState();
			}
		});

		// 하단 버튼
		LayoutInflater.from(getContext()).inflate(R.layout.view_phonedata_bottom_button, contentFrame);
		bottomButton = (TextView) view.findViewById(R.id.bottom_button);
		bottomButton.setText(R.string.phonedata_backup_start);
		bottomButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				((StatManager) CloudApplication.getInstance().getStatManager()).logEvent(getStatName(), "backup", "tap");
				startBackup();
			}
		});

		// Placeholder rows, one per item type, which the load task later fills with counts and
		// flags.
		items.add(new PhoneItem(new PhoneData.Item(0)));
		items.add(new PhoneItem(new PhoneData.Item(1)));
		items.add(new PhoneItem(new PhoneData.Item(2)));
		items.add(new PhoneItem(new PhoneData.Item(10)));
		items.add(new PhoneItem(new PhoneData.Item(20)));
		items.add(new PhoneItem(new PhoneData.Item(21)));
		items.add(new PhoneItem(new PhoneData.Item(22)));
		items.add(new PhoneItem(new PhoneData.Item(23)));
		items.add(new PhoneItem(new PhoneData.Item(13)));

		// Sorted with the same comparator used after loading, so rows keep a consistent order.
		Collections.sort(items, PhoneItem.COMPARATOR);

		setRows(new ArrayList<Object>(items), true);

		loadTask = new PhoneDataLoadTask();
		loadTask.executeDefault();

		// No row is checked yet, so the bottom button starts disabled.
		updateSelectionState();
	}

	@Override
	public void setupRecyclerView(RecyclerView recyclerView) {
		// The skipped-position list given here is replaced in onPostExecute once the divider row's
		// position is known.
		itemDecoration = new ListDividerDecoration(R.drawable.list_select_mode_divider_gray_2_with_white_bg, 1, new int[] { -1 });
		recyclerView.addItemDecoration(itemDecoration);

		// Reserves space at the end of the list equal to the bottom button's height.
		recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.phonedata_bottom_button_height));
	}

	@Override
	public RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
	}

	@Override
	public int getRowType(Object row) {
		// Type 0 is PhoneItem and 1 is anything else (the DividerRow); getLayoutRes and
		// createRowViewHolder depend on the same numbering.
		if (row instanceof PhoneItem) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getLayoutRes(int viewType) {
		if (viewType == 0) {
			return R.layout.view_phonedata_select_list_item;
		}

		return R.layout.view_phonedata_backup_restore_list_message;
	}

	@Override
	public RecyclerView.ViewHolder createRowViewHolder(View rootView, int viewType) {
		if (viewType == 0) {
			return new SelectDefaultHolder(rootView);
		} else {
			((TextView)rootView.findViewById(R.id.tv_phonedata_backup_restore_list_message)).setText(R.string.phonedata_backup_unsupport_device_desc_and);
			return new RecyclerView.ViewHolder(rootView) { };
		}
	}

	@Override
	public void bindRow(RecyclerView.ViewHolder holder, final Object row) {
		if (row instanceof PhoneItem) {
			final PhoneItem itemRow = (PhoneItem) row;

			SelectDefaultHolder vh = (SelectDefaultHolder) holder;

			SelectItemHolder.SelectActionListener actionListener = new SelectItemHolder.SelectActionListener() {

				@Override
				public void onAction() {
					// Flips the row's checked flag, rebinds through resetSelection, then refreshes
					// the check-all box and button.
					if (itemRow.hidden) {
						itemRow.hidden = false;
					} else {
						itemRow.hidden = true;
					}
					refreshAdapter(PhoneDataBackupSelectFragment.this);
					updateSelectionState();
				}
			};

			//체크박스
			vh.checkView.setChecked(itemRow.hidden);
			// Rows with no data are disabled. This covers unsupported and permissionless rows,
			// because the load task leaves their count at 0.
			vh.itemView.setEnabled(itemRow.data.count > 0);
			vh.checkView.setOnClickListener(new SelectItemClickListener(actionListener));
			// Only the checkbox reacts to taps, not the whole row.
			vh.itemView.setClickable(false);

			//데이터
			vh.iconView.setImageResource(CollectionUtil.getIconResource(itemRow.data));
			vh.nameView.setText(CollectionUtil.getItemName(itemRow.data));

			Context ctx = vh.itemView.getContext();
			// No permission shows the none-permission text; permission without support shows
			// unsupport; otherwise the count is shown, e.g. count 5 formats search_result_format
			// with 5.
			if (itemRow.data.hasPermission) {
				if (itemRow.data.isSupport) {
					vh.countView.setText(ctx.getString(R.string.search_result_format, itemRow.data.count));
				} else {
					vh.countView.setText(ctx.getString(R.string.common_unsupport));
				}
			} else {
				vh.countView.setText(ctx.getString(R.string.common_none_permission));
			}

			// Child views mirror the row's enabled state so disabled rows look greyed out
			// throughout.
			vh.checkView.setEnabled(vh.itemView.isEnabled());
			vh.iconView.setEnabled(vh.itemView.isEnabled());
			vh.nameView.setEnabled(vh.itemView.isEnabled());
			vh.countView.setEnabled(vh.itemView.isEnabled());
			vh.goView.setVisibility(View.GONE);
		}
	}

	public final void startBackup() {
		// When offline, a toast is shown and nothing is collected or sent.
		if (NetworkStatusManager.INSTANCE.getNetworkType() == NetworkStatus.OFFLINE) {
			CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT);
			return;
		}

		ArrayList<PhoneData.Item> selectedItems = new ArrayList<PhoneData.Item>();

		for (Object row : getRows()) {
			if (row instanceof PhoneItem) {
				PhoneItem item = ((PhoneItem)row);
				// Collects the checked items in display order.
				if (item.hidden) {
					selectedItems.add(item.data);
				}
			}
		}

		// Nothing happens if no row is checked or the activity does not implement
		// BackupStartListener.
		if (!CollectionUtil.isEmpty(selectedItems)) {
			if (getActivity() instanceof BackupStartListener) {
				BackupStartListener listener = (BackupStartListener) getActivity();
				listener.onBackupRequested(displayName, selectedItems);
			}
		}

	}
	/**
	 * Only rows with count > 0 change; rows without data keep their current flag.
	 */
	public static void setAllChecked(final PhoneDataBackupSelectFragment fragment, boolean selected) {
		for (Object row : fragment.getRows()) {
			if (row instanceof PhoneItem) {
				PhoneItem item = ((PhoneItem)row);
				if (fragment.isSelectable(item)) {
					item.hidden = selected;
				}
			}
		}

		fragment.resetSelection();
	}
	public static void refreshAdapter(final PhoneDataBackupSelectFragment fragment) {
		fragment.resetSelection();
	}

	// Lets the dialog listeners of this package reach the inherited reload().
	public static void reloadItems(final PhoneDataBackupSelectFragment fragment) {
		fragment.resetSelection();
	}

	/**
	 * Every PhoneItem row is scanned, not only selectable ones, to count checked rows.
	 */
	public final void updateSelectionState() {
		int selectableCount = getSelectablePositionCount();
		int checkedCount = 0;
		for (Object row : getRows()) {
			if (row instanceof PhoneItem) {
				if (((PhoneItem)row).hidden) {
					checkedCount++;
				}
			}
		}

		// The box is checked when the two counts match, e.g. 3 selectable and 3 checked. With 0 of
		// each it is checked but disabled.
		checkAllBox.setChecked(selectableCount == checkedCount);
		checkAllBox.setEnabled(selectableCount > 0);

		// Backup is only possible once at least one row is checked.
		bottomButton.setEnabled(checkedCount > 0);
	}

	public final boolean isSelectable(SelectableItem<PhoneData.Item> item) {
		return item.data.count > 0;
	}

	@Override
	public int getHeaderLayoutRes() {
		return 0;
	}

	@Override
	public int getFooterLayoutRes() {
		return 0;
	}

	@Override
	public String getStatName() {
		return "phonedata.backup.selectmode";
	}

	public class PhoneDataLoadTask extends ExecutableTask<Void, Void, TaskResult<SparseIntArray, SparseBooleanArray, SparseBooleanArray>> {

		// Outer fragment, used by the dialog listeners.
		final PhoneDataBackupSelectFragment fragment = PhoneDataBackupSelectFragment.this;

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			// Both the cancel button and dismissing the dialog cancel the task and then go back.
			showProgressDialog(R.string.phonedata_check_data_desc_and,
					R.string.common_cancel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancel(true);
							handleBackPress();
						}
					}, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					handleBackPress();
				}
			});
		}

		@Override
		public TaskResult<SparseIntArray, SparseBooleanArray, SparseBooleanArray> doInBackground(Void... params) {
			try {
				// Three queries run in turn, with a cancellation check after each. A cancelled
				// task or an InterruptedException yields null.
				SparseIntArray counts = ((PhoneDataManager) PhoneDataManager.getInstance()).getSyncCounts();
				if (isCancelled()) { return null; }

				// This second array is used as the per-type support flag and the third as the
				// permission flag.
				SparseBooleanArray supported = ((PhoneDataManager) PhoneDataManager.getInstance()).getPermissionStates();
				if (isCancelled()) { return null; }

				SparseBooleanArray permissions = ((PhoneDataManager) PhoneDataManager.getInstance()).getCategoryPermissions();
				if (isCancelled()) { return null; }

				return new TaskResult<>(counts, supported, permissions);
			} catch (InterruptedException ignore) {
			}

			return null;
		}

		@Override
		public void onPostExecute(TaskResult<SparseIntArray, SparseBooleanArray, SparseBooleanArray> result) {
			super.onPostExecute(result);

			for (PhoneItem item : items) {
				//싱크정보 계산
				PhoneData.Item phoneData = item.data;
				if (phoneData != null) {
					final int type = phoneData.itemType;
					// A type missing from the permission array counts as granted, while one
					// missing from the support array counts as unsupported.
					boolean hasPermission = result.permissions.get(type, true);
					boolean isSupport = result.supported.get(type, false);

					int count = 0;
					// The count is read only when the type is both supported and permitted,
					// otherwise it stays 0 and the row is disabled.
					if (isSupport && hasPermission) {
						count = result.counts.get(type);
					}

					phoneData.hasPermission = hasPermission;
					phoneData.isSupport = isSupport;
					phoneData.count = count;

					// 권한만 있고 지원하지 않으면 unsupport
					if (phoneData.hasPermission && !phoneData.isSupport) {
						unsupportedItems.add(item);
					}
				}
			}

			items.removeAll(unsupportedItems);

			Collections.sort(items, PhoneItem.COMPARATOR);
			Collections.sort(unsupportedItems, PhoneItem.COMPARATOR);

			// Rows are the supported items first, then the divider and unsupported items only when
			// there are any.
			ArrayList<Object> datas = new ArrayList<>();
			datas.addAll(items);
			if (!unsupportedItems.isEmpty()) {
				datas.add(new DividerRow());
				datas.addAll(unsupportedItems);
			}

			setRows(datas, true);
			dismissProgressDialog();

			// Every selectable row starts checked once data is loaded.
			setAllChecked(PhoneDataBackupSelectFragment.this, true);
			updateSelectionState();

			// With nothing to back up, a yes/no dialog asks about multimedia backup; yes opens the
			// multimedia activity and no only logs the tap.
			if (getSelectablePositionCount() == 0) {
				CancelableDialog dialog = CloudDialog.buildTwoChoiceResDialog(getContext(), 0, R.string.phonedata_backup_none_data_media_question, R.string.common_yes, R.string.common_no,
						new MultimediaYesListener(this),
						new MultimediaNoListener(this),
						new LoadResultListener(this));
				TaskRegistry.getOrCreateGroup(PhoneDataBackupSelectFragment.this).addTask(dialog);
				dialog.showDialog();
			}

			int[] positions = new int[] { -1 };
			if (!unsupportedItems.isEmpty()) {
				// The divider sits at index items.size(), and the row above it at items.size() -
				// 1. For example, 5 supported items give { -1, 5, 4 }.
				positions = new int[] { -1, items.size(), items.size() - 1 };
			}

			// The decoration is removed and re-added so the new skipped positions take effect.
			recyclerView.removeItemDecoration(itemDecoration);
			itemDecoration.setSkippedPositions(positions);
			recyclerView.addItemDecoration(itemDecoration);
		}

	}
}
