/*
 * Reports the result of releasing items from hidden storage. Success shows a completion toast and
 * passes the target files as MediaData, while an error shows the error toast and reports null.
 */
package app.club.upload;

import android.widget.Toast;

import com.skt.prod.cloud.R;
import app.api.ResultListener;
import app.toast.CloudToast;
import app.util.CloudUtils;
import app.common.CollectionUtil;

import java.util.List;

public final class ReleaseCompleteCallback implements ResultListener {
    public final MediaOperationListener listener;
    public final List items;
    public final List targets;

    public ReleaseCompleteCallback(MediaOperationListener listener, List items, List targets) {
        this.listener = listener;
        this.items = items;
        this.targets = targets;
    }

    @Override
    public void onData(Object data) {
        List result = (List) data;
        // A null or empty result list does nothing at all. There is no toast, and the listener is
        // not called.
        if (!CollectionUtil.isEmpty(result)) {
            CloudToast.showResource(R.string.hidden_release_complete_desc_and, Toast.LENGTH_SHORT);
            // The listener gets the targets given at construction, not the returned list.
            if (listener != null) listener.onFinished(items, CloudUtils.toMediaData(targets));
        }
    }

    @Override
    public void onCode(int errorCode) {
        // The toast is shown even when the listener is null.
        CloudToast.showErrorCode(errorCode, null);
        if (listener != null) listener.onFinished(items, null);
    }
}
