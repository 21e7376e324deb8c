package album.view

import app.base.activity.ValueCallback2

/**
 * Implementations receive their view through onValue and must keep it.
 */
interface AlbumPresenter : ValueCallback2<AlbumView> {

}
