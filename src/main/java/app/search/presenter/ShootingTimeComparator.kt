/*
 * Orders items by shootingTime.time via CloudUtils.compareNullable; each item must be a MediaData
 * at runtime or the cast throws.
 */
package app.search.presenter

import app.util.CloudUtils
import com.skt.prod.cloud.model.MediaData
import java.util.Comparator

class ShootingTimeComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return CloudUtils.compareNullable(
            (o1 as MediaData).shootingTime.time,
            (o2 as MediaData).shootingTime.time
        )
    }
}
