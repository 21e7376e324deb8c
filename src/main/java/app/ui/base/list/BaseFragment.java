/*
 * Base fragment that logs each lifecycle callback under the subclass name and works out focus from
 * two inputs: resumed, set in onResume and cleared in onPause, and userVisible, set in
 * setUserVisibleHint. onFocused fires only when both hold, and onUnfocused fires when either is
 * lost. On focus it sets up the toolbar action bar, and it logs a screen stat unless
 * markStatSent() was called. Most other methods forward to the host activity only when it is a
 * BaseActivity, ToolbarBaseActivity, PagerFragment or SelectionCallback, and do nothing otherwise.
 * onDestroyView drops pendingRunnable, dismisses this fragment's blocking and loading UI, and
 * cancels the tasks registered under this fragment.
 */
package app.ui.base.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base.activity.BaseActivity;
import app.base.activity.PagerFragment;
import app.base.activity.SelectionCallback;
import app.base.activity.ToolbarBaseActivity;
import app.fileoption.PopupMenuView;
import ui.snackbar.SnackBar;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.stat.api.StatApi;
import app.util3.TaskRegistry;

import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

/**
 * The instance is its own TaskRegistry key, which is why onDestroyView can cancel this fragment's
 * tasks with cancelTasks(this).
 */
public abstract class BaseFragment extends Fragment implements TaskRegistry.TaskKey {

    /**
     * Replaced with the concrete subclass name in onAttach(Context), so log lines name the
     * subclass; this default only shows before that call.
     */
    public String tag = BaseFragment.class.getSimpleName();

    /**
     * focused and unfocused both start false. onFocused and onUnfocused always set them to
     * opposite values, so after the first call exactly one of them is true.
     */
    public boolean focused;
    public boolean unfocused;
    /**
     * True only between onResume and onPause. setUserVisibleHint reads it, so a hint that arrives
     * while paused does not fire focus callbacks.
     */
    public boolean resumed;
    /**
     * The last value given to setUserVisibleHint. It starts false, so a fragment that never
     * receives a hint of true never calls onFocused.
     */
    public boolean userVisible;
    public boolean viewDestroyed;
    /**
     * While true, onFocused skips the screen stat. onFocused never sets it itself, so without
     * markStatSent() a stat is logged on every focus.
     */
    public boolean statSent = false;
    /**
     * Never reset, so onFirstStart runs once per instance even if the fragment is stopped and
     * started again.
     */
    public boolean started;


