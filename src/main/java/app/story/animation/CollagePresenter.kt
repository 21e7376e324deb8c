/*
 * Binds the MvpPresenter contract to CollageView.
 */
package app.story.animation

interface CollagePresenter : MvpPresenter<CollageView>
