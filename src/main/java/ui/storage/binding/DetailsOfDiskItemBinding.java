package ui.storage.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import app.filter.DiskCategoryItem;
import ui.common.binding.ViewBindingAdapters;

/**
 * Binding of details_of_disk_item_layout. The item's four LiveData are local fields 0 to 3 (icon,
 * type name, count text, size text), each with the dirty bit 1 << id; 0x10 marks a new item and
 * 0x20 a full rebind.
 */
public class DetailsOfDiskItemBinding extends DiskItemBinding {
  public long mDirtyFlags = 0xffffffffffffffffL;

  public DetailsOfDiskItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, null));
  }

  private DetailsOfDiskItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 4, (LinearLayout) bindings[0], (ImageView) bindings[1], (TextView) bindings[2],
        (TextView) bindings[3], (TextView) bindings[4]);
    this.itemLayout.setTag(null);
    this.iconView.setTag(null);
    this.typeNameView.setTag(null);
    this.countView.setTag(null);
    this.sizeView.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public void setItem(@Nullable DiskCategoryItem item) {
    this.item = item;
    synchronized (this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    if (fieldId != 0 || localFieldId < 0 || localFieldId > 3) {
      return false;
    }
    synchronized (this) {
      mDirtyFlags |= 1L << localFieldId;
    }
    return true;
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    DiskCategoryItem item = this.item;
    LiveData<Integer> iconData = item != null ? item.getIcon() : null;
    LiveData<String> typeNameData = item != null ? item.getTypeName() : null;
    LiveData<String> countData = item != null ? item.getCountText() : null;
    LiveData<String> sizeData = item != null ? item.getSizeText() : null;
    updateLiveDataRegistration(0, iconData);
    updateLiveDataRegistration(1, typeNameData);
    updateLiveDataRegistration(2, countData);
    updateLiveDataRegistration(3, sizeData);
    if ((dirtyFlags & 0x31L) != 0) {
      int icon = ViewDataBinding.safeUnbox(iconData != null ? iconData.getValue() : null);
      ViewBindingAdapters.setDrawableResource(this.iconView, icon);
    }
    if ((dirtyFlags & 0x32L) != 0) {
      TextViewBindingAdapter.setText(this.typeNameView, typeNameData != null ? typeNameData.getValue() : null);
    }
    if ((dirtyFlags & 0x34L) != 0) {
      TextViewBindingAdapter.setText(this.countView, countData != null ? countData.getValue() : null);
    }
    if ((dirtyFlags & 0x38L) != 0) {
      TextViewBindingAdapter.setText(this.sizeView, sizeData != null ? sizeData.getValue() : null);
    }
  }
}
