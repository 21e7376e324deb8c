package app.gallery.presenter;

import java.util.Observable;
import java.util.Observer;

import app.business.CloudStateManager;
import app.business.transfer.TransferStatusManager;
import app.gallery.GalleryDataSource;
import app.gallery.GalleryPresenter;
import app.gallery.GalleryView;
import app.permission2.PermissionManager;

/**
 * Presenter of the main gallery. While a view is attached it watches the cloud state; a change
 * that arrives while the screen is in the background is applied on the next resume().
 */
public class GalleryPresenterImpl implements GalleryPresenter, Observer {

    public final GalleryDataSource dataSource;
    public final PermissionManager permissionManager;
    public final CloudStateManager cloudStateManager;
    public final TransferStatusManager transferStatusManager;
    public GalleryView view;
    public boolean stale;

    public GalleryPresenterImpl(GalleryDataSource dataSource, PermissionManager permissionManager,
            CloudStateManager cloudStateManager, TransferStatusManager transferStatusManager) {
        this.dataSource = dataSource;
        this.permissionManager = permissionManager;
        this.cloudStateManager = cloudStateManager;
        this.transferStatusManager = transferStatusManager;
    }

    @Override
    public void attach(GalleryView view) {
        this.view = view;
        if (cloudStateManager != null) {
            cloudStateManager.addObserver(this);
        }
    }

    @Override
    public void detach() {
        if (cloudStateManager != null) {
            cloudStateManager.deleteObserver(this);
        }
        this.view = null;
    }

    /** The cloud state changed: the transfer states shown are refreshed on the next resume. */
    @Override
    public void update(Observable observable, Object arg) {
        stale = true;
    }

    /** Re-reads the transfer states once the storage permission is granted. */
    public void refresh() {
        stale = false;
        if (view == null || !PermissionManager.hasPermissions(PermissionManager.storagePermissions)) {
            return;
        }
        if (transferStatusManager != null) {
            transferStatusManager.refresh();
        }
    }

    public void resume() {
        if (stale) {
            refresh();
        }
    }
}
