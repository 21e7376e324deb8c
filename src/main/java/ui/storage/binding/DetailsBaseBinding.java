/*
 * Holds the views that detail-style layouts bound to a MediaAsset share: a progress bar and four
 * text views, which a subclass constructor passes in after view mapping, plus the bindable
 * viewModel field. Subclasses implement setViewModel and read viewModel when they bind.
 */
package ui.storage.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.media.asset.MediaAsset;

abstract public class DetailsBaseBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView detailView;

  @NonNull
  public final TextView usageView;

  @NonNull
  public final TextView percentView;

  /**
   * Read by the subclass's executeBindings on each pass; ProgressDialogBinding's setViewModel also
   * flags the change and requests a rebind, which assigning the field directly does not.
   */
  @Bindable
  public MediaAsset viewModel;

  public DetailsBaseBinding(Object bindingComponent, View view, int id, ProgressBar progressBar, TextView titleView,
      TextView detailView,
      TextView usageView, TextView percentView) {
    super(bindingComponent, view, id);
    this.progressBar = progressBar;
    this.titleView = titleView;
    this.detailView = detailView;
    this.usageView = usageView;
    this.percentView = percentView;
  }

  public abstract void setViewModel(@Nullable MediaAsset viewModel);
}
