/*
 * Names every GifEncoder pool thread CloudGifEncoder.
 */
package app.gif

import java.util.concurrent.ThreadFactory

object GifThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        return Thread(r, "CloudGifEncoder")
    }
}
