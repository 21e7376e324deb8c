/*
 * Binds the MvpPresenter contract to VideoView.
 */
package app.story.animation

interface VideoPresenter : MvpPresenter<VideoView>
