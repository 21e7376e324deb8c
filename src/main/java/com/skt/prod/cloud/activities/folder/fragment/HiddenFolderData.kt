/*
 * Header row item that also records whether the hidden folder is locked.
 */
package com.skt.prod.cloud.activities.folder.fragment

class HiddenFolderData(
    var locked: Boolean
) : HeaderData()