    @Override
    public void onAttach(Context context) {
        if (getClass() != null) {
            tag = getClass().getSimpleName();
        }
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onAttach()");
        }
        super.onAttach(context);
    }




    /**
     * Does nothing when no view in the activity has focus, because there is then no view for
     * CommonUtils to take the keyboard from.
     */
    public static void hideKeyboard(final Activity activity) {
        if (activity.getCurrentFocus() == null) return;

        CommonUtils.hideKeyboard(activity.getCurrentFocus());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onCreate() savedInstanceState : " + savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onCreateView()" + this);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        // Reset on every view creation, so a view recreated after onDestroyView() set it true
        // reads as live again. Subclasses that show a view must return their own; this base
        // returns none.
        viewDestroyed = false;
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onViewCreated()");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onActivityCreated()");
        }
        super.onActivityCreated(savedInstanceState);

        // The field is read once into a local, so the null check and the call use the same
        // reference.
        ReadyListener listener = this.readyListener;
        if (listener != null) {
            listener.onReady();
        }
    }


    @Override
    public void onDestroy() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onDestroy()");
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onDestroyView()" + this);
        }
        // Dropped here so a runnable queued for the old view cannot run on a later onResume
        // against a new view.
        pendingRunnable = null;

        // Blocking UI is dismissed and the loading dialog closed before TaskRegistry cancels this
        // fragment's tasks.
        unregisterFromActivity();
        notifyViewDestroyed();
        TaskRegistry.cancelTasks(this);
        // marks the lifecycle call as handled in place of a super call
        super.onDestroyView();
        // Set last, after super, so isViewDestroyed() still reads false throughout the teardown
        // above.
        viewDestroyed = true;
    }

    @Override
    public void onDetach() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onDetach()");
        }
        super.onDetach();
    }


    @Override
    public void onPause() {
        // Unfocuses before pausing when the page was visible. If the page was visible but never
        // focused, unfocused is still false here, so onUnfocused runs anyway.
        if (userVisible && !unfocused) {
            onUnfocused();
        }

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onPause()");
        }
        super.onPause();
        // Cleared after super, so setUserVisibleHint called from here on only records visibility.
        resumed = false;
    }

    @Override
    public void onResume() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onResume()");
        }
        super.onResume();
        resumed = true;
        // Mirrors the visibility path in setUserVisibleHint(boolean): focus fires once both resumed
        // and userVisible hold.
        if (userVisible && !focused) {
            onFocused();
        }

        // The runnable runs only when the host is a BaseActivity in the foreground. Otherwise it
        // stays queued for the next onResume, and it is nulled after running so it runs once.
        if (getActivity() instanceof BaseActivity
                && ((BaseActivity) getActivity()).isInForeground()
                && pendingRunnable != null) {

            pendingRunnable.run();
            pendingRunnable = null;
        }

    }



    @Override
    public void onStart() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onStart()");
        }
        super.onStart();
        if (!started) {
            started = true;
            onFirstStart();
        }
    }

    @Override
    public void onStop() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onStop()");
        }
        super.onStop();
    }

    /**
     * Hook for subclasses; it runs on the first onStart only, guarded by started.
     */
    public void onFirstStart() {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onSaveInstanceState()");
        }
    }

    /**
     * Null when the host is not a ToolbarBaseActivity, and onFocused then skips setupActionBar.
     */
    public TActionBar getActionBarView() {
        Activity activity = getActivity();
        if (activity instanceof ToolbarBaseActivity) {
            return ((ToolbarBaseActivity) activity).getTActionBar();
        }
        return null;
    }

    public interface BackHandler {
        boolean handleBack();
    }

    /**
     * Defaults to null; TabFragment overrides it to return the current child's handler.
     */
    public BackHandler getHeaderInfo() {
        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change of value acts. For example, true arriving while not resumed just records
        // userVisible, and the later onResume fires onFocused. A repeated true does nothing.
        if (!userVisible && isVisibleToUser) {
            if (resumed && !focused) {
                onFocused();
            }
        } else if (userVisible && !isVisibleToUser) {
            if (resumed && !unfocused) {
                onUnfocused();
            }
        }
        // Assigned after the checks because they compare against the old value.
        userVisible = isVisibleToUser;
    }

    public void onFocused() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onFocused()");
        }
        focused = true;
        unfocused = false;

        final TActionBar actionBar = getActionBarView();
        if (actionBar != null) {
            setupActionBar(actionBar);
        }

        // A null stat name skips logging. The stat API object is cast to StatManager before
        // logScreen is called with the host activity.
        if (!statSent) {
            String stat = getStatName();
            if (stat != null) {
                StatApi statApi = CloudApplication.getInstance().getStatApi();
                ((StatManager) statApi).logScreen(getActivity(), stat);
            }
        }
    }

    public void onUnfocused() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(tag, "onUnfocused()");
        }
        focused = false;
        unfocused = true;
    }

    public void setupActionBar(final TActionBar actionBarView) {

    }


    public void onActionBarRefresh() {

    }

    /**
     * For toolbar hosts, dismisses the snackbar first and then calls the onActionBarRefresh hook;
     * for other hosts it does neither.
     */
    public void refreshActionBar() {
        final Activity activity = getActivity();
        if (activity instanceof ToolbarBaseActivity) {
            ((ToolbarBaseActivity) activity).dismissSnackbar();
            onActionBarRefresh();
        }
    }

    /**
     * The cast yields null when the fragment is detached, and it throws when the host is some
     * other Activity.
     */
    public final BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * True only when the host is both a SelectionCallback and a BaseActivity, is not destroyed,
     * and has selection enabled.
     */
    public boolean handleBackInterceptor() {
        final Activity activity = getActivity();
        if (activity instanceof SelectionCallback && activity instanceof BaseActivity) {
            if (!((BaseActivity) activity).isDestroyed2()) {
                return ((SelectionCallback) activity).isSelectionEnabled();
            }
        }
        return false;
    }

    public void handleBackPress() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void finishHostActivity() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Goes back one page when the host is a PagerFragment; without a previous page, or in any
     * other host, the activity finishes.
     */
    public void finishPage() {
        final Activity activity = getActivity();
        if (activity instanceof PagerFragment) {
            if (!((PagerFragment) activity).goToPreviousPage(true)) {
                activity.finish();
            }
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The string for resId; before the fragment is attached it is read from the application.
     */
    public String getResString(@StringRes final int resId) {
        final Context context = getContext();
        if (context != null) {
            return context.getString(resId);
        }
        return CloudApplication.getInstance().getString(resId);
    }

    /**
     * Returns whatever showBlocking(this) on a BaseActivity host returns, and false for any other
     * host.
     */
    public boolean isHandledByActivity() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).showBlocking(this);
        }
        return false;
    }

    /**
     * Passes this fragment as the owner to dismissBlocking; onDestroyView calls it so blocking UI
     * keyed to this fragment does not outlive its view.
     */
    public void unregisterFromActivity() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissBlocking((Object) this);
        }
    }

    /**
     * A null owner is ignored, and a host that is not a BaseActivity shows nothing.
     */
    public void registerWithActivity(final Object owner) {
        if (owner == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showBlocking(owner);
        }
    }

    public void notifyActivityStep(int stepResId) {
        final Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoadingMessage(stepResId);
        }
    }

    public void onTaskDone() {

    }

    /** Called when the page's tab is tapped again while shown; pages that react override it. */
    public void onLayoutReady() {
    }

    /**
     * False before the first view and again after each onCreateView; true from the end of
     * onDestroyView.
     */
    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    public void notifyViewDestroyed() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissLoadingDialog();
        }
    }

    public boolean showBlockingDialog(final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            // Passes this fragment as the owner, the same object unregisterFromActivity hands to
            // dismissBlocking.
            return ((BaseActivity) activity).showBlockingDialogInternal(true, cancelable, cancelListener, this);
        }
        return false;
    }

    public void showLoading(final int messageResId, final boolean cancelable,
                            final DialogInterface.OnCancelListener cancelListener) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading(messageResId, cancelable, cancelListener);
        }
    }

    /**
     * Shows loading with message id 0, not cancelable and with no cancel listener.
     */
    public void showLoading() {
        showLoading(0, false, null);
    }

    public void hideLoading() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissLoadingDialog();
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    /**
     * Run once by onResume when the host is in the foreground, and cleared by onDestroyView.
     */
    public Runnable pendingRunnable;

    public void showAlert(@StringRes final int titleResId
            , @StringRes final int message, final View.OnClickListener resultListener
            , final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showAlert(titleResId, message, resultListener, cancelable, cancelListener);
        }
    }

    /**
     * gap and listener pass straight to the host, with this fragment as the owner.
     */
    public void dismissBlockingDelayed(final int gap, final BaseActivity.DismissListener listener) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissBlockingDelayed(this, gap, listener);
        }
    }

    public final void markStatSent() {
        statSent = true;
    }

    public String getStatName() {
        return null;
    }

    /**
     * Forwarded only to a SelectionCallback and BaseActivity host that is not destroyed; otherwise
     * the action is dropped without notice.
     */
    public final void onItemAction(final String section, final String action, final String location, final SnackBar.OnActionListener listener) {
        final Activity activity = getActivity();
        if (activity instanceof SelectionCallback && activity instanceof BaseActivity) {
            if (!((BaseActivity) activity).isDestroyed2()) {
                ((SelectionCallback) activity).onItemAction(section, action, location, listener);
            }
        }
    }

    public final void onItemMoved(final int total, final int totalFiles, final SnackBar.OnActionListener listener) {
        final Activity activity = getActivity();
        if (activity instanceof SelectionCallback && activity instanceof BaseActivity) {
            if (!((BaseActivity) activity).isDestroyed2()) {
                ((SelectionCallback) activity).onItemMoved(total, totalFiles, listener);
            }
        }
    }

    /**
     * Calls onTaskDone after showing the menu. For a host that is not a ToolbarBaseActivity it
     * returns null and onTaskDone is not called.
     */
    public PopupMenuView startActionTask(final PopupMenuView.Builder builder) {
        final Activity activity = getActivity();
        if (activity instanceof ToolbarBaseActivity) {
            final PopupMenuView listener = ((ToolbarBaseActivity) activity).showMediaItem(builder);
            onTaskDone();
            return listener;
        }
        return null;
    }

    public void attachActionTask(final PopupMenuView listener) {
        final Activity activity = getActivity();
        if (activity instanceof ToolbarBaseActivity) {
            ((ToolbarBaseActivity) activity).attachPopupMenu(listener);
            onTaskDone();
        }
    }

    /**
     * Reports the toolbar host's hasActionBar(); false for any other host.
     */
    public boolean isSelectedPage() {
        final Activity activity = getActivity();
        if (activity instanceof ToolbarBaseActivity) {
            return ((ToolbarBaseActivity) activity).hasActionBar();
        }
        return false;
    }

    public void refresh() {

    }

    public void attach(final ViewPager.OnPageChangeListener listener) {
        final Activity activity = getActivity();
        if (activity instanceof PagerFragment) {
            ((PagerFragment) activity).removePageChangeListener(listener);
        }
    }

    /**
     * Adds the listener to a PagerFragment host; other hosts ignore it.
     */
    public void setPagerListener(final ViewPager.OnPageChangeListener listener) {
        final Activity activity = getActivity();
        if (activity instanceof PagerFragment) {
            ((PagerFragment) activity).addPageChangeListener(listener);
        }
    }

    public interface ReadyListener {
        void onReady();
    }

    /**
     * Notified from onActivityCreated(Bundle). It must be assigned before that call, because past
     * notifications are not replayed.
     */
    public ReadyListener readyListener;

    /**
     * At most one dialog is held; showProgressDialog dismisses the previous one before it creates
     * a new one.
     */
    private android.app.ProgressDialog progressDialog;

    /** Progress dialog with one button; the button runs buttonListener and cancelling runs cancelListener. */
    public void showProgressDialog(int messageRes, int buttonRes, final View.OnClickListener buttonListener,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Without a host activity there is no context for the dialog, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        dismissProgressDialog();
        progressDialog = new android.app.ProgressDialog(getActivity());
        progressDialog.setMessage(getString(messageRes));
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(buttonRes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (buttonListener != null) {
                            // The listener receives a null view, because the dialog button is not
                            // a View.
                            buttonListener.onClick(null);
                        }
                    }
                });
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next show always starts fresh.
        progressDialog = null;
    }

}
