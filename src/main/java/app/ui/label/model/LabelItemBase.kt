/*
 * Open base type for label items; declares no members.
 */
package app.ui.label.model

open class LabelItemBase
