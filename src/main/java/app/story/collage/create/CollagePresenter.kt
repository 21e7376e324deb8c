/*
 * Marks a presenter that is handed a CollageView, or null, through the inherited value callback.
 */
package app.story.collage.create

import app.base.activity.NullableValueCallback

interface CollagePresenter : NullableValueCallback<CollageView>
