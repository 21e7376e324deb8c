/*
 * Extends the base screen with a fixed layout holding an action bar, a coordinator layout for
 * overlays and a content frame that subclasses fill. onCreate picks the layout from two
 * overridable flags, and setContentView accepts only the first layout, so subclasses add their
 * views afterwards through the add methods. The class keeps one popup view (the snackbar field),
 * one sliding SnackBar and one option bottom sheet, each replacing the previous one, and forwards
 * the sliding popup's vertical translation to the floating buttons of registered listeners.
 */
package app.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;

import app.browse.main.PresenterBinder;
import app.permission.PermissionRationale;
import app.permission2.PermissionManager;
import app.pager.FloatingActionButton;
import app.ui.dialog.OptionBottomSheet;
import app.fileoption.PopupMenuView;
import ui.snackbar.SnackBar;
import app.toast.CloudToast;
import app.cloud.launch.CloudLaunchManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base activity with a shared action bar.
 */
public abstract class ToolbarBaseActivity extends BaseActivity implements PermissionRationale, SnackBar.OnTranslationListener, SelectionCallback {

    public CoordinatorLayout coordinatorLayout;
    public FrameLayout contentLayout;
    public TActionBar actionBar;
    public PopupMenuView snackbar;
    public SnackBar slidingPopup;
    public OptionBottomSheet bottomSheet;
    public boolean contentSet;

    /**
     * Copy-on-write, so listeners can be added or removed while dispatchListeners iterates.
     */
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    /** Uploads from the phone may start: the screen is in front and storage may be read. */
    public boolean canStartUpload() {
        return isInForeground() && PermissionManager.hasPermissions(PermissionManager.storagePermissions);
    }

    public boolean shouldUseCollapsingToolbar() {
        return false;
    }

    public boolean hasActionBar() {
        return false;
    }

    /**
     * Removes the current sliding popup.
     *
     * @return the popup's result, or false if there is no popup
     */
    @Override
    public boolean isSelectionEnabled() {
        if (slidingPopup != null) {
            boolean animated = slidingPopup.animateOut(this);
            slidingPopup = null;
            return animated;
        }
        return false;
    }

    /**
     * Does nothing before onCreate has found the content frame; null params mean match parent in
     * both directions.
     */
    public void addContentView(View view, FrameLayout.LayoutParams params) {
        if (contentLayout != null) {
            if (params == null) {
                contentLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                contentLayout.addView(view, params);
            }
        }
    }

    public void addOverlayView(View view) {
        if (coordinatorLayout != null) {
            coordinatorLayout.addView(view);
        }
    }

    public void addContentViewDefault(View view) {
        addContentView(view, (FrameLayout.LayoutParams) null);
    }

    @Override
    public void onTranslate(int translationY) {
        dispatchListeners(translationY);
    }

    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    public int getContentLayoutId() {
        // Needs onCreate to have run first, since contentLayout is null until then.
        return contentLayout.getId();
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags default to false, giving the plain layout; subclasses override them for an
        // overlay action bar, optionally collapsing.
        if (hasActionBar()) {
            if (shouldUseCollapsingToolbar()) {
                setContentView(R.layout.activity_base_app_compat_overlay_actionbar_collapsing_toolbar);
            } else {
                setContentView(R.layout.activity_base_app_compat_overlay_actionbar);
            }
        } else {
            setContentView(R.layout.activity_base_app_compat);
        }

        // Each of the three layouts is expected to contain these ids; without an action bar its
        // shadow is switched off.
        actionBar = findViewById(R.id.ab_activity_base_app_compat);
        if (!hasActionBar()) {
            actionBar.setShadowEnabled(false);
        }

        coordinatorLayout = findViewById(R.id.main_layout);
        contentLayout = findViewById(R.id.fl_activity_base_app_compat_content);
    }

    @Override
    public void onDestroy() {
        // The bottom sheet and sliding popup are released before the base class tears down dialogs
        // and views.
        dismissProgressDialog();
        if (slidingPopup != null) {
            slidingPopup.cancelTimers();
            slidingPopup = null;
        }
        super.onDestroy();
    }

    public int getSlidingPopupOffset() {
        // Visible height of the sliding popup above the margin, or 0 when it is detached: height
        // 150, translation 30 and a margin of 20 give 100, and negative results are clamped to 0.
        int offset = 0;
        if (slidingPopup != null && slidingPopup.view.getParent() != null) {
            offset = Math.max((int) (slidingPopup.height - slidingPopup.view.getTranslationY() - SnackBar.SNACK_BAR_MARGIN), 0);
        }
        return offset;
    }

