/*
 * Presenter contract for the main page; the view arrives through the inherited callback.
 */
package app.upload.excluded.main;

import app.base.activity.NullableValueCallback;

public interface ExcludedMainPresenter extends NullableValueCallback<ExcludedMainView> {
}
