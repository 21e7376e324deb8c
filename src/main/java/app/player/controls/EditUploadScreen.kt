package app.player.controls

/**
 * A screen that edits and uploads a video through this controller.
 */
interface EditUploadScreen {
    val controller: EditUploadController
}
