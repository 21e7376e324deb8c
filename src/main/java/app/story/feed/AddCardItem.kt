/*
 * A marker interface with no members; AddCardView callbacks carry values of this type.
 */
package app.story.feed

interface AddCardItem
