/*
 * Hands the picker fragment's current selection to the host activity on a debounced tap, but only
 * when the host implements FileListCallback.
 */
package album.folder.picker;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.picker.FileListCallback;
import e.a.a.b.a.support.DebouncedClickListener;

public class SelectionConfirmListener
    extends DebouncedClickListener {

  public final SharedFolderPickerFragment picker;
  public SelectionConfirmListener(SharedFolderPickerFragment fragment) {
    picker = fragment;
  }
  @Override
  public void onDebouncedClick(View v) {
      // An empty selection sends nothing, so the host is only called with at least one item.
      if (picker.getSelectedCount() == 0) {
          return;
      }
    FragmentActivity activity = picker.getActivity();
    if (activity instanceof FileListCallback) {
        ((FileListCallback) activity).onFilesChosen(picker.getSelectedItems());
    }
  }
}
