package app.upload.excluded.main;

import app.base.activity.ValueCallback2;

/**
 * The view arrives through onValue and is dropped in onFinished.
 */
public interface ExcludedMainPresenter extends ValueCallback2<ExcludedMainView> {
}
