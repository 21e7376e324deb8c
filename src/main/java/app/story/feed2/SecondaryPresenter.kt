/*
 * A secondary screen's presenter contract, identical to FeedPresenter.
 */
package app.story.feed2

interface SecondaryPresenter<T> : FeedPresenter<T>
