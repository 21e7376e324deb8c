/*
 * Presenter contract for the files page; the view arrives through the inherited callback.
 */
package app.upload.excluded.files;

import app.base.activity.NullableValueCallback;

public interface ExcludedFilesPresenter extends NullableValueCallback<ExcludedFilesView> {
}
