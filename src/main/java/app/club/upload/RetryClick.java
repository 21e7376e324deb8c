/*
 * Dialog click handler that repeats a hide request for the selected media into the given folder.
 * It calls CollectionUtil.hideMedia with the same manager, host, media list, folder id and
 * listener, with its boolean argument fixed to true. The click's dialog and button are not used,
 * so any button wired to it triggers the same retry.
 */
package app.club.upload;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import app.base.activity.BaseActivity;
import app.common.CollectionUtil;
import image.listener.ImageListener;

public final class RetryClick implements DialogInterface.OnClickListener {

    public final ImageListener manager;
    public final BaseActivity host;
    public final List mediaList;
    public final ArrayList selected;
    public final long folderId;
    public final MediaOperationListener callback;

    public RetryClick(ImageListener manager, BaseActivity host, List mediaList, ArrayList selected, long folderId, MediaOperationListener callback) {
        this.manager = manager;
        this.host = host;
        this.mediaList = mediaList;
        this.selected = selected;
        this.folderId = folderId;
        this.callback = callback;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        CollectionUtil.hideMedia(manager, host, mediaList, selected, folderId, true, callback);
    }
}
