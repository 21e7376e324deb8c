/*
 * Row data for a list header, holding whether the sort bar and list toggle appear, its displayed
 * and checked state, the view mode and the sort option. The no-argument constructor keeps the
 * defaults LIST and DATE_DESC. The class is open so HiddenFolderData can extend it.
 */
package com.skt.prod.cloud.activities.folder.fragment

import com.skt.prod.cloud.model.FileData
import app.cloud.client.core.ui.dialog.SortDialogHelper
import app.cloud.selection.ViewMode
import app.content.model.SortField
import app.content.model.SortOrder

open class HeaderData : FileData {
    var showSortBar = false
    var showListToggle = false
    var isDisplayed = false
    var isChecked = false
    var listType = ViewMode.LIST
    var sortOption = SortDialogHelper.OptionType.DATE_DESC

    constructor() : super() {}
    /**
     * Implicitly calls FileData's no-argument constructor; isDisplayed and isChecked stay false,
     * and sortOption is derived from the field and order pair.
     */
    constructor(
        showSortBar: Boolean,
        showListToggle: Boolean,
        folderListType: ViewMode,
        sort: SortField,
        order: SortOrder
    ) {
        this.showSortBar = showSortBar
        this.showListToggle = showListToggle
        this.listType = folderListType
        sortOption =
            SortDialogHelper.OptionType.from(sort, order)
    }
}
