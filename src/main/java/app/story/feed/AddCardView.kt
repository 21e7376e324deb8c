package app.story.feed

import app.base.activity.NullableValueCallback

/**
 * NullableValueCallback bound to AddCardItem; this interface declares nothing further.
 */
interface AddCardView : NullableValueCallback<AddCardItem>
