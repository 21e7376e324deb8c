/*
 * Maps each outcome of the hidden-password screen to a numeric code and runs the password
 * operation with it. Every outcome calls the same method with the same items, listener and a false
 * flag; only the code differs. Unlocked passes 8000, failure 8001, cancelled 8002 and created
 * 8003, so the operation itself decides what each code leads to.
 */
package app.club.upload;

import app.base.activity.BaseActivity;
import app.cloud.dao.MediaDao;
import app.files.results.ApiResults;
import image.listener.ImageListener;
import app.common.CollectionUtil;
import com.skt.prod.cloud.activities.pass.HiddenPasswordInputActivity;

import java.util.ArrayList;

public final class PasswordInputCallback implements HiddenPasswordInputActivity.ResultListener {
    public final ImageListener folderManager;
    public final ApiResults repository;
    public final MediaDao selection;
    public final BaseActivity activity;
    public final ArrayList items;
    public final ItemCallback listener;

    public PasswordInputCallback(ImageListener folderManager, ApiResults repository, MediaDao selection,
                                 BaseActivity activity, ArrayList items, ItemCallback listener) {
        this.folderManager = folderManager;
        this.repository = repository;
        this.selection = selection;
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onFailure() {
        // Failure does not end the flow here. The operation still runs, with code 8001.
        CollectionUtil.runPasswordOperation(folderManager, repository, selection, activity,
                8001, items, false, listener);
    }

    @Override
    public void onCancelled() {
        // Cancelling also goes through the operation, with code 8002, rather than calling the
        // listener directly.
        CollectionUtil.runPasswordOperation(folderManager, repository, selection, activity,
                8002, items, false, listener);
    }

    @Override
    public void onCreated() {
        CollectionUtil.runPasswordOperation(folderManager, repository, selection, activity,
                8003, items, false, listener);
    }

    @Override
    public void onUnlocked() {
        CollectionUtil.runPasswordOperation(folderManager, repository, selection, activity,
                8000, items, false, listener);
    }
}
