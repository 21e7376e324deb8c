/*
 * Footer row item holding paging counters; pageIndex starts at 1.
 */
package com.skt.prod.cloud.activities.folder.fragment

import com.skt.prod.cloud.model.FileData

class FooterData : FileData() {
    var loadedCount = 0
    var totalCount = 0
    var hasMore = false
    var pageIndex = 1
}
