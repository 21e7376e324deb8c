/*
 * Marker type with no members, carried as PickerView's nullable value.
 */
package app.picker

interface PickerItem
