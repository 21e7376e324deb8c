package app.story.feed

import app.base.activity.ValueCallback2

/**
 * ValueCallback2 bound to AddCardItem; this interface declares nothing further.
 */
interface AddCardView : ValueCallback2<AddCardItem>
