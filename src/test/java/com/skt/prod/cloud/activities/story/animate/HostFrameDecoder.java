package com.skt.prod.cloud.activities.story.animate;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import app.transfer.mapping.FrameExtractor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's stand-in for FrameExtractor's decoding: the host has no hardware decoder or GL surface
 * (MediaCodec renders nowhere and glReadPixels reads nothing), so the clip's frames come from the
 * platform's frame retriever instead (Robolectric's, which a test fills), at the same steps as the
 * decoder takes them, for a host video of ten frames a second (times taken down to 100 ms).
 */
@Implements(FrameExtractor.class)
public class HostFrameDecoder {

    @RealObject
    private FrameExtractor real;

    @Implementation
    public final void decodeFrames() throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(real.file.toString());
        try {
            real.frameQueue.clear();
            for (int i = 0; i < real.frameCount; i++) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                long ms = (real.startMs + (i + 1) * real.frameStepMs) / 100 * 100;
                Bitmap frame = retriever.getFrameAtTime(ms * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                real.frameQueue.put(Bitmap.createScaledBitmap(frame, real.width, real.height, true));
            }
            real.frameQueue.put(FrameExtractor.EMPTY_FRAME);
        } finally {
            retriever.release();
        }
    }
}
