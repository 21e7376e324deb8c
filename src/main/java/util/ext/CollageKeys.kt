@file:JvmName("CollageKeys")

package util.ext

import com.skt.prod.cloud.model.story.CollageProperty

/**
 * What a collage card shows: its frame and the files in its cells, in order. Two binds with the
 * same key draw the same collage, so the feed can skip rebuilding it.
 */
fun CollageProperty.collageKey(): String {
    val sb = StringBuilder()
    sb.append(frameType)
    collageList?.forEach {
        sb.append(',').append(it.fileId)
    }
    return sb.toString()
}
