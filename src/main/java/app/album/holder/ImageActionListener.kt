/*
 * Callbacks for a tap on an album image or on its close button.
 */
package app.album.holder

import app.album.model.AlbumImageSource

interface ImageActionListener {
    fun onCloseClicked(image: AlbumImageSource)
    fun onImageClicked(image: AlbumImageSource)
}
