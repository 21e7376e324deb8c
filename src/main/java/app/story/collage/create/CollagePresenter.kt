package app.story.collage.create

import app.base.activity.ValueCallback2

/**
 * Receives its CollageView through onValue and releases it in onFinished.
 */
interface CollagePresenter : ValueCallback2<CollageView>
