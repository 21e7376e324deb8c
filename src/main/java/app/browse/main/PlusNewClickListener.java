package app.browse.main;

import android.view.View;
import android.widget.Toast;

import com.skt.prod.cloud.R;

import app.network.NetworkStatusManager;
import app.toast.CloudToast;

public class PlusNewClickListener implements View.OnClickListener {

    public final FileListFragment fragment;

    public PlusNewClickListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.logAction("plusbt.new", "tap");
        if (NetworkStatusManager.Holder.INSTANCE.isSupported()) {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT);
            return;
        }
        // Unlike the other plus entries, no storage permission check comes before this action.
        fragment.fileActions.showNewFolderDialog();
    }
}
