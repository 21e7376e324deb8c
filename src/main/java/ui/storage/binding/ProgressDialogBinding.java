/*
 * Binds a MediaAsset's LiveData to a progress dialog layout: titleView shows the width and height
 * values as "width/height", detailView shows the file name and the progress bar shows depth.
 * Observers and setViewModel mark bits in mDirtyFlags. executeBindings takes those bits under the
 * lock and updates only the views whose inputs changed. usageView and percentView are located by
 * id but receive no values here.
 */
package ui.storage.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import app.media.asset.MediaAsset;

import com.skt.prod.cloud.R;

public class ProgressDialogBinding extends DetailsBaseBinding {
	@Nullable
	public static final ViewDataBinding.IncludedLayouts includes = null;
	@Nullable
	public static final SparseIntArray viewsWithIds;
	static {
		viewsWithIds = new SparseIntArray();
		// Id-only views; they land in slots 4 and 5 and become usageView and percentView.
		viewsWithIds.put(R.id.tv_progressbar_dialog_title, 4);
		viewsWithIds.put(R.id.tv_view_progress_message_dialog_button, 5);
	}
	/**
	 * Bits 0x1 to 0x8 follow local ids 0 to 3 (height, fileName, width, depth), 0x10 marks a new
	 * view model and 0x20 a full invalidation; all ones until invalidateAll sets 0x20.
	 */
	public long mDirtyFlags = 0xffffffffffffffffL;
	@NonNull
	public final LinearLayout mboundView0;
	public ProgressDialogBinding(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
	}

	private ProgressDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// 4 matches the four LiveData registration ids 0 to 3 used in executeBindings; slot 3
		// becomes titleView and slot 1 detailView.
		super(bindingComponent, root, 4, (ProgressBar) bindings[2], (TextView) bindings[3], (TextView) bindings[1], (TextView) bindings[4], (TextView) bindings[5]);
		this.mboundView0 = (LinearLayout) bindings[0];
		this.mboundView0.setTag(null);
		this.progressBar.setTag(null);
		this.titleView.setTag(null);
		this.detailView.setTag(null);
		root.setTag(androidx.databinding.library.R.id.dataBinding, this);
		invalidateAll();
	}
	
	@Override
	public void setViewModel(@Nullable MediaAsset viewModel) {
		this.viewModel = viewModel;
		synchronized (this) {
			// 0x10 is part of all three section masks, so a new asset re-reads and re-registers
			// every LiveData.
			mDirtyFlags |= 0x10L;
		}
		notifyPropertyChanged(1);
		super.requestRebind();
	}
	public final boolean onTitleChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}
	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void invalidateAll() {
		synchronized (this) {
			// 0x20 also appears in every mask, so plain assignment loses nothing.
			mDirtyFlags = 0x20L;
		}
		requestRebind();
	}
	public final boolean onCurrentChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}
	public final boolean onTotalChanged(int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x4L;
			}
			return true;
		}
		return false;
	}
	public final boolean onProgressChanged(int fieldId) {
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
		// Local id 0 is height (0x1), 1 fileName (0x2), 2 width (0x4) and 3 depth (0x8), matching
		// the updateLiveDataRegistration calls below.
		switch (localFieldId) {
			case 2: {
				LiveData<?> total = (LiveData<?>) object;
				return onTotalChanged(fieldId);
			}
			case 0: {
				LiveData<?> current = (LiveData<?>) object;
				return onCurrentChanged(fieldId);
			}
			case 3: {
				LiveData<?> progress = (LiveData<?>) object;
				return onProgressChanged(fieldId);
			}
			case 1: {
				LiveData<?> title = (LiveData<?>) object;
				return onTitleChanged(fieldId);
			}
		}
		return false;
	}
	
	@Override
	public void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		MediaAsset viewModel = this.viewModel;
		String countText;
		String fileName;
		int depth;

		// 0x35 covers height, width, model and invalidation; 0x32 covers fileName plus the last
		// two; 0x38 covers depth plus the last two.
		if ((dirtyFlags & 0x3fL) != 0) {
			if ((dirtyFlags & 0x35L) != 0) {
				LiveData<Integer> heightData;
				LiveData<Integer> widthData;
				if (viewModel != null) {
					heightData = viewModel.height;
					widthData = viewModel.width;
				} else {
					heightData = null;
					widthData = null;
				}
				updateLiveDataRegistration(0, heightData);
				updateLiveDataRegistration(2, widthData);
				Integer height = heightData != null ? heightData.getValue() : null;
				// Example: width 3 and height 10 give "3/10"; a missing value is concatenated as
				// the text null.
				String widthPrefix = String.valueOf(widthData != null ? widthData.getValue() : null) + "/";
				countText = widthPrefix + height;
			} else {
				countText = null;
			}
			if ((dirtyFlags & 0x32L) != 0) {
				LiveData<String> fileNameData;
				if (viewModel != null) {
					fileNameData = viewModel.fileName;
				} else {
					fileNameData = null;
				}
				updateLiveDataRegistration(1, fileNameData);
				if (fileNameData != null) {
					fileName = fileNameData.getValue();
				} else {
					fileName = null;
				}
			} else {
				fileName = null;
			}
			if ((dirtyFlags & 0x38L) != 0) {
				LiveData<Integer> depthData;
				if (viewModel != null) {
					depthData = viewModel.depth;
				} else {
					depthData = null;
				}
				updateLiveDataRegistration(3, depthData);
				// A missing depth unboxes to 0, so the bar shows empty.
				depth = ViewDataBinding.safeUnbox(depthData != null ? depthData.getValue() : null);
			} else {
				depth = 0;
			}
		} else {
			countText = null;
			fileName = null;
			depth = 0;
		}
		// Writes use the same masks as the reads, so the defaults above are never applied to a
		// view.
		if ((dirtyFlags & 0x38L) != 0) {
			this.progressBar.setProgress(depth);
		}
		if ((dirtyFlags & 0x35L) != 0) {
			TextViewBindingAdapter.setText(this.titleView, countText);
		}
		if ((dirtyFlags & 0x32L) != 0) {
			TextViewBindingAdapter.setText(this.detailView, fileName);
		}
	}
}
