/*
 * Label list item model; adds nothing to LabelItemBase.
 */
package app.ui.label.model

class LabelItem: LabelItemBase()
