/*
 * Orders items by shooting time through CloudUtils.compareNullable; every compared element must be
 * a MediaData, because both sides are cast before the time is read.
 */
package album.view

import app.util.CloudUtils
import com.skt.prod.cloud.model.MediaData
import java.util.Comparator

class MediaTimeComparator<T> : Comparator<T> {

    override fun compare(lhs: T, rhs: T): Int {
        val time1 = (lhs as MediaData).shootingTime.time
        val time2 = (rhs as MediaData).shootingTime.time
        return CloudUtils.compareNullable(time1, time2)
    }
}
