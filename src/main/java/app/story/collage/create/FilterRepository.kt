/*
 * Marker type for the layout source that the presenter holds; it declares no members.
 */
package app.story.collage.create

interface FilterRepository
