package app.browse.main;

import androidx.fragment.app.FragmentActivity;
import com.skt.prod.cloud.application.CloudApplication;

import app.base.activity.ToolbarBaseActivity;
import app.pager.FloatingActionButton;
import app.ui.base.list.BaseFragment;

/**
 * view must be a BaseFragment, since every callback casts it and throws ClassCastException
 * otherwise.
 */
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
        // hideSlide runs only when the main handler processes the posted task, while scheduleShow
        // below is called right away.
        CloudApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                PresenterBinder.this.presenter.hideSlide();
            }
        });
        this.presenter.scheduleShow();
    }

    @Override
    public void onOpen() {
        FloatingActionButton localFloatingActionButton1 = this.presenter;
        // The drag offset stays 0 unless getActivity() returns a ToolbarBaseActivity.
        FragmentActivity localA = ((BaseFragment) this.view).getActivity();
        int i = 0;
        boolean bool = localA instanceof ToolbarBaseActivity;
        if (bool)
            i = ((ToolbarBaseActivity) localA).getSlidingPopupOffset();
        localFloatingActionButton1.setDragOffset(i);
        localFloatingActionButton1 = this.presenter;
        // Only a non-null presenter is attached to the view host.
        if (localFloatingActionButton1 != null) {
            PresenterBinder.ViewHost localViewHost = this.view;
            localViewHost.attach(localFloatingActionButton1);
        }
        FragmentActivity activity = ((BaseFragment) this.view).getActivity();
        bool = activity instanceof ToolbarBaseActivity;
        if (bool) {
            ((ToolbarBaseActivity) activity).addListener(this);
        }
    }

    @Override
    public void onDetach() {
        // Unregisters from the activity before hiding the slide. If getActivity() is not a
        // ToolbarBaseActivity, only the hide runs.
        FragmentActivity localA = ((BaseFragment) this.view).getActivity();
        boolean bool = localA instanceof ToolbarBaseActivity;
        if (bool) {
            ((ToolbarBaseActivity) localA).removeListener(this);
        }
        this.presenter.hideSlide();
    }

    public interface ViewHost {
        void attach(FloatingActionButton paramFloatingActionButton);
    }
}
