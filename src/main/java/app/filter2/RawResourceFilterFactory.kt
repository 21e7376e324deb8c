/*
 * Builds a GPUImage tone-curve filter from a curve file stored as a raw resource. Each subclass
 * passes its resource id to the constructor, and createFilter is final, so the resource is the
 * only thing a subclass chooses.
 */
package app.filter2

import com.skt.prod.cloud.application.CloudApplication
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter as ClinkClient
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as Filter
import java.io.InputStream

abstract class RawResourceFilterFactory : FilterFactory {
    @JvmField
    val acvResId: Int

    constructor(acvResId: Int) : super() {
        this.acvResId = acvResId
    }

    final override fun createFilter(): Filter {
        var inputStream: InputStream? = null
        val filter = ClinkClient()
        try {
            val res = CloudApplication.getInstance().resources
            inputStream = res.openRawResource(acvResId)
            filter.setFromCurveFileInputStream(inputStream)
        } catch (e: Exception) {
        } finally {
            try {
                inputStream?.close()
            } catch (e: Exception) {
            }
        }
        return filter
    }
}
