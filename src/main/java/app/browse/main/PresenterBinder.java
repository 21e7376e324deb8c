/*
 * Links a floating action button to a fragment host and to the toolbar activity's open and close
 * events. On open, it sets the button's drag offset from the activity, lets the host attach the
 * button and registers itself as an activity listener. On close, it hides the button's slide and
 * schedules it to show again. On detach, it unregisters and hides. The host is cast to
 * BaseFragment in each of these methods, so any ViewHost passed in must also be a BaseFragment.
 */
package app.browse.main;

import androidx.fragment.app.FragmentActivity;
import com.skt.prod.cloud.application.CloudApplication;

import app.base.activity.ToolbarBaseActivity;
import app.pager.FloatingActionButton;
import app.ui.base.list.BaseFragment;

public final class PresenterBinder
        implements ToolbarBaseActivity.Listener {
    public FloatingActionButton presenter;
    public PresenterBinder.ViewHost view;

    public PresenterBinder(FloatingActionButton floatingActionButton, PresenterBinder.ViewHost viewHost) {
        this.presenter = floatingActionButton;
        this.view = viewHost;
    }

    @Override
    public void onClose() {
        CloudApplication.getInstance().getMainHandler().post(new Runnable() {
            // hideSlide is queued on the main handler rather than called here, while scheduleShow
            // below runs at once in this call.
            @Override
            public void run() {
                PresenterBinder.this.presenter.hideSlide();
            }
        });
        this.presenter.scheduleShow();
    }

    @Override
    public void onOpen() {
        // The drag offset stays 0 unless getActivity() returns a ToolbarBaseActivity.
        FragmentActivity hostActivity = ((BaseFragment) this.view).getActivity();
        int dragOffset = 0;
        if (hostActivity instanceof ToolbarBaseActivity)
            dragOffset = ((ToolbarBaseActivity) hostActivity).getSlidingPopupOffset();
        // setDragOffset is called on presenter before the null check below, so presenter must not
        // be null when onOpen runs.
        this.presenter.setDragOffset(dragOffset);
        if (this.presenter != null) {
            this.view.attach(this.presenter);
        }
        FragmentActivity activity = ((BaseFragment) this.view).getActivity();
        // Registering here is what later makes onClose reach this binder; onDetach removes it
        // again.
        if (activity instanceof ToolbarBaseActivity) {
            ((ToolbarBaseActivity) activity).addListener(this);
        }
    }

    @Override
    public void onDetach() {
        // Unregisters from the activity before hiding the slide. If getActivity() is not a
        // ToolbarBaseActivity, only the hide runs.
        FragmentActivity activity = ((BaseFragment) this.view).getActivity();
        if (activity instanceof ToolbarBaseActivity) {
            ((ToolbarBaseActivity) activity).removeListener(this);
        }
        this.presenter.hideSlide();
    }

    public interface ViewHost {
        void attach(FloatingActionButton presenter);
    }
}
