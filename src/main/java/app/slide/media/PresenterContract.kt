package app.slide.media

import app.base.activity.ValueCallback2

/**
 * Adds nothing to ValueCallback2; SlidePresenter's onFinished override comes from that interface.
 */
interface PresenterContract<V : MediaSlideView> : ValueCallback2<V>
