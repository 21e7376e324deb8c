package ui.storage.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.filter.OverQuotaViewModel;

/**
 * Base of the binding of fragment_over_quota_notice: the over-quota notice with its progress
 * bar, texts, illustration, buttons and eight category rows (details_of_disk_item_layout).
 * Subclasses store viewModel and schedule a rebind in setViewModel.
 */
public abstract class OverQuotaNoticeBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final DiskItemBinding itemBinding0;

  @NonNull
  public final DiskItemBinding itemBinding1;

  @NonNull
  public final DiskItemBinding itemBinding2;

  @NonNull
  public final DiskItemBinding itemBinding3;

  @NonNull
  public final DiskItemBinding itemBinding4;

  @NonNull
  public final DiskItemBinding itemBinding5;

  @NonNull
  public final DiskItemBinding itemBinding6;

  @NonNull
  public final DiskItemBinding itemBinding7;

  @NonNull
  public final LinearLayout categoryLayout;

  @NonNull
  public final TextView emptyTrashButton;

  @NonNull
  public final ImageView illustCharacter;

  @NonNull
  public final ImageView backupBanner;

  @NonNull
  public final TextView removeMediaButton;

  @NonNull
  public final TextView storageUpgradeButton;

  @NonNull
  public final TextView toggleButton;

  @NonNull
  public final TextView updateButton;

  @Bindable
  public OverQuotaViewModel viewModel;

  protected OverQuotaNoticeBinding(Object bindingComponent, View root, int localFieldCount, ProgressBar progressBar,
      TextView descriptionText, FrameLayout rootLayout, DiskItemBinding itemBinding0, DiskItemBinding itemBinding1,
      DiskItemBinding itemBinding2, DiskItemBinding itemBinding3, DiskItemBinding itemBinding4,
      DiskItemBinding itemBinding5, DiskItemBinding itemBinding6, DiskItemBinding itemBinding7,
      LinearLayout categoryLayout, TextView emptyTrashButton, ImageView illustCharacter, ImageView backupBanner,
      TextView removeMediaButton, TextView storageUpgradeButton, TextView toggleButton, TextView updateButton) {
    super(bindingComponent, root, localFieldCount);
    this.progressBar = progressBar;
    this.descriptionText = descriptionText;
    this.rootLayout = rootLayout;
    this.itemBinding0 = itemBinding0;
    this.itemBinding1 = itemBinding1;
    this.itemBinding2 = itemBinding2;
    this.itemBinding3 = itemBinding3;
    this.itemBinding4 = itemBinding4;
    this.itemBinding5 = itemBinding5;
    this.itemBinding6 = itemBinding6;
    this.itemBinding7 = itemBinding7;
    this.categoryLayout = categoryLayout;
    this.emptyTrashButton = emptyTrashButton;
    this.illustCharacter = illustCharacter;
    this.backupBanner = backupBanner;
    this.removeMediaButton = removeMediaButton;
    this.storageUpgradeButton = storageUpgradeButton;
    this.toggleButton = toggleButton;
    this.updateButton = updateButton;
  }

  public abstract void setViewModel(@Nullable OverQuotaViewModel viewModel);

  @Nullable
  public OverQuotaViewModel getViewModel() {
    return viewModel;
  }
}
