/*
 * A list screen's presenter contract, identical to FeedPresenter.
 */
package app.story.feed2

interface ListPresenter<T> : FeedPresenter<T>
