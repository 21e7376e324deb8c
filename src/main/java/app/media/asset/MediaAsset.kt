package app.media.asset

import z.p.q

/**
 * Each constructor argument is passed to b on its matching field, in declaration order.
 */
class MediaAsset(
    fileName: String,
    width: Int,
    height: Int,
    depth: Int
) {

    val fileName: q<String> = q()
    val width: q<Int> = q()
    val height: q<Int> = q()
    val depth: q<Int> = q()

    init {
        this.fileName.b(fileName)
        this.width.b(width)
        this.height.b(height)
        this.depth.b(depth)
    }
}
