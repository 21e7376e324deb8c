package app.upload.excluded.files;

import app.base.activity.ValueCallback2;

/**
 * Implementations receive the view through onValue and drop it in onFinished.
 */
public interface ExcludedFilesPresenter extends ValueCallback2<ExcludedFilesView> {
}
