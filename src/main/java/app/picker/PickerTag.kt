/*
 * Marker interface with no members; AnimatePickerHolder implements it.
 */
package app.picker

interface PickerTag
