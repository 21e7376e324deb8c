/*
 * Binds the MvpPresenter contract to AnimationView.
 */
package app.story.animation

interface AnimationPresenter : MvpPresenter<AnimationView>
