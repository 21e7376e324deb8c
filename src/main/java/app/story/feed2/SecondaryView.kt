/*
 * A secondary screen's view contract, identical to FeedView.
 */
package app.story.feed2

interface SecondaryView : FeedView
