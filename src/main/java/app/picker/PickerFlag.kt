/*
 * Marker type with no members, carried as PickerListView's nullable value.
 */
package app.picker

interface PickerFlag
