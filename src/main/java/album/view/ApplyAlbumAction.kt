/*
 * Zero-argument callback that redraws the presenter's current album through displayAlbum, and does
 * nothing while no album is loaded.
 */
package album.view

import com.skt.prod.cloud.model.story.AlbumDesc

class ApplyAlbumAction(
    val presenter: AlbumPresenterImpl,
    items: List<AlbumDesc>
) : Function0<Unit> {

    override fun invoke() {
        val albumProperty = presenter.albumProperty
        if (albumProperty != null) {
            presenter.displayAlbum(albumProperty)
        }
    }
}
