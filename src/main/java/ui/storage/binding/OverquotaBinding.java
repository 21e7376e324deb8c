/*
 * Binds an OverQuotaViewModel to the over-quota screen. Its LiveData values drive a progress bar,
 * notice texts, an illustration, a toggle that shows or hides five of eight included category
 * rows, and the enabled state of an update button. A LiveData observer, setViewModel or
 * invalidateAll each mark a bit in mDirtyFlags under the object's lock, and a rebind follows.
 * executeBindings then takes and clears those bits, re-reads only the values whose bits are set,
 * writes the matching views and finally runs the eight DiskItemBinding rows. The rows share this
 * binding's lifecycle owner, invalidation and pending-work check.
 */
package ui.storage.binding;

import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import ui.common.binding.ViewBindingAdapters;
import app.filter.DiskCategoryItem;
import app.filter.OverQuotaViewModel;

import com.skt.prod.cloud.R;

public class OverquotaBinding extends OverQuotaNoticeBinding {
	@Nullable
	public static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(22);
	@Nullable
	public static final SparseIntArray viewsWithIds = new SparseIntArray();

	static {
		// the eight category rows are included from details_of_disk_item_layout
		includes.layouts[7] = new String[]{"details_of_disk_item_layout", "details_of_disk_item_layout",
				"details_of_disk_item_layout", "details_of_disk_item_layout", "details_of_disk_item_layout",
				"details_of_disk_item_layout", "details_of_disk_item_layout", "details_of_disk_item_layout"};
		includes.indexes[7] = new int[]{10, 11, 12, 13, 14, 15, 16, 17};
		includes.layoutIds[7] = new int[]{R.layout.details_of_disk_item_layout,
				R.layout.details_of_disk_item_layout,
				R.layout.details_of_disk_item_layout,
				R.layout.details_of_disk_item_layout,
				R.layout.details_of_disk_item_layout,
				R.layout.details_of_disk_item_layout,
				R.layout.details_of_disk_item_layout,
				R.layout.details_of_disk_item_layout};
		viewsWithIds.put(R.id.remove_media_button, 18);
		viewsWithIds.put(R.id.empty_trash_button, 19);
		viewsWithIds.put(R.id.pc_backup_banner, 20);
		viewsWithIds.put(R.id.storage_upgrade_button, 21);
	}

	/**
	 * Bit map of pending work: 0x1 to 0x4000 follow local field ids 0 to 14, 0x8000 marks a new
	 * view model and 0x10000 a full invalidation. It starts as all ones until the constructor's
	 * invalidateAll replaces it with 0x10000.
	 */
	public long mDirtyFlags = 0xffffffffffffffffL;
	/**
	 * Both click listeners are created on first need and then reused; each pass only swaps in the
	 * current view model.
	 */
	public OnClickListenerImpl mOverQuotaViewModelCollapseAndroidViewViewOnClickListener;
	public OnClickListenerImpl1 mOverQuotaViewModelExpandAndroidViewViewOnClickListener;
	@NonNull
	public final TextView mboundView2;
	@NonNull
	public final TextView mboundView3;
	@NonNull
	public final TextView mboundView8;

	public OverquotaBinding(DataBindingComponent bindingComponent, View root) {
		// mapBindings walks root and returns the 22-slot array that the private constructor casts
		// into typed fields.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 22, includes, viewsWithIds));
	}

