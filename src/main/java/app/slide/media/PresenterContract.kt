package app.slide.media

import app.base.activity.NullableValueCallback

/**
 * Adds nothing to NullableValueCallback; SlidePresenter's onFinished override comes from that interface.
 */
interface PresenterContract<V : MediaSlideView> : NullableValueCallback<V>
