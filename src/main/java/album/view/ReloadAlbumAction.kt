/*
 * Callback run after an album change: with finishRequested set it closes the screen; otherwise it
 * turns loading off and redraws the current album if one is loaded.
 */
package album.view

class ReloadAlbumAction(
    val presenter: AlbumPresenterImpl,
    addItemIds: List<Long>,
    removeItemIds: List<Long>,
    description: String
) : Function0<Unit> {

    override fun invoke() {
        if (presenter.finishRequested) {
            presenter.view?.finish()
            return
        }

        presenter.view?.setLoading(false)

        val album = presenter.albumProperty
        if (album != null) {
            presenter.displayAlbum(album)
        }
    }
}
