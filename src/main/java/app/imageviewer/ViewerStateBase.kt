/*
 * Presenter MoveItemCallback subclass that declares no members of its own.
 */
package app.imageviewer

class ViewerStateBase(presenter: ImageVideoViewerPresenter) :
    ImageVideoViewerPresenter.MoveItemCallback() {
}
