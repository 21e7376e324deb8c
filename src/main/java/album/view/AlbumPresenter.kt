/*
 * Presenter contract that receives its AlbumView, or null, as a callback value.
 */
package album.view

import app.base.activity.NullableValueCallback

interface AlbumPresenter : NullableValueCallback<AlbumView> {

}
