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

    val fileName: MutableLiveData<String> = MutableLiveData()
    val width: MutableLiveData<Int> = MutableLiveData()
    val height: MutableLiveData<Int> = MutableLiveData()
    val depth: MutableLiveData<Int> = MutableLiveData()

    init {
        this.fileName.setValue(fileName)
        this.width.setValue(width)
        this.height.setValue(height)
        this.depth.setValue(depth)
    }
}
