package app.media.asset

import androidx.lifecycle.MutableLiveData

/**
 * Each constructor argument is passed to setValue on its matching field, in declaration order.
 */
class MediaAsset(
    fileName: String,
    width: Int,
    height: Int,
    depth: Int
) {

    @JvmField val fileName: MutableLiveData<String> = MutableLiveData()
    @JvmField val width: MutableLiveData<Int> = MutableLiveData()
    @JvmField val height: MutableLiveData<Int> = MutableLiveData()
    @JvmField val depth: MutableLiveData<Int> = MutableLiveData()

    init {
        this.fileName.setValue(fileName)
        this.width.setValue(width)
        this.height.setValue(height)
        this.depth.setValue(depth)
    }
}