	private OverquotaBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// 15 matches the local field ids 0 to 14 handled in onFieldChange; the slot order here
		// must match the parent constructor's parameter order.
		super(bindingComponent, root, 15, (ProgressBar) bindings[4], (TextView) bindings[5], (FrameLayout) bindings[0], (DiskItemBinding) bindings[10], (DiskItemBinding) bindings[11], (DiskItemBinding) bindings[12], (DiskItemBinding) bindings[13], (DiskItemBinding) bindings[14], (DiskItemBinding) bindings[15], (DiskItemBinding) bindings[16], (DiskItemBinding) bindings[17], (LinearLayout) bindings[7], (TextView) bindings[19], (ImageView) bindings[1], (ImageView) bindings[20], (TextView) bindings[18], (TextView) bindings[21], (TextView) bindings[9], (TextView) bindings[6]);
		// Clears the marker tags that mapBindings read from the layout to locate each bound view.
		this.progressBar.setTag(null);
		this.descriptionText.setTag(null);
		this.rootLayout.setTag(null);
		this.categoryLayout.setTag(null);
		this.mboundView2 = (TextView) bindings[2];
		this.mboundView2.setTag(null);
		this.mboundView3 = (TextView) bindings[3];
		this.mboundView3.setTag(null);
		this.mboundView8 = (TextView) bindings[8];
		this.mboundView8.setTag(null);
		this.illustCharacter.setTag(null);
		this.toggleButton.setTag(null);
		this.updateButton.setTag(null);
		// Tagging the root with this binding lets the data binding library find the existing
		// binding for this view instead of creating another.
		root.setTag(androidx.databinding.library.R.id.dataBinding, this);
		// Forces the first executeBindings to compute and write every view.
		invalidateAll();
	}

	@Override
	public void setViewModel(@Nullable OverQuotaViewModel viewModel) {
		// Assign before flagging so the next pass reads the new model.
		this.viewModel = viewModel;
		synchronized (this) {
			// Bit 0x8000 is in every mask executeBindings tests, so all views are recomputed and
			// every LiveData registration moves to the new model's data, or is dropped when the
			// model is null.
			mDirtyFlags |= 0x8000L;
		}
		notifyPropertyChanged(2);
		// requestRebind schedules executeBindings rather than running it, so several setter calls
		// in a row are handled by one pass.
		super.requestRebind();
	}

	/**
	 * Each onXChanged method maps one observed source to its dirty bit; only fieldId 0, the
	 * whole-object change, counts, and returning true tells the library a rebind is needed. Any
	 * other id is reported as unhandled.
	 */
	public final boolean onEightItemChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x4000L;
			}
			return true;
		}
		return false;
	}

	@Override
	public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
		// Passes the owner on to the eight included row bindings so any lifecycle-bound
		// observation they make follows the same owner as this binding.
		super.setLifecycleOwner(lifecycleOwner);
		this.itemBinding0.setLifecycleOwner(lifecycleOwner);
		this.itemBinding1.setLifecycleOwner(lifecycleOwner);
		this.itemBinding2.setLifecycleOwner(lifecycleOwner);
		this.itemBinding3.setLifecycleOwner(lifecycleOwner);
		this.itemBinding4.setLifecycleOwner(lifecycleOwner);
		this.itemBinding5.setLifecycleOwner(lifecycleOwner);
		this.itemBinding6.setLifecycleOwner(lifecycleOwner);
		this.itemBinding7.setLifecycleOwner(lifecycleOwner);
	}

	public final boolean onSeventhItemChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1000L;
			}
			return true;
		}
		return false;
	}

	public final boolean onFirstItemChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}

	public final boolean onThirdItemChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x20L;
			}
			return true;
		}
		return false;
	}

	public final boolean onFifthItemChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x100L;
			}
			return true;
		}
		return false;
	}

	public final boolean onFourthItemChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x80L;
			}
			return true;
		}
		return false;
	}

	public final boolean onDescriptionChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x200L;
			}
			return true;
		}
		return false;
	}

	public final boolean onEnabledChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x800L;
			}
			return true;
		}
		return false;
	}

	public final boolean onProgressChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	public final boolean onUsageTextChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x10L;
			}
			return true;
		}
		return false;
	}

	public final boolean onExpandedChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x4L;
			}
			return true;
		}
		return false;
	}

	public final boolean onNoticeChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x2000L;
			}
			return true;
		}
		return false;
	}

	public final boolean onSixthItemChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x400L;
			}
			return true;
		}
		return false;
	}

	public final boolean onSummaryChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x40L;
			}
			return true;
		}
		return false;
	}

	public final boolean onSecondItemChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x8L;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Routes by local id: 0, 2, 4, 6, 9, 11 and 13 are the ids given to
		// updateLiveDataRegistration in executeBindings, and 1, 3, 5, 7, 8, 10, 12 and 14 belong
		// to the included rows. An unknown id returns false.
		switch (localFieldId) {
			case 10: {
				DiskItemBinding sixthItem = (DiskItemBinding) object;
				return onSixthItemChanged(fieldId);
			}
			case 8: {
				DiskItemBinding fifthItem = (DiskItemBinding) object;
				return onFifthItemChanged(fieldId);
			}
			case 6: {
				LiveData<?> summary = (LiveData<?>) object;
				return onSummaryChanged(fieldId);
			}
			case 4: {
				LiveData<?> usageText = (LiveData<?>) object;
				return onUsageTextChanged(fieldId);
			}
			case 2: {
				LiveData<?> expanded = (LiveData<?>) object;
				return onExpandedChanged(fieldId);
			}
			case 14: {
				DiskItemBinding eighthItem = (DiskItemBinding) object;
				return onEightItemChanged(fieldId);
			}
			case 11: {
				LiveData<?> enabled = (LiveData<?>) object;
				return onEnabledChanged(fieldId);
			}
			case 1: {
				DiskItemBinding firstItem = (DiskItemBinding) object;
				return onFirstItemChanged(fieldId);
			}
			case 9: {
				LiveData<?> description = (LiveData<?>) object;
				return onDescriptionChanged(fieldId);
			}
			case 7: {
				DiskItemBinding fourthItem = (DiskItemBinding) object;
				return onFourthItemChanged(fieldId);
			}
			case 12: {
				DiskItemBinding seventhItem = (DiskItemBinding) object;
				return onSeventhItemChanged(fieldId);
			}
			case 13: {
				LiveData<?> notice = (LiveData<?>) object;
				return onNoticeChanged(fieldId);
			}
			case 3: {
				DiskItemBinding secondItem = (DiskItemBinding) object;
				return onSecondItemChanged(fieldId);
			}
			case 0: {
				LiveData<?> progress = (LiveData<?>) object;
				return onProgressChanged(fieldId);
			}
			case 5: {
				DiskItemBinding thirdItem = (DiskItemBinding) object;
				return onThirdItemChanged(fieldId);
			}
		}
		return false;
	}

	@Override
	public boolean hasPendingBindings() {
		// Own bits are checked under the lock; a row binding with work pending also counts, so the
		// answer covers the whole tree.
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		if (this.itemBinding0.hasPendingBindings()) {
			return true;
		}
		if (this.itemBinding1.hasPendingBindings()) {
			return true;
		}
		if (this.itemBinding2.hasPendingBindings()) {
			return true;
		}
		if (this.itemBinding3.hasPendingBindings()) {
			return true;
		}
		if (this.itemBinding4.hasPendingBindings()) {
			return true;
		}
		if (this.itemBinding5.hasPendingBindings()) {
			return true;
		}
		if (this.itemBinding6.hasPendingBindings()) {
			return true;
		}
		if (this.itemBinding7.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Plain assignment, not OR: 0x10000 appears in every mask, so no earlier bit needs
			// keeping.
			mDirtyFlags = 0x10000L;
		}
		// Each row is invalidated too, so the next pass also rewrites every included row.
		this.itemBinding0.invalidateAll();
		this.itemBinding1.invalidateAll();
		this.itemBinding2.invalidateAll();
		this.itemBinding3.invalidateAll();
		this.itemBinding4.invalidateAll();
		this.itemBinding5.invalidateAll();
		this.itemBinding6.invalidateAll();
		this.itemBinding7.invalidateAll();
		requestRebind();
	}

	@Override
	public void executeBindings() {
		long dirtyFlags = 0;
		// Takes and clears the bits in one locked step; a change that arrives while views are
		// being written sets new bits and leads to another pass rather than being lost.
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		OverQuotaViewModel viewModel = this.viewModel;
		DiskCategoryItem item2;
		int toggleIcon;
		OnClickListenerImpl1 updateClickListener;
		OnClickListenerImpl toggleClickListener;
		DiskCategoryItem item7;
		String toggleText;
		DiskCategoryItem item6;
		String usageText;
		DiskCategoryItem item4;
		int usageVisibility;
		Spanned summary;
		boolean enabled;
		int illustration;
		boolean progressEnabled;
		int progress;
		DiskCategoryItem item5;
		DiskCategoryItem item3;
		DiskCategoryItem item0;
		int noticeText;
		DiskCategoryItem item1;
		String description;
		int extraItemsVisibility;
		// 0x1aa55 is the union of every view-model-driven bit (0x10000, 0x8000, 0x2000, 0x800,
		// 0x200, 0x40, 0x10, 0x4, 0x1). Row bits are not part of it, so a pass with only those
		// goes straight to running the rows.
		if ((dirtyFlags & 0x1aa55L) != 0) {
			// Each section tests its own bit plus 0x18000 (new model or full invalidation); the
			// write step below uses the same mask, so the defaults in the else branches are never
			// written to a view.
			if ((dirtyFlags & 0x18001L) != 0) {
				LiveData<Integer> progressData;
				if (viewModel != null) {
					progressData = viewModel.getUsagePercent();
				} else {
					progressData = null;
				}
				// Re-registers the observer for local id 0 on the current LiveData; a null
				// argument drops any earlier registration for that id.
				updateLiveDataRegistration(0, progressData);
				// safeUnbox turns a missing value into 0, so the bar shows empty until the
				// percentage arrives.
				progress = ViewDataBinding.safeUnbox(progressData != null ? progressData.getValue() : null);
			} else {
				progress = 0;
			}
			// Rows and listeners depend only on the model object itself, so they refresh on
			// 0x18000 alone; with no model every row gets null and both buttons lose their
			// listeners.
			if ((dirtyFlags & 0x18000L) != 0 && viewModel != null) {
				item3 = viewModel.getDetailItem(3);
				toggleClickListener = mOverQuotaViewModelCollapseAndroidViewViewOnClickListener;
				if (toggleClickListener == null) {
					toggleClickListener = new OnClickListenerImpl();
					mOverQuotaViewModelCollapseAndroidViewViewOnClickListener = toggleClickListener;
				}
				// The cached listener is pointed at the current model before being attached, so a
				// click reaches the model bound in the latest pass.
				toggleClickListener.mOverQuotaViewModelValue = viewModel;
				item2 = viewModel.getDetailItem(2);
				updateClickListener = mOverQuotaViewModelExpandAndroidViewViewOnClickListener;
				if (updateClickListener == null) {
					updateClickListener = new OnClickListenerImpl1();
					mOverQuotaViewModelExpandAndroidViewViewOnClickListener = updateClickListener;
				}
				updateClickListener.mOverQuotaViewModelValue = viewModel;
				item1 = viewModel.getDetailItem(1);
				item0 = viewModel.getDetailItem(0);
				item7 = viewModel.getDetailItem(7);
				item6 = viewModel.getDetailItem(6);
				item5 = viewModel.getDetailItem(5);
				item4 = viewModel.getDetailItem(4);
			} else {
				updateClickListener = null;
				item1 = null;
				item5 = null;
				item3 = null;
				toggleClickListener = null;
				item2 = null;
				item7 = null;
				item0 = null;
				item6 = null;
				item4 = null;
			}
			// Expanded uses its own bit 0x4 plus the two model bits; its result sets visibility,
			// text and icon on several views at once.
			long expandedFlags = dirtyFlags & 0x18004L;
			if (expandedFlags != 0) {
				LiveData<Boolean> expandedData;
				if (viewModel != null) {
					expandedData = viewModel.getDetailsExpanded();
				} else {
					expandedData = null;
				}
				updateLiveDataRegistration(2, expandedData);
				boolean expanded = ViewDataBinding.safeUnbox(expandedData != null ? expandedData.getValue() : null);
				if (expandedFlags != 0) {
					if (expanded) {
						dirtyFlags |= 0x40000L;
						dirtyFlags |= 0x100000L;
						dirtyFlags |= 0x1000000L;
						dirtyFlags |= 0x10000000L;
					} else {
						dirtyFlags |= 0x20000L;
						dirtyFlags |= 0x80000L;
						dirtyFlags |= 0x800000L;
						dirtyFlags |= 0x8000000L;
					}
				}
				// Example: expanded true gives the collapse text, the up arrow, rows 3 to 7
				// VISIBLE and the usage text GONE; false, including a null value, gives the expand
				// text, the down arrow, rows 3 to 7 GONE and the usage text VISIBLE. Rows 0 to 2
				// are not touched.
				toggleText = expanded ? this.toggleButton.getResources().getString(R.string.overquota_category_collapse)
						: this.toggleButton.getResources().getString(R.string.overquota_category_expand);
				usageVisibility = android.view.View.GONE;
				extraItemsVisibility = expanded ? android.view.View.VISIBLE : android.view.View.GONE;
				if (!expanded) {
					usageVisibility = android.view.View.VISIBLE;
				}
				toggleIcon = expanded ? R.drawable.icon_14_arrow_up_selector
						: R.drawable.icon_14_arrow_down_selector;
			} else {
				extraItemsVisibility = 0;
				usageVisibility = 0;
				toggleIcon = 0;
				toggleText = null;
			}
			// Usage text, summary and description each copy their LiveData's current value as is,
			// so a null value clears the bound text view.
			if ((dirtyFlags & 0x18010L) != 0) {
				LiveData<String> usageTextData;
				if (viewModel != null) {
					usageTextData = viewModel.getUsageText();
				} else {
					usageTextData = null;
				}
				updateLiveDataRegistration(4, usageTextData);
				if (usageTextData != null) {
					usageText = usageTextData.getValue();
				} else {
					usageText = null;
				}
			} else {
				usageText = null;
			}
			if ((dirtyFlags & 0x18040L) != 0) {
				LiveData<Spanned> summaryData;
				if (viewModel != null) {
					summaryData = viewModel.getNoticeText();
				} else {
					summaryData = null;
				}
				updateLiveDataRegistration(6, summaryData);
				if (summaryData != null) {
					summary = summaryData.getValue();
				} else {
					summary = null;
				}
			} else {
				summary = null;
			}
			if ((dirtyFlags & 0x18200L) != 0) {
				LiveData<String> descriptionData;
				if (viewModel != null) {
					descriptionData = viewModel.getEtcSizeText();
				} else {
					descriptionData = null;
				}
				updateLiveDataRegistration(9, descriptionData);
				if (descriptionData != null) {
					description = descriptionData.getValue();
				} else {
					description = null;
				}
			} else {
				description = null;
			}
			if ((dirtyFlags & 0x18800L) != 0) {
				LiveData<Boolean> detailsVisibleData;
				if (viewModel != null) {
					detailsVisibleData = viewModel.getDetailsVisible();
				} else {
					detailsVisibleData = null;
				}
				updateLiveDataRegistration(11, detailsVisibleData);
				// A missing value unboxes to false, which leaves the update button disabled.
				enabled = ViewDataBinding.safeUnbox(detailsVisibleData != null ? detailsVisibleData.getValue() : null);
			} else {
				enabled = false;
			}
			// Notice uses 0x1a000, its own bit 0x2000 plus the two model bits.
			long noticeFlags = dirtyFlags & 0x1a000L;
			if (noticeFlags != 0) {
				LiveData<Boolean> noticeData;
				if (viewModel != null) {
					noticeData = viewModel.getHasOverQuota();
				} else {
					noticeData = null;
				}
				updateLiveDataRegistration(13, noticeData);
				boolean notice = ViewDataBinding.safeUnbox(noticeData != null ? noticeData.getValue() : null);
				if (noticeFlags != 0) {
					if (notice) {
						dirtyFlags |= 0x400000L;
						dirtyFlags |= 0x4000000L;
					} else {
						dirtyFlags |= 0x200000L;
						dirtyFlags |= 0x2000000L;
					}
				}
				// Example: getHasOverQuota true selects the notice string and the first
				// illustration and disables the progress bar; false selects the solved text and
				// the second illustration and enables the bar. A null value unboxes to false and
				// takes the solved branch.
				noticeText = notice ? R.string.overquota_notice_content_desc
						: R.string.overquota_notice_content_solved_sub_desc;
				illustration = notice ? R.drawable.image_character_1
						: R.drawable.image_character_2;
				progressEnabled = ViewDataBinding.safeUnbox(Boolean.valueOf(!notice));
			} else {
				illustration = 0;
				progressEnabled = false;
				noticeText = 0;
			}
		} else {
			progressEnabled = false;
			noticeText = 0;
			illustration = 0;
			progress = 0;
			description = null;
			item0 = null;
			item1 = null;
			item3 = null;
			item2 = null;
			item5 = null;
			item4 = null;
			item7 = null;
			item6 = null;
			toggleClickListener = null;
			updateClickListener = null;
			extraItemsVisibility = 0;
			usageVisibility = 0;
			toggleText = null;
			toggleIcon = 0;
			summary = null;
			usageText = null;
			enabled = false;
		}
		if ((dirtyFlags & 0x1a000L) != 0) {
			this.progressBar.setEnabled(progressEnabled);
			this.mboundView3.setText(noticeText);
			ViewBindingAdapters.Companion.setDrawableResource(this.illustCharacter, illustration);
		}
		if ((dirtyFlags & 0x18001L) != 0) {
			this.progressBar.setProgress(progress);
		}
		if ((dirtyFlags & 0x18200L) != 0) {
			TextViewBindingAdapter.setText(this.descriptionText, description);
		}
		// Rows receive their items before the rows execute at the end of this method, so the new
		// items are bound within the same pass.
		if ((dirtyFlags & 0x18000L) != 0) {
			this.itemBinding0.setItem(item0);
			this.itemBinding1.setItem(item1);
			this.itemBinding2.setItem(item2);
			this.itemBinding3.setItem(item3);
			this.itemBinding4.setItem(item4);
			this.itemBinding5.setItem(item5);
			this.itemBinding6.setItem(item6);
			this.itemBinding7.setItem(item7);
			this.toggleButton.setOnClickListener(toggleClickListener);
			this.updateButton.setOnClickListener(updateClickListener);
		}
		if ((dirtyFlags & 0x18004L) != 0) {
			this.itemBinding3.itemLayout.setVisibility(extraItemsVisibility);
			this.itemBinding4.itemLayout.setVisibility(extraItemsVisibility);
			this.itemBinding5.itemLayout.setVisibility(extraItemsVisibility);
			this.itemBinding6.itemLayout.setVisibility(extraItemsVisibility);
			this.itemBinding7.itemLayout.setVisibility(extraItemsVisibility);
			// mboundView8 takes its visibility from expanded here and its text from usageText
			// below; separate bits flag the two, so they may update in different passes.
			this.mboundView8.setVisibility(usageVisibility);
			TextViewBindingAdapter.setText(this.toggleButton, toggleText);
			ViewBindingAdapters.Companion.setDrawableResource(this.toggleButton, toggleIcon);
		}
		if ((dirtyFlags & 0x18040L) != 0) {
			TextViewBindingAdapter.setText(this.mboundView2, summary);
		}
		if ((dirtyFlags & 0x18010L) != 0) {
			TextViewBindingAdapter.setText(this.mboundView8, usageText);
		}
		if ((dirtyFlags & 0x18800L) != 0) {
			this.updateButton.setEnabled(enabled);
		}
		// Runs each row's pending work on every pass, even when none of this binding's own bits
		// were set.
		this.itemBinding0.executePendingBindings();
		this.itemBinding1.executePendingBindings();
		this.itemBinding2.executePendingBindings();
		this.itemBinding3.executePendingBindings();
		this.itemBinding4.executePendingBindings();
		this.itemBinding5.executePendingBindings();
		this.itemBinding6.executePendingBindings();
		this.itemBinding7.executePendingBindings();
	}
	// Listener Stub Implementations

	public static class OnClickListenerImpl implements android.view.View.OnClickListener{
		/**
		 * Set in executeBindings before the listener is attached to toggleButton; onClick forwards
		 * the clicked view to onDetailsToggle.
		 */
		public OverQuotaViewModel mOverQuotaViewModelValue;
		@Override
		public void onClick(android.view.View arg0) {
			this.mOverQuotaViewModelValue.onDetailsToggle(arg0);
		}
	}
	/**
	 * Attached to updateButton; forwards the clicked view to onUpdateClick on the model stored
	 * during the latest pass.
	 */
	public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
		public OverQuotaViewModel mOverQuotaViewModelValue;
		@Override
		public void onClick(android.view.View arg0) {
			this.mOverQuotaViewModelValue.onUpdateClick(arg0);
		}
	}
}
