/*
 * Maps inflated layouts to their generated binding classes: a layout resource id becomes a small
 * internal number, the root view's tag is checked against the expected "layout/<name>_0" string,
 * and the matching binding is built around the view. Layouts it does not know yield null, and
 * collectDependencies hands back the base-adapters mapper so lookups can also be answered there.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.skt.prod.cloud.R;

import ui.storage.binding.DetailsOfDiskItemBinding;
import ui.storage.binding.OverquotaBinding;
import ui.storage.binding.ProgressDialogBinding;

import java.util.ArrayList;
import java.util.List;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are layout resource ids and values 1 to 3 select a switch case; SparseIntArray.get
   * returns 0 for a missing key, which the > 0 checks treat as an unknown layout.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.details_of_disk_item_layout, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_over_quota_notice, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_progressbar_dialog, 3);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Example: an id not put in the static block reads 0, so the method goes straight to return
    // null instead of checking the tag or throwing.
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/details_of_disk_item_layout_0".equals(tag)) {
            return new DetailsOfDiskItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for details_of_disk_item_layout is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/fragment_over_quota_notice_0".equals(tag)) {
            return new OverquotaBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_over_quota_notice is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/view_progressbar_dialog_0".equals(tag)) {
            return new ProgressDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_progressbar_dialog is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Returns null in every case: a non-empty array only has its first view's tag checked for
    // null, and no layout is matched to a binding.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
