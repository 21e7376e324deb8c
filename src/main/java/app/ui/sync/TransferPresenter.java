/*
 * Keeps a gallery view's upload status area in step with transfers, folder preferences and media
 * scans. onValue holds the view weakly and registers this presenter with three sources: the
 * transfer observable, the preference manager's listener list and a local broadcast receiver.
 * onFinished removes all three and drops the view. Every callback from those sources ends in
 * refreshView, which hides the upload status holder, so onValue must run before any refresh
 * because refreshView reads viewRef.
 */
package app.ui.sync;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.transfer.TransferManager;

import app.gallery.main.GalleryMainFragment;
import app.permission2.PermissionObserver;
import app.receiver.FilteredReceiver;
import app.receiver.MediaScanReceiver;
import app.story.download.CloudTransferManager;
import app.ui.hidden.ItemCallback;
import app.ui.hidden.Selectable;
import app.ui.hidden.Target;
import app.widget.FolderEvents;

import e.a.a.b.a.support.BroadcastManager;
import e.a.a.b.a.support.ExecutableTask;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class TransferPresenter implements ItemCallback, Observer {

    /**
     * Weak, so a registered presenter does not keep the view alive; null before onValue and after
     * onFinished.
     */
    public WeakReference<Target> viewRef;

    public final FolderEvents folderEvents;

    public ExecutableTask<Void, Void, Object> loadTask;

    public FilteredReceiver changeObserver = new MediaScanReceiver() {
        @Override
        public void onLocalScanSuccess() {
            // Set on every successful local scan and not cleared here.
            pending = true;
            refreshView();
        }
    };

    public final TransferManager transferManager;

    /**
     * Kept so onFinished removes the same instance that onValue added.
     */
    public FolderEvents.NoOpFolderEvents listener;

    public boolean pending;


    public TransferPresenter(Selectable owner, PermissionObserver permissionObserver, FolderEvents folderEvents, TransferManager transfer) {
        this.folderEvents = folderEvents;
        transferManager = transfer;
    }


    @Override
    public void onValue(Target viewRef) {
        // Stored before registering, because each registration can lead to refreshView, which
        // reads this reference.
        this.viewRef = new WeakReference<>(viewRef);

        ((CloudTransferManager) transferManager).getObservable().addObserver(this);

        ((CloudPreferenceManager) folderEvents).listeners.add(listener = new RefreshListener(this));
        BroadcastManager.getInstance(CloudApplication.getInstance()).registerReceiver(changeObserver, changeObserver.createFilter());

        refreshView();
    }


    @Override
    public void onFinished() {
        viewRef = null;

        ((CloudTransferManager) transferManager).getObservable().deleteObserver(this);

        ((CloudPreferenceManager) folderEvents).listeners.remove(listener);

        if (loadTask != null) {
            loadTask.cancel(true);
        }
        BroadcastManager.getInstance(CloudApplication.getInstance()).unregisterReceiver(changeObserver);
    }


    public void onDataChanged() {

    }


    public final void refreshView() {
        final Target view = viewRef.get();

        ((GalleryMainFragment) view).uploadStatusHolder.setVisibility(View.GONE);
    }


    @Override
    public void update(Observable o, Object arg) {
        refreshView();
    }

}
