/*
 * Parses each AlbumDesc's sortedYmdt into milliseconds and passes both values to
 * CloudUtils.compareNullable; an element that is not an AlbumDesc fails with ClassCastException.
 */
package com.skt.prod.cloud.model.story

import app.util.CloudUtils
import app.util.TimeUtils
import java.util.Comparator

// Orders album descriptions by their sort timestamp
class AlbumDescDateComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val ymdt1 = TimeUtils.parseTimeMillis((o1 as AlbumDesc).sortedYmdt)
        val ymdt2 = TimeUtils.parseTimeMillis((o2 as AlbumDesc).sortedYmdt)
        return CloudUtils.compareNullable(ymdt1, ymdt2)
    }
}
