package ui.storage.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.filter.DiskCategoryItem;

/**
 * Base of the binding of details_of_disk_item_layout: one storage category row with its icon,
 * type name, file count and size. Subclasses store item and schedule a rebind in setItem.
 */
public abstract class DiskItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView typeNameView;

  @NonNull
  public final TextView countView;

  @NonNull
  public final TextView sizeView;

  @Bindable
  public DiskCategoryItem item;

  protected DiskItemBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout itemLayout,
      ImageView iconView, TextView typeNameView, TextView countView, TextView sizeView) {
    super(bindingComponent, root, localFieldCount);
    this.itemLayout = itemLayout;
    this.iconView = iconView;
    this.typeNameView = typeNameView;
    this.countView = countView;
    this.sizeView = sizeView;
  }

  public abstract void setItem(@Nullable DiskCategoryItem item);

  @Nullable
  public DiskCategoryItem getItem() {
    return item;
  }
}