    public TActionBar getTActionBar() {
        return actionBar;
    }

    public void hideActionBar() {
        if (actionBar == null) {
            return;
        }

        actionBar.setVisibility(View.GONE);
    }

    public void removeActionBarBottomLine() {
        if (actionBar == null) {
            return;
        }

        actionBar.setBottomLineHeight(0);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the first layout is inflated; onCreate makes that call, so later calls from
        // subclasses are ignored and they must use addContentView or addCoordinatorView instead.
        if (contentSet) {
            return;
        }

        super.setContentView(layoutResID);
        contentSet = true;
    }

    public void dismissSnackbar() {
        if (snackbar == null) {
            return;
        }
        snackbar.dismiss();
        snackbar = null;
    }

    public final void dismissProgressDialog() {
        // The field is cleared only when the sheet was showing.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
            bottomSheet = null;
        }
    }

    public void dispatchListeners(int translationY) {
        // Each registered listener must be a PresenterBinder or the cast throws; listeners with a
        // null presenter are skipped.
        for (Listener listener : listeners) {
            FloatingActionButton fab = ((PresenterBinder) listener).presenter;
            if (fab != null) {
                fab.setDragOffset(translationY);
            }
        }
    }

    public boolean hasSnackbar() {
        return snackbar != null;
    }

    public void showActionBar() {
        if (actionBar == null) {
            return;
        }

        actionBar.setVisibility(View.VISIBLE);
    }

    public PopupMenuView attachPopupMenu(PopupMenuView view) {
        if (view == null) {
            return null;
        }

        // Only one popup view is kept: the current one is dismissed before the new one is attached
        // to the coordinator layout.
        dismissSnackbar();

        snackbar = view;
        snackbar.attachTo(coordinatorLayout);
        return snackbar;
    }

    public void addCoordinatorView(View view, CoordinatorLayout.LayoutParams params) {
        if (coordinatorLayout != null) {
            coordinatorLayout.addView(view, params);
        }
    }

    public boolean isCurrentPopup(PopupMenuView view) {
        return snackbar != null && snackbar == view;
    }

    @Override
    public void onItemMoved(int folderLabelRes, int oldIndexLabelRes, SnackBar.OnActionListener actionListener) {
        String message = getString(folderLabelRes);
        String actionMessage = null;

        // A resource id of 0 means the popup has no action text.
        if (oldIndexLabelRes != 0) {
            actionMessage = getString(oldIndexLabelRes);
        }
        showPopup(message, actionMessage, actionListener);
    }

    public PopupMenuView showMediaItem(PopupMenuView.Builder builder) {
        if (builder == null) {
            return null;
        }

        return attachPopupMenu(builder.create(coordinatorLayout));
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void showPopup(String message, String actionMessage, SnackBar.OnActionListener actionListener) {
        onItemAction(null, message, actionMessage, actionListener);
    }

    @Override
    public void onItemAction(String type, String message, String actionMessage, SnackBar.OnActionListener actionListener) {
        // check activity status
        if (isFinishingOrDestroyed()) {
            // A finishing or destroyed screen cannot show the popup, so its contents are handed to
            // the launch manager as pending.
            CloudLaunchManager.InstanceHolder.instance.setPendingLaunch(type, message, actionMessage, actionListener);
            return;
        }
        // Removes any current sliding popup before the new one is made; the returned value is
        // ignored.
        isSelectionEnabled();

        slidingPopup = SnackBar.make(this, coordinatorLayout, type, message, actionMessage, CloudToast.remainingTime(), actionListener, this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public final void showFilter(OptionBottomSheet.Builder builder) {
        dismissProgressDialog();

        // Any previous sheet was dismissed above; option clicks are forwarded by position to
        // onProgressChanged.
        bottomSheet = builder.build();
        bottomSheet.clickListener = new OptionBottomSheet.OptionClickListener() {
            @Override
            public void onItemSelected(View view, int position) {
                onProgressChanged(position);
            }
        };
        bottomSheet.show();
    }

    public interface Listener {
        void onOpen();

        void onClose();

        void onDetach();
    }

    /**
     * Hook for the option position chosen in showFilter's sheet; empty in the base class.
     */
    public void onProgressChanged(int state) {
    }

}
